/*
 * Shows the about screen: it pads the top by the status bar height, shows the app version text,
 * and shows the production label only when ConfigUtil.isDebug() is false. The feedback row opens
 * FeedBackActivity.
 */
package com.caltenia.fun.activity.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ConfigUtil;
import com.caltenia.fun.util.ToolBarUtil;
import com.caltenia.fun.version_manage.Version;

/**
 * 关于App
 */
public class AboutAppActivity extends BaseActivity {

    @Id
    private TextView tvProductionEnvironment;//生产环境
    @Id
    private LinearLayout llVersions;//当前版本
    @Id
    private View paddingView;
    @Id
    private TextView tvVersions;//当前版本版本号
    @Id
    private LinearLayout llFeedback;//意见反馈


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        ToolBarUtil.setToolBar(this);
        initView();
    }

    private void initView() {
        // The padding view's height is set to the status bar height so that the content below
        // starts under the status bar.
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        // The version text comes from Version.getAppVersion().getVersionInfo with this activity as
        // context.
        tvVersions.setText(Version.getAppVersion().getVersionInfo(this));

        /**
         * ConfigUtil.isDebug true为测试环境
         * ConfigUtil.isDebug false为生产环境
         */
        if (ConfigUtil.isDebug() == true){
            tvProductionEnvironment.setVisibility(View.GONE);
        } else {
            tvProductionEnvironment.setVisibility(View.VISIBLE);
        }

        // The click handler for the version row is empty, so tapping it does nothing.
        llVersions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//当前版本
            }
        });
        llFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//意见反馈
                Intent intent = new Intent(AboutAppActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });
    }
}
