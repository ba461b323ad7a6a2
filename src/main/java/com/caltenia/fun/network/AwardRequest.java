/*
 * Fetches award ranking data and reports every outcome through EventBus under the caller's tag,
 * never as a return value. Each method first checks connectivity; when offline it shows a toast
 * and posts a BaseResponse with NETWORK_NOT_AVAILABLE, then returns. Otherwise it builds the
 * Retrofit interface from RequestBuilder, wraps its parameters with buildBody and enqueues the
 * call. Success posts the server's body; failure posts the prepared event with REQUEST_FAILED.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class AwardRequest {

    public static void get_award_rank_list(String sequence, int page, final String tag) {
        // Created up front so the offline branch and onFail post the same object with data left
        // null; subscribers tell outcomes apart by result_code, for example through isSuccess.
        final BaseResponse<ResponseBean.AwardRank> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            // Posted before the method returns, so a subscriber for this tag must already be
            // registered or this event is missed.
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.AwardRank>> cb = new RequestCallBack<BaseResponse<ResponseBean.AwardRank>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.AwardRank>> call, Response<BaseResponse<ResponseBean.AwardRank>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.AwardRank>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.AwardInterface awardInterface = RequestBuilder.getInstance().build(RequestInterface.AwardInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // sequence and page are sent as given with no range check; page is boxed into the map as
        // an Integer.
        paraMap.put("sequence", sequence);
        paraMap.put("page", page);

        Call<BaseResponse<ResponseBean.AwardRank>> call = awardInterface.get_award_rank_list(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    public static void get_award_rank(final String tag) {
        final BaseResponse<ResponseBean.UserAwardRank> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.UserAwardRank>> cb = new RequestCallBack<BaseResponse<ResponseBean.UserAwardRank>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.UserAwardRank>> call, Response<BaseResponse<ResponseBean.UserAwardRank>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.UserAwardRank>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.AwardInterface awardInterface = RequestBuilder.getInstance().build(RequestInterface.AwardInterface.class);
        // This request has no parameters of its own, so buildBody receives null instead of a map.
        Call<BaseResponse<ResponseBean.UserAwardRank>> call = awardInterface.get_award_rank(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }
}
