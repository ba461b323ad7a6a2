/*
 * Wraps the wallet endpoints as static, fire-and-forget calls: paying an order, reading and
 * binding bank cards, balance, bill list and detail, and withdrawal to a card or to WeChat. Every
 * method follows one pattern. If the network is down, it shows a long toast and posts a stub
 * response carrying only a result code. Otherwise it builds WalletInterface through
 * RequestBuilder, puts its arguments in a map that buildBody turns into the request body, and
 * enqueues the call. Nothing is returned: the response body, or the stub marked as failed, is
 * posted on EventBus under the caller's tag. The offline stub is posted before the method returns,
 * so a subscriber for that tag must already be registered.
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
 * Holds no state. Each call creates its own stub, callback and Call, so calls may overlap;
 * concurrent calls sharing one tag reach the same subscribers and can be told apart only by
 * content.
 */
public class WalletRequest {
    /**
     * 支付相关
     */
    public static void pay(String order_id, String pay_password, final String tag) {
        // The stub is captured by the anonymous callback below and mutated only on the failure
        // path.
        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            // pay sets literal codes, 205 here and 404 in onFail, where the other methods use
            // ResponseCode constants. Code that checks pay results must compare against these
            // numbers.
            event.result_code = 205;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse> callBack = new RequestCallBack<BaseResponse>() {
                @Override
                public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Posted whatever the server decided about the payment; the outcome is only in
                    // the body's result_code.
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse> call, Throwable t) {
                    // On failure the captured stub gets 404 and goes to the same tag as a success,
                    // so subscribers tell the cases apart by code alone.
                    event.result_code = 404;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            paraMap.put("order_id", order_id);
            // Only the md5 result, with argument 32, goes into the map; the raw password string is
            // never placed in the body.
            paraMap.put("pay_password", CommonUtil.md5(pay_password, 32));

            Call<BaseResponse> sendGiftRequest = walletInterface.pay(RequestBuilder.getInstance().buildBody(paraMap));
            sendGiftRequest.enqueue(callBack);
        }
    }

    /**
     * 获取银行卡列表
     */
    public static void getOwnBankCard(final String tag) {
        // Generics are erased at runtime, so this stub and the response body posted in onSuccess
        // are both plain BaseResponse objects to EventBus.
        final BaseResponse<ResponseBean.GetBankCard> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse<ResponseBean.GetBankCard>> callBack = new RequestCallBack<BaseResponse<ResponseBean.GetBankCard>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.GetBankCard>> call, Response<BaseResponse<ResponseBean.GetBankCard>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.GetBankCard>> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);

