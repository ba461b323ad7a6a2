/*
 * Sends SMS code and login requests and reports each outcome as an event posted on EventBus under
 * the caller's tag. Every method follows one pattern: check connectivity, and when offline show a
 * toast, post a BaseResponse marked NETWORK_NOT_AVAILABLE and return; otherwise build the
 * interface from RequestBuilder's shared instance, put the parameters in a map, enqueue the call,
 * and post the reply body on success or the pre-made event marked REQUEST_FAILED on failure. The
 * code-sending calls use SmsInterface and post an untyped BaseResponse, while sms and wxLogin use
 * LoginInterface and post BaseResponse of LoginData.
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
* 短信验证码及登录请求
* */

public class SmsRequest {

    /**
     * Asks for a login code for mobile; the reply carries no typed data, so a raw BaseResponse is
     * posted.
     */
    public static void send_login_code(final String mobile, final String tag) {
        final BaseResponse event = new BaseResponse();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);

            // Returning here means no request is made offline; the subscriber still gets one
            // event, marked NETWORK_NOT_AVAILABLE.
            return;
        }

        RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse> call, Throwable t) {

                // Failure reuses the event built up front, so the subscriber sees REQUEST_FAILED
                // with no data attached.
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.SmsInterface smsInterface = RequestBuilder.getInstance().build(RequestInterface.SmsInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("mobile", mobile);
        Call<BaseResponse> call = smsInterface.send_login_code(RequestBuilder.getInstance().buildBody(paraMap));
        // enqueue returns at once; the outcome arrives later through cb, never as a return value.
        call.enqueue(cb);
    }

    /**
     * Logs in with mobile and verify_code, posting the LoginData reply with uid, token, expiry and
     * user under tag.
     */
    public static void sms(final String mobile, final String verify_code, final String tag) {
        final BaseResponse<ResponseBean.LoginData> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.LoginData>> cb = new RequestCallBack<BaseResponse<ResponseBean.LoginData>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.LoginData>> call, Response<BaseResponse<ResponseBean.LoginData>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.LoginData>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.LoginInterface loginInterface = RequestBuilder.getInstance()
                .build(RequestInterface.LoginInterface.class);

        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("mobile", mobile);
        paraMap.put("verify_code", verify_code);
        // Uses LoginInterface rather than SmsInterface and sends both values in one body map.
        Call<BaseResponse<ResponseBean.LoginData>> call = loginInterface.sms(RequestBuilder.getInstance()
                .buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Sends code to LoginInterface.weixin under the key code and posts the same LoginData shape as
     * sms, so one subscriber type can handle both logins.
     */
    public static void wxLogin(final String code, final String tag) {
        final BaseResponse<ResponseBean.LoginData> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);

            return;
        }

        RequestCallBack<BaseResponse<ResponseBean.LoginData>> cb = new RequestCallBack<BaseResponse<ResponseBean.LoginData>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.LoginData>> call, Response<BaseResponse<ResponseBean.LoginData>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.LoginData>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.LoginInterface loginInterface = RequestBuilder.getInstance()
                .build(RequestInterface.LoginInterface.class);

        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("code", code);

        Call<BaseResponse<ResponseBean.LoginData>> call = loginInterface.weixin(RequestBuilder.getInstance()
                .buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * Requests a code for binding mobile; mobile need not be final because only the map, filled
     * before enqueueing, reads it.
     */
    public static void sendBindMobile(String mobile, final String tag) {
        final BaseResponse event = new BaseResponse<>();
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

        RequestInterface.SmsInterface smsInterface = RequestBuilder.getInstance().build(RequestInterface.SmsInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("mobile", mobile);
        // Same SmsInterface and body shape as send_login_code; only the endpoint differs.
        Call<BaseResponse> call = smsInterface.send_bind_mobile(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * 发送重置支付密码的验证码
     */
    public static void sendResetPayPassCode(final String tag) {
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

        RequestInterface.SmsInterface smsInterface = RequestBuilder.getInstance().build(RequestInterface.SmsInterface.class);

        // No parameters are sent, so null stands in for the map; the body names no account for the
        // code.
        Call<BaseResponse> call = smsInterface.send_reset_paypass_code(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);

    }
}
