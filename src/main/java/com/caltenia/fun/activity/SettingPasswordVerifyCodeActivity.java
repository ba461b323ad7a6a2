/*
 * Shows a verification-code screen for the password flow, filling in a masked hint of the current
 * user's mobile number; EventBus registration follows onStart and onStop, and this class declares
 * no subscriber methods.
 */
package com.caltenia.fun.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;

public class SettingPasswordVerifyCodeActivity extends BaseActivity {
    private static final String TAG = "SettingPasswordVerifyCodeActivity";

    @Id
    private View paddingView;
    @Id
    private TextView tvHintMobile; // 提示电话号码
    @Id
    private TextView tv_acquire_verify_code; // 获取验证码
    @Id
    private TextView btnFinish; // 完成
    @Id
    private EditText etVerifyCode; // 验证码输入框

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password_verify_code);

        ToolBarUtil.setToolBar(SettingPasswordVerifyCodeActivity.this);

        /** 获取状态栏高度 */
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        user = MyApplication.getInstance().getAccount().getCurrentUser();
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        // The mobile must have at least 4 characters or the substring calls throw; for example,
        // "12345678901" becomes "123", then the R.string.asterisk text, then "8901".
        String mobile = user.getMobile();

        String subString = mobile.substring(0, 3); // 取前三位

        int size = mobile.length();
        subString += getResources().getString(R.string.asterisk);
        subString += mobile.substring(size - 4, size); // 从末尾往前数4位
        tvHintMobile.setText(subString);
    }

}
