/*
 * Sends feedback made of a contact string and a content string through FeedBackInterface.add and
 * reports the outcome on EventBus under the caller's tag. An offline device gets a toast and a
 * NETWORK_NOT_AVAILABLE event instead of a request.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class FeedBackRequest {

    public static void add(String contact, String content, final String tag) {
        // Raw BaseResponse: the feedback reply has no typed data, so subscribers read only
        // result_code, through isSuccess, and result_msg.
        final BaseResponse event = new BaseResponse();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.FeedBackInterface feedBackInterface = RequestBuilder.getInstance().build(RequestInterface.FeedBackInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // contact and content are sent exactly as passed, with no empty or format check, so any
        // validation happens outside this method.
        paraMap.put("contact", contact);
        paraMap.put("content", content);

        Call<BaseResponse> call = feedBackInterface.add(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }
}
