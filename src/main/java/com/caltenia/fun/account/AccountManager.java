/*
 * Ends the session when the server reports an account problem, and runs the login status check.
 * checkLoginAsync runs checkLogin on a pool thread. checkLogin calls the server synchronously and
 * hands the reply to checkToken, which maps error codes to a logout with a reason. logout
 * unregisters push, clears the Account and restarts the app at SplashActivity with the reason as
 * an extra, while a static volatile flag stops overlapping logouts from running twice.
 */
package com.caltenia.fun.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.SplashActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.RequestBuilder;
import com.caltenia.fun.network.RequestInterface;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.push.PushManager;
import com.caltenia.fun.util.LogUtil;
import com.caltenia.fun.util.ThreadPoolUtil;

import retrofit2.Call;

public class AccountManager {
    public static final String TOKEN_INVALID = "token_invalid";
    public static final String ACCOUNT_EXCEPTION = "account_exception";
    public static final String ARG_LOGOUT_REASON = "logout_reason";
    public static final String DOUBLE_LOGIN = "double_login";
    /**
     * True while a logout is in progress; it is set under the class lock and cleared before the
     * redirect.
     */
    private static volatile boolean isExiting = false;

    public static void logout(final Account account, final String reason) {
        // The check and the set share one lock, so two threads reporting errors at once produce a
        // single logout and the second thread returns immediately.
        synchronized (AccountManager.class) {
            if (isExiting) {
                // It means current thread is logouting
                return;
            }
            isExiting = true;
        }
        final Context context = MyApplication.getInstance().getBaseContext();
        PushManager.unregister(MyApplication.getInstance());
        LogUtil.d("call requestLogout");
        account.clearInfo();

        // Cleared before the redirect so that a later session can log out again.
        isExiting = false;
        redirectToSplash(context, reason);
    }

    /**
     * checkLogin blocks on the network, so it runs on the pool instead of the caller's thread; its
     * boolean result is dropped.
     */
    public static void checkLoginAsync() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                checkLogin();
            }
        });
    }

    private static boolean checkLogin() {
        boolean isCheckSuccess = true;
        try {
            RequestInterface.LoginInterface loginInterface = RequestBuilder.getInstance().build(RequestInterface.LoginInterface.class);
            Call<BaseResponse> call = loginInterface.checkStatus(RequestBuilder.getInstance().buildBody(null));
            // execute blocks until the reply arrives. A null body makes the next line throw, and
            // any exception leaves isCheckSuccess at true.
            BaseResponse response = call.execute().body();
            LogUtil.i("resultCode : " + response.result_code);
            isCheckSuccess = checkToken(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCheckSuccess;
    }

    /**
     * A null response returns false without logging out. A token-invalid code is reported with the
     * ACCOUNT_EXCEPTION reason, and any other code counts as success.
     */
    public static boolean checkToken(BaseResponse response) {
        boolean isSuccess = false;
        if (response != null) {
            int resultCode = response.result_code;
            Account account = MyApplication.getInstance().getAccount();
            if (resultCode == ResponseCode.ERR_DOUBLE_LOGIN) {
                // double login
                LogUtil.d("logout because setDoubleLogin");
                logout(account, DOUBLE_LOGIN);
            } else if (resultCode == ResponseCode.ERR_ACCOUNT_EXCEPTION || resultCode == ResponseCode.ERR_TOKEN_INVALID) {
                LogUtil.d("logout because ACCOUNT_EXCEPTION");
                logout(account, ACCOUNT_EXCEPTION);
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    private static void redirectToSplash(Context context, String reason) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (!TextUtils.isEmpty(reason)) {
            intent.putExtra(ARG_LOGOUT_REASON, reason);
        }
        // The context belongs to the application, not to an Activity, so NEW_TASK is required.
        // CLEAR_TASK drops the existing back stack so that Splash becomes the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
