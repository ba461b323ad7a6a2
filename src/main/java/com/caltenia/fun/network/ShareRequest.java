/*
 * Fetches WeChat share settings for a match result, a match, or a default recommendation, and
 * delivers each outcome on EventBus under the caller's tag instead of returning it. Each method
 * first checks connectivity; offline, it shows a toast, posts a wrapper marked
 * NETWORK_NOT_AVAILABLE and stops. Otherwise it builds a ShareInterface through RequestBuilder's
 * shared instance, turns its parameters into a body and enqueues the call; success posts the reply
 * body, failure posts the preset wrapper marked REQUEST_FAILED.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/*
* 分享
* */
public class ShareRequest {
    /**
     * Event posted by getWxRecommendConfig: pairs the caller's flag with the reply, since that
     * request sends no match id a subscriber could match on.
     */
    public static class WxShare {
        public int flag;
        /**
         * Preset so the offline and failure paths can set result_code on it directly; onSuccess
         * replaces it with the reply body.
         */
        public BaseResponse<ResponseBean.WxMatchResultConfig> wxMatchResultConfig = new BaseResponse<>();
    }

    /**
     * 获取微信分享赛事结果
     */
    public static void getWxMatchResultConfig(final Long match_id, final String tag) {
        // Built before the connectivity check so the offline branch and the failure callback post
        // the same instance, whose data stays unset and whose result_code tells the two cases
        // apart.
        final BaseResponse<ResponseBean.WxMatchResultConfig> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            // The return after this post keeps an offline call from reaching the network, so
            // subscribers get only the toast and this one event.
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.WxMatchResultConfig>> cb = new RequestCallBack<BaseResponse<ResponseBean.WxMatchResultConfig>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call, Response<BaseResponse<ResponseBean.WxMatchResultConfig>> response) {
                // Posts the body as received, without looking at its result_code, so subscribers
                // must check it themselves.
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call, Throwable t) {

                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        // The interface is built anew on each call from RequestBuilder's shared instance; the map
        // key match_id becomes the request parameter.
        RequestInterface.ShareInterface shareInterface = RequestBuilder.getInstance()
                .build(RequestInterface.ShareInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);
        Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call = shareInterface.get_wx_match_result_config(RequestBuilder.getInstance()
                .buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * 获取微信分享赛事
     */
    public static void getWxMatchConfig(final Long match_id, final String tag) {
        final BaseResponse<ResponseBean.WxMatchResultConfig> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.WxMatchResultConfig>> cb = new RequestCallBack<BaseResponse<ResponseBean.WxMatchResultConfig>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call, Response<BaseResponse<ResponseBean.WxMatchResultConfig>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.ShareInterface shareInterface = RequestBuilder.getInstance()
                .build(RequestInterface.ShareInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("match_id", match_id);
        // Same flow as getWxMatchResultConfig except for the endpoint, and subscribers receive the
        // same WxMatchResultConfig type.
        Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call = shareInterface.get_wx_match_config(RequestBuilder.getInstance()
                .buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * 获取微信分享默认赛事的推荐参数
     *
     * @param flag 分享标志
     */
    public static void getWxRecommendConfig(final int flag, final String tag) {
        final WxShare event = new WxShare();
        // flag is stored before the check so every posted WxShare, the offline one included,
        // carries it.
        event.flag = flag;
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.wxMatchResultConfig.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.WxMatchResultConfig>> cb = new RequestCallBack<BaseResponse<ResponseBean.WxMatchResultConfig>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call, Response<BaseResponse<ResponseBean.WxMatchResultConfig>> response) {
                // Replaces the preset wrapper with the reply body, which can be null.
                event.wxMatchResultConfig = response.body();
                event.flag = flag;
                EventBus.getDefault().post(event, tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call, Throwable t) {
                event.wxMatchResultConfig.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.ShareInterface shareInterface = RequestBuilder.getInstance()
                .build(RequestInterface.ShareInterface.class);
        // This request carries no parameters, so null is passed in place of a map and buildBody
        // has to accept it.
        Call<BaseResponse<ResponseBean.WxMatchResultConfig>> call = shareInterface.get_wx_recommend_config(RequestBuilder.getInstance()
                .buildBody(null));
        call.enqueue(cb);
    }
}
