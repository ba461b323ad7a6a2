/*
 * Keeps one lazily built Retrofit instance for the whole process and creates service proxies from
 * it. Calls enqueued through those proxies report back on the main thread through the callback
 * executor. buildBody adds the device block to a call's parameter map before the map is sent as
 * the request body.
 */
package com.caltenia.fun.network;

import android.os.Handler;
import android.os.Looper;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.bean.device.DeviceInfo;
import com.caltenia.fun.util.ConfigUtil;

import java.util.HashMap;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Owns the one Retrofit on ConfigUtil.getApiUrl(). Callbacks are posted to the main thread.
 */
public class RequestBuilder {

    /**
     * Set by the first getInstance call and then kept for the life of the process.
     */
    private static RequestBuilder mInstance;

    private final Retrofit mRetrofit;

    private RequestBuilder() {
        // The base URL is read only here, so a change to ConfigUtil.getApiUrl() after the first
        // getInstance has no effect on requests.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ConfigUtil.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Each enqueued callback is posted to the main looper, so onSuccess and
                        // onFail can touch views directly.
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
    }

    public static synchronized RequestBuilder getInstance() {
        if (mInstance == null) {
            mInstance = new RequestBuilder();
        }
        return mInstance;
    }

    /**
     * Creates a new proxy on every call; a caller that sends often can keep the result.
     */
    public <T> T build(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * The request body: the call's parameters (a new map for null) plus "device_info", which
     * carries the caller's uid and signature.
     */
    public HashMap<String, Object> buildBody(HashMap<String, Object> paraMap) {
        if (paraMap == null) {
            paraMap = new HashMap<>();
        }
        // The caller's map is changed in place and returned, and any "device_info" entry it
        // already held is overwritten.
        paraMap.put("device_info", DeviceInfo.getDeviceInfo(MyApplication.getInstance()));
        return paraMap;
    }
}
