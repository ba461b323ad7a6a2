/*
 * Publishes personal matches and drives the order and payment-status calls that follow, reporting
 * every result through EventBus under the caller's tag. Each method checks connectivity first.
 * When offline it shows a toast and posts a locally built response; otherwise it builds a Retrofit
 * interface from the RequestBuilder singleton, wraps a parameter map with buildBody and enqueues
 * the call. Success posts the server body, and failure posts the local response with an error
 * result_code. publishPersonalCompetition picks both the time key and the endpoint from its type
 * argument, and isOrderPayed goes through WalletInterface while the others use
 * PersonalMatchInterface.
 */
package com.caltenia.fun.network;

import android.widget.Toast;

import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.bean.ReleaseMatchContentBean;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class PersonalMatchRequest {

    /**
     * Every setting is put into the map even when null, so what the server receives for an absent
     * password or repos_id depends on buildBody. notice_list and appointed_question go in as whole
     * list objects rather than flattened keys.
     */
    public static void publishPersonalCompetition(
            final String title,
            final Long award,
            final Long ratio,
            final Long question_num,
            final Long apply_limit,
            final String time,
            final int is_private,
            final String password,
            final ArrayList<ReleaseMatchContentBean> notice_list,
            final ArrayList<ResponseBean.EditQuestionInfo> appointed_question,
            final Long repos_id,
            final int type,
            final int award_line,
            final String tag) {
        // Shared by the offline branch and the failure callback; it is left unused on success.
        final BaseResponse<ResponseBean.Publish> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);

        } else {
            RequestCallBack<BaseResponse<ResponseBean.Publish>> cb = new RequestCallBack<BaseResponse<ResponseBean.Publish>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.Publish>> call,
                                      Response<BaseResponse<ResponseBean.Publish>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.Publish>> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.PersonalMatchInterface personalMatchInterface =
                    RequestBuilder.getInstance().build(RequestInterface.PersonalMatchInterface.class);
            // Keys mirror the parameter names, such as title, award and ratio. The one exception
            // is time, whose key depends on type below.
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("title", title);
            paraMap.put("award", award);
            paraMap.put("ratio", ratio);
            paraMap.put("question_num", question_num);
            paraMap.put("apply_limit", apply_limit);
            // type 2 sends a start time, type 10 an end time
            if(Constant.ARG_PK_MATCH == type){
                paraMap.put("start_time", time);
            }else if(Constant.ARG_ANY_TIME_JOIN_MATCH == type){
                // A type that matches neither constant adds no time key, so the time argument is
                // then dropped from the map.
                paraMap.put("end_time", time);
            }
            paraMap.put("is_private", is_private);
            paraMap.put("password", password);
            paraMap.put("notice_list", notice_list);
            paraMap.put("appointed_question", appointed_question);
            paraMap.put("repos_id", repos_id);
            paraMap.put("award_line", award_line);

            // Starts as null because it is only assigned inside the type branches below.
            Call<BaseResponse<ResponseBean.Publish>> call = null;
            // The endpoint uses the same type test as the time key, so a map carrying start_time
            // goes to publish_personal_competition and one carrying end_time goes to
            // publish_anytime. The rest of the payload is identical.
            if(Constant.ARG_PK_MATCH == type) {
                call =
                        personalMatchInterface.publish_personal_competition(
                                RequestBuilder.getInstance().buildBody(paraMap));
            }else if(Constant.ARG_ANY_TIME_JOIN_MATCH == type){
                call =
                        personalMatchInterface.publish_anytime(
                                RequestBuilder.getInstance().buildBody(paraMap));
            }
            assert call != null;
            call.enqueue(cb);
        }
    }


    //私人订单付款
    public static void generateOrder(
            final String order_id,
            final String tag) {
        // Sends an existing order_id to generate_order, and the reply is typed as GenerateOrder.
        final BaseResponse<ResponseBean.GenerateOrder> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            // The toast duration and the offline result_code here are the literals 1 and 205. A
            // subscriber for this tag therefore sees 205 on the offline path.
            CommonUtil.showToast(R.string.network_not_available, 1);
            event.result_code = 205;
            EventBus.getDefault().post(event, tag);

        } else {
            RequestCallBack<BaseResponse<ResponseBean.GenerateOrder>> cb = new RequestCallBack<BaseResponse<ResponseBean.GenerateOrder>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.GenerateOrder>> call,
                                      Response<BaseResponse<ResponseBean.GenerateOrder>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.GenerateOrder>> call, Throwable t) {
                    // A failed call is reported as result_code 404 on the shared event, not as a
                    // server reply.
                    event.result_code = 404;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.PersonalMatchInterface personalMatchInterface =
                    RequestBuilder.getInstance().build(RequestInterface.PersonalMatchInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("order_id", order_id);
            Call<BaseResponse<ResponseBean.GenerateOrder>> call =
                    personalMatchInterface.generate_order(
                            RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    //微信支付
    public static void wxGenerateOrder(
            final String order_id,
            final String tag) {
        // Same order_id request as generateOrder, but sent to wx_generate_order, with the reply
        // typed as WxOrderInfo instead of GenerateOrder.
        final BaseResponse<ResponseBean.WxOrderInfo> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, 1);
            event.result_code = 205;
            EventBus.getDefault().post(event, tag);

        } else {
            RequestCallBack<BaseResponse<ResponseBean.WxOrderInfo>> cb = new RequestCallBack<BaseResponse<ResponseBean.WxOrderInfo>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.WxOrderInfo>> call,
                                      Response<BaseResponse<ResponseBean.WxOrderInfo>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.WxOrderInfo>> call, Throwable t) {
                    event.result_code = 404;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.PersonalMatchInterface personalMatchInterface =
                    RequestBuilder.getInstance().build(RequestInterface.PersonalMatchInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("order_id", order_id);
            Call<BaseResponse<ResponseBean.WxOrderInfo>> call =
                    personalMatchInterface.wx_generate_order(
                            RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }


    /**
     * Checks an order by order_id through the query endpoint. alipayQuery below sends an identical
     * map and shares the Query reply type.
     */
    public static void query(
            final String order_id,
            final String tag) {
        final BaseResponse<ResponseBean.Query> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, 1);
            event.result_code = 205;
            EventBus.getDefault().post(event, tag);

        } else {
            RequestCallBack<BaseResponse<ResponseBean.Query>> cb = new RequestCallBack<BaseResponse<ResponseBean.Query>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.Query>> call,
                                      Response<BaseResponse<ResponseBean.Query>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.Query>> call, Throwable t) {
                    event.result_code = 404;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.PersonalMatchInterface personalMatchInterface =
                    RequestBuilder.getInstance().build(RequestInterface.PersonalMatchInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("order_id", order_id);
            Call<BaseResponse<ResponseBean.Query>> call =
                    personalMatchInterface.query(
                            RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Differs from query only in its endpoint, alipay_query. The offline and failure codes are the
     * same 205 and 404.
     */
    public static void alipayQuery(
            final String order_id,
            final String tag) {
        final BaseResponse<ResponseBean.Query> event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, 1);
            event.result_code = 205;
            EventBus.getDefault().post(event, tag);

        } else {
            RequestCallBack<BaseResponse<ResponseBean.Query>> cb = new RequestCallBack<BaseResponse<ResponseBean.Query>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.Query>> call,
                                      Response<BaseResponse<ResponseBean.Query>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.Query>> call, Throwable t) {
                    event.result_code = 404;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.PersonalMatchInterface personalMatchInterface =
                    RequestBuilder.getInstance().build(RequestInterface.PersonalMatchInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("order_id", order_id);
            Call<BaseResponse<ResponseBean.Query>> call =
                    personalMatchInterface.alipay_query(
                            RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }


    /**
     * Asks about order_id through WalletInterface.is_payed rather than the match interface. The
     * reply is a raw BaseResponse with no payload class bound.
     */
    public static void isOrderPayed(
            final String order_id,
            final String tag) {
        // Raw type, matching the raw callback and Call declared below.
        final BaseResponse event = new BaseResponse<>();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, 1);
            event.result_code = 205;
            EventBus.getDefault().post(event, tag);

        } else {
            RequestCallBack<BaseResponse> cb = new RequestCallBack<BaseResponse>() {
                @Override
                public void onSuccess(Call<BaseResponse> call,
                                      Response<BaseResponse> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse> call, Throwable t) {
                    event.result_code = 404;
                    EventBus.getDefault().post(event, tag);
                }
            };

            // Built from the same RequestBuilder singleton, only with the wallet interface class.
            RequestInterface.WalletInterface walletInterface =
                    RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("order_id", order_id);
            Call<BaseResponse> call =
                    walletInterface.is_payed(
                            RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }
}