            // buildBody(null) is how endpoints with no parameters of their own are called, here
            // and in getBalance and pre_withdraw.
            Call<BaseResponse<ResponseBean.GetBankCard>> call = walletInterface.get_bank_card(RequestBuilder.getInstance().buildBody(null));
            call.enqueue(callBack);
        }
    }

    /**
     * 绑定银行卡
     */
    public static void bindBankCard(String name, String bank_name, String card_no, String card_type, String identity, final String tag) {
        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse> callBack = new RequestCallBack<BaseResponse>() {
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
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            // All five values go in unchecked. A null argument becomes a null map value, which
            // HashMap allows, and reaches buildBody unchanged.
            paraMap.put("name", name);
            paraMap.put("bank_name", bank_name);
            paraMap.put("card_no", card_no);
            paraMap.put("card_type", card_type);
            paraMap.put("identity", identity);

            Call<BaseResponse> call = walletInterface.bind_bank_card(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(callBack);
        }
    }

    /**
     * 获取余额
     */
    public static void getBalance(final String tag) {
        // Same shape as getOwnBankCard: the stub is sent on the offline or failure path, the
        // server body otherwise.
        final BaseResponse<ResponseBean.GetBalance> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse<ResponseBean.GetBalance>> callBack = new RequestCallBack<BaseResponse<ResponseBean.GetBalance>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.GetBalance>> call, Response<BaseResponse<ResponseBean.GetBalance>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.GetBalance>> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);

            Call<BaseResponse<ResponseBean.GetBalance>> call = walletInterface.get_balance(RequestBuilder.getInstance().buildBody(null));
            call.enqueue(callBack);
        }
    }

    /**
     * 流水账单
     * @param sequence 序号
     * @param page 分页
     */
    public static void billList(String sequence, int page,final String tag) {
        final BaseResponse<ResponseBean.BillDetail> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse<ResponseBean.BillDetail>> callBack = new RequestCallBack<BaseResponse<ResponseBean.BillDetail>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.BillDetail>> call, Response<BaseResponse<ResponseBean.BillDetail>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.BillDetail>> call, Throwable t) {
                    // Only result_code is set on failure, so the stub's data stays unset and
                    // subscribers must check the code before reading it.
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            // Both values are sent as given. There is no range check on page, so 0 or a negative
            // page reaches the server unchanged, and the int is stored boxed as an Integer.
            paraMap.put("sequence", sequence);
            paraMap.put("page", page);

            Call<BaseResponse<ResponseBean.BillDetail>> call = walletInterface.bill_list(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(callBack);
        }
    }

    /**
     * 提现
     * @param card_id 银行卡编码
     * @param amt 提现金额
     */
    public static void withDraw(Long card_id, double amt,final String tag) {
        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse> callBack = new RequestCallBack<BaseResponse>() {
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
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            // card_id is a boxed Long and may be null. It is stored as a null value and sent
            // rather than rejected here.
            paraMap.put("card_id", card_id);
            // amt is boxed to Double with no rounding or sign check, so 10.005 or -1.0 is passed
            // to buildBody exactly as given.
            paraMap.put("amt", amt);
            Call<BaseResponse> call = walletInterface.withdraw(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(callBack);
        }
    }

    /**
     *获取微信提现基础信息
     */
    public static void pre_withdraw(final String tag) {
        // Takes no parameters; the PreWithDraw data arrives only through the event posted under
        // the tag.
        final BaseResponse<ResponseBean.PreWithDraw> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse<ResponseBean.PreWithDraw>> callBack = new RequestCallBack<BaseResponse<ResponseBean.PreWithDraw>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.PreWithDraw>> call, Response<BaseResponse<ResponseBean.PreWithDraw>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.PreWithDraw>> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);

            Call<BaseResponse<ResponseBean.PreWithDraw>> call = walletInterface.pre_withdraw(RequestBuilder.getInstance().buildBody(null));
            call.enqueue(callBack);
        }
    }

    /**
     * 提现到微信
     * @param pay_password 支付密码
     * @param amt 提现金额
     */
    public static void withdraw_to_weixin(String pay_password, double amt, final String tag) {
        final BaseResponse event = new BaseResponse();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse> callBack = new RequestCallBack<BaseResponse>() {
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
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            // Hashed the same way as in pay, md5 with argument 32, so both endpoints receive the
            // password in the same form.
            paraMap.put("pay_password", CommonUtil.md5(pay_password, 32));
            paraMap.put("amt", amt);
            Call<BaseResponse> call = walletInterface.withdraw_to_weixin(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(callBack);
        }
    }

    /**
     * 账单详情
     */
    public static void bill_detail(final String bill_id, final String tag) {
        // bill_id and tag are final only because the method declares them so. The callback reads
        // only tag and event.
        final BaseResponse<ResponseBean.DealBillDetail> event = new BaseResponse<>();
        if(!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NETWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<BaseResponse<ResponseBean.DealBillDetail>> callBack = new RequestCallBack<BaseResponse<ResponseBean.DealBillDetail>>() {
                @Override
                public void onSuccess(Call<BaseResponse<ResponseBean.DealBillDetail>> call, Response<BaseResponse<ResponseBean.DealBillDetail>> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<BaseResponse<ResponseBean.DealBillDetail>> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.WalletInterface walletInterface = RequestBuilder.getInstance().build(RequestInterface.WalletInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            // The map holds just bill_id; a null id is still sent as a null entry rather than
            // being refused here.
            paraMap.put("bill_id", bill_id);

            Call<BaseResponse<ResponseBean.DealBillDetail>> call = walletInterface.bill_detail(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(callBack);
        }
    }

}
