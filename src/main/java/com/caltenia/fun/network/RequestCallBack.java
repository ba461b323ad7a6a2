package com.caltenia.fun.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback with the app's two callbacks: every HTTP response (also non-2xx, whose
 * body() is null) goes to onSuccess, a failed call to onFail.
 */
public abstract class RequestCallBack<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail(call, t);
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFail(Call<T> call, Throwable t);
}
