/*
 * Sends the report-related requests to the server and returns every outcome through EventBus
 * instead of a return value. Each public method follows the same path: check connectivity, build a
 * callback, get a ReportInterface from RequestBuilder, wrap the parameters with buildBody and
 * enqueue the call. The caller's tag is the EventBus routing key, so the screen that starts a
 * request must subscribe with the same tag. That subscriber receives either the server's
 * BaseResponse or a locally filled one whose result_code marks the failure.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 功能： 举报相关网络请求
 */


public class ReportRequest {


    /**
     * 获取举报竞赛原因列表
     */
    public static void get_match_reason_list(final String tag) {
        // Created up front so that the offline branch and onFail post the same object. Only
        // result_code is ever set on it, and every other field keeps its default.
        final BaseResponse<ResponseBean.ReportContent> event = new BaseResponse<>();
        // On the offline path a toast is shown and the subscriber still gets an event with
        // NETWORK_NOT_AVAILABLE, so a waiting screen always gets a reply. The return stops any
        // request from being built.
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.ReportContent>> cb = new RequestCallBack<BaseResponse<ResponseBean.ReportContent>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.ReportContent>> call, Response<BaseResponse<ResponseBean.ReportContent>> response) {
                // The parsed server body is posted as it arrived, so its own result code and
                // ReportContent payload reach the subscriber unchanged.
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.ReportContent>> call, Throwable t) {
                // A failed request is reported as REQUEST_FAILED on the pre-built event. The
                // Throwable itself is not passed on.
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.ReportInterface reportInterface = RequestBuilder.getInstance().build(RequestInterface.ReportInterface.class);
        // This endpoint takes no parameters, so buildBody is given null instead of a map.
        Call<BaseResponse<ResponseBean.ReportContent>> call = reportInterface.get_match_reason_list(RequestBuilder.getInstance().buildBody(null));
        // enqueue runs the request off the calling thread. The method returns at once, and the
        // result arrives only through the callback.
        call.enqueue(cb);
    }

    /**
     * 举报竞赛
     */
    public static void report_match(Long match_id, String reason, final String tag) {
        // Uses a raw BaseResponse because reporting returns no payload, only a result code.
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
        RequestInterface.ReportInterface reportInterface = RequestBuilder.getInstance().build(RequestInterface.ReportInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // The keys must match the names the server reads. A null match_id or reason is stored as a
        // null value, since HashMap accepts nulls.
        paraMap.put("match_id", match_id);
        paraMap.put("reason", reason);
        Call<BaseResponse> call = reportInterface.report_match(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * 获取举报话题原因列表
     */
    public static void get_comment_reason_list(Long topic_id, final String tag) {
        final BaseResponse<ResponseBean.ReportContent> event = new BaseResponse<>();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<BaseResponse<ResponseBean.ReportContent>> cb = new RequestCallBack<BaseResponse<ResponseBean.ReportContent>>() {

            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.ReportContent>> call, Response<BaseResponse<ResponseBean.ReportContent>> response) {
                EventBus.getDefault().post(response.body(), tag);
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.ReportContent>> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.ReportInterface reportInterface = RequestBuilder.getInstance().build(RequestInterface.ReportInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // Unlike the match version, this reason list is tied to one topic, which is sent as
        // topic_id.
        paraMap.put("topic_id", topic_id);
        Call<BaseResponse<ResponseBean.ReportContent>> call = reportInterface.get_comment_reason_list(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * 举报话题
     */
    public static void report_comment(Long comment_id, String reason, final String tag) {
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
        RequestInterface.ReportInterface reportInterface = RequestBuilder.getInstance().build(RequestInterface.ReportInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // The reported item is identified by comment_id together with the chosen reason text, in
        // the same way as report_match.
        paraMap.put("comment_id", comment_id);
        paraMap.put("reason", reason);
        Call<BaseResponse> call = reportInterface.report_comment(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


}
