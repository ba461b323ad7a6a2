/*
 * Entry screen that decides where to go next. It asks LoginManager for a logout reason carried by
 * the launching intent, then either moves on at once or waits until the reason dialog is
 * dismissed. goNext picks the main screen or the guide login screen from the account's login state
 * at that moment, then finishes the splash.
 */
package com.caltenia.fun;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.login.GuideLoginActivity;
import com.caltenia.fun.manager.LoginManager;

/**
 * 启动页：已登录进入 MainActivity，否则进入 GuideLoginActivity。
 * AccountManager.redirectToSplash 带来的退出原因（AccountManager.ARG_LOGOUT_REASON）先用
 * LoginManager 的提示框告诉用户，提示框关闭后再进入引导登录页。
 */
public class SplashActivity extends BaseActivity {

    private LoginManager mLoginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginManager = new LoginManager(this);
        String reason = mLoginManager.checkAccountException(getIntent());
        if (TextUtils.isEmpty(reason)) {
            goNext();
        } else {
            mLoginManager.showExceptionDialog(this, reason).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    goNext();
                }
            });
        }
    }

    private void goNext() {
        Intent intent;
        // The login state is read only when goNext runs, which is after the dialog closes when a
        // reason was shown.
        if (MyApplication.getInstance().getAccount().isLoggedIn()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, GuideLoginActivity.class);
        }
        startActivity(intent);
        // finish removes the splash, so Back from the next screen does not return here.
        finish();
    }
}
