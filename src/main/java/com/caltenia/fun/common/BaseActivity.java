package com.caltenia.fun.common;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.caltenia.fun.dialog.LoadingDialog;
import com.caltenia.fun.view.swipeback.SwipeBackLayout;

/**
 * 所有页面的基类：滑动返回（ToolBarUtil.addSwipeBack 取 getSwipeBack()）和公用的加载对话框。
 * EventBus 的注册由各页面自己在 onStart/onStop 里做。
 */
public class BaseActivity extends AppCompatActivity {

    private SwipeBackLayout mSwipeBackLayout;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts start with a paddingView of status bar height, so content is drawn under a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Made here so ToolBarUtil.setToolBar can attach it right after setContentView.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    public SwipeBackLayout getSwipeBack() {
        return mSwipeBackLayout;
    }

    /**
     * 显示加载对话框
     *
     * @param resId 提示文字的 string 资源
     */
    public void showLoadingDialog(int resId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.show();
        mLoadingDialog.setTipInfo(getString(resId));
    }

    /**
     * 隐藏加载对话框；没有显示时什么也不做
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
