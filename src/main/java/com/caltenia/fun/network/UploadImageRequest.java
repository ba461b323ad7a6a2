/*
 * Fetches an OSS token from the upload endpoint in two ways: a blocking call that hands back the
 * token data directly, and an asynchronous call that posts the whole response to EventBus. Both
 * build the same Retrofit UploadInterface through RequestBuilder and send a body built from null,
 * since the endpoint takes no parameters. The blocking form filters the response and returns only
 * accepted data. The asynchronous form passes the server's response through unfiltered to
 * subscribers registered under the caller's tag.
 */
package com.caltenia.fun.network;

import android.util.Log;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.account.AccountManager;
import com.caltenia.fun.util.CommonUtil;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class UploadImageRequest {
    private static final String TAG = "UploadImageRequest";

    /**
     * 获取ossToken
     */
    public static ResponseBean.GetOssToken getOssToken(){
        // Stays null unless every step below succeeds, so null is the single failure signal
        // callers get.
        ResponseBean.GetOssToken getOssToken = null;
        try {
            RequestInterface.UploadInterface uploadInterface =  RequestBuilder.getInstance().build(RequestInterface.UploadInterface.class);
            Call<BaseResponse<ResponseBean.GetOssToken>> getOssTokenCall = uploadInterface.get_oss_token(RequestBuilder.getInstance().buildBody(null));
            // execute() blocks the calling thread until the reply arrives. On Android the main
            // thread rejects network work with an exception, which the catch below absorbs, so
            // this must run on a background thread.
            Response<BaseResponse<ResponseBean.GetOssToken>> response = getOssTokenCall.execute();
            BaseResponse<ResponseBean.GetOssToken> uploadImage =  response.body();
            Log.d(TAG, "getOssToken resultCode : " + uploadImage.result_code);
            // The && runs checkToken first. Data is kept only when checkToken accepts the response
            // and result_code equals RESULT_OK; any other code gives null.
            if(AccountManager.checkToken(uploadImage) && uploadImage.result_code == ResponseCode.RESULT_OK) {
                getOssToken = uploadImage.data;
            }
        } catch (Exception e) {
            // Every failure lands here, including a missing body, which throws when result_code is
            // read above. The method then returns null rather than propagating.
            e.printStackTrace();
        }
        return getOssToken;
    }

    /**
     * 获取ossToken
     */
    public static void getOssToken(final String tag) {
        // Built up front so the offline path and onFail both post an object of the same class with
        // only result_code set.
        final BaseResponse<ResponseBean.GetOssToken> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse<ResponseBean.GetOssToken>> callBack = new RequestCallBack<BaseResponse<ResponseBean.GetOssToken>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.GetOssToken>> call, Response<BaseResponse<ResponseBean.GetOssToken>> response) {
                    // The server's body is posted as is, with no result_code check, so subscribers
                    // must inspect it themselves.
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.GetOssToken>> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.UploadInterface uploadInterface = RequestBuilder.getInstance().build(RequestInterface.UploadInterface.class);
            Call<BaseResponse<ResponseBean.GetOssToken>> getOssTokenCall = uploadInterface.get_oss_token(RequestBuilder.getInstance().buildBody(null));
            getOssTokenCall.enqueue(callBack);
        }
    }
}
