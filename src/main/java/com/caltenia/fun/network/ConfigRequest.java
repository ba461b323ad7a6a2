/*
 * Requests the configuration reply of get_match_notify_config, typed
 * ResponseBean.LocalRemindConfig, and reports it through EventBus under the caller's tag. It uses
 * the same offline toast, prepared failure event and enqueue sequence as the other request
 * classes.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ConfigRequest {

    public static void get_match_notify_config(final String tag) {
        final BaseResponse<ResponseBean.LocalRemindConfig> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            // A caller that needs this config must be registered for tag before calling, since the
            // offline result is posted before the method returns.
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.LocalRemindConfig>> cb = new RequestCallBack<BaseResponse<ResponseBean.LocalRemindConfig>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.LocalRemindConfig>> call, Response<BaseResponse<ResponseBean.LocalRemindConfig>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.LocalRemindConfig>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.ConfigInterface configInterface = RequestBuilder.getInstance().build(RequestInterface.ConfigInterface.class);

        // No parameter map exists for this request; buildBody receives null.
        Call<BaseResponse<ResponseBean.LocalRemindConfig>> call = configInterface.get_match_notify_config(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }
}
