/*
 * Adapts Retrofit's Callback to the app's onSuccess/onFail pair and runs a session check between
 * Retrofit and the subclass.
 */
package com.caltenia.fun.network;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.account.AccountManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback with the app's two callbacks: every HTTP response (also non-2xx, whose
 * body() is null) goes to onSuccess, a failed call to onFail. While a user is signed in, a BaseResponse
 * body is first handed to AccountManager.checkToken, which signs the user out when the session is no
 * longer valid (once signed out, the 10001 of requests sent without a session changes nothing).
 */
public abstract class RequestCallBack<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // instanceof is false for a null body, so error responses and bodies of other types skip
        // the check.
        if (response.body() instanceof BaseResponse && MyApplication.getInstance().getAccount().isLoggedIn()) {
            // This runs before onSuccess, so any sign-out caused by this response has already
            // happened when the subclass sees it.
            AccountManager.checkToken((BaseResponse) response.body());
        }
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail(call, t);
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFail(Call<T> call, Throwable t);
}
