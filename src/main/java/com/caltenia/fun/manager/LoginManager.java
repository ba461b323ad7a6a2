/*
 * Validates login input and manages one warning dialog for the screen whose Context it is given.
 * isLoginBtnEnable decides whether login may be attempted, and checkAccountException reads a
 * logout reason from an Intent's extras. showExceptionDialog turns that reason into a message. The
 * single mDialog field is shared by showCheckFailedDialog, showExceptionDialog and
 * hideExceptionDialog, so a dialog left by the failed-login path is reused by the exception path
 * until hideExceptionDialog clears it.
 */
package com.caltenia.fun.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltenia.fun.R;
import com.caltenia.fun.dialog.WarnTipDialog;

/**
 * 用户登录验证
 */

public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Holds the same text that showExceptionDialog matches for the account exception case, though
     * that method compares its own literal rather than this field.
     */
    public static String ACCOUNT_EXCEPTION = "account_exception";

    private Context mCtx;
    /**
     * 账号验证
     */
    private OnCheckListener mCheckNameListener;
    /**
     * 密码验证
     */
    private OnCheckListener mCheckPasswdListener;
    /**
     * 登录
     */
    private OnLoginListener mLoginListener;
    private WarnTipDialog mDialog;

    public LoginManager(Context context) {
        this.mCtx = context;
    }


    public void setNameCheckListener(OnCheckListener listener) {
        this.mCheckNameListener = listener;
    }

    public void setPasswdCheckListener(OnCheckListener listener) {
        this.mCheckPasswdListener = listener;
    }

    public void setLoginListener(OnLoginListener listener) {
        this.mLoginListener = listener;
    }

    public void login(String account, String passwd) {
    }


    /**
     * 是否允许登录
     */
    public boolean isLoginBtnEnable(String mobile, String password) {
        // True only when both values are non-null, the mobile string has at least 11 characters
        // and the password is non-empty; a 10-character mobile gives false whatever the password.
        return !(mobile == null ||
                password == null ||
                mobile.length() < 11 ||
                TextUtils.isEmpty(password));
    }

    public void showCheckFailedDialog() {
        // Assigned into the shared mDialog, so a later showExceptionDialog updates this same
        // dialog instead of creating another.
        mDialog = WarnTipDialog.showDialog(mCtx);
        mDialog.setTitle("\u767b\u5f55\u5931\u8d25");
        mDialog.setDescription("\u7528\u6237\u540d\u6216\u8005\u5bc6\u7801\u9519\u8bef");
        mDialog.show();
    }

    /**
     * 检测是否账号异常
     *
     * @param intent activity的intent
     */
    public String checkAccountException(Intent intent) {
        // Returns null both when the Intent carries no extras and when the extras hold no
        // logout_reason string.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        return bundle.getString("logout_reason");
    }

    /**
     * 显示账号异常提示框
     */
    public WarnTipDialog showExceptionDialog(Context context, String reason) {
        // An unrecognized reason leaves the description empty; reason must be non-null because
        // equals is called on it.
        String description = "";
        if (reason.equals("account_exception")) {
            description = context.getResources().getString(R.string.account_exception);
        } else if (reason.equals("double_login")) {
            description = context.getResources().getString(R.string.double_login);
        } else if (reason.equals("token_invalid")) {
            description = context.getResources().getString(R.string.token_invalid);
        }
        // A new dialog is built only when none is held. A dialog that is already held takes the
        // new description and is shown again.
        if (mDialog == null) {
            mDialog = WarnTipDialog.showDialog(context, description);
        } else {
            mDialog.setDescription(description);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
        return mDialog;
    }

    public void hideExceptionDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Cleared even when nothing was held, so the next showExceptionDialog always builds a new
        // dialog.
        mDialog = null;
    }

    public interface OnCheckListener {
        void success();
        void fail();
    }

    public interface OnLoginListener {
        void success(int userid, String uname, int uSex, long balance, String sidAvatar, int integralLevel);

        void netWorkFail();

        void notRegistered();

        void passwdError();
    }


}
