/*
 * Shows an order's fee and lets the user pay it by WeChat, Alipay or an in-app wallet, closing
 * with RESULT_OK once payment is confirmed. Tapping a method's row checks only that method's box.
 * The pay button either starts WalletPayActivity for a result or asks the server, through
 * PersonalMatchRequest, to create an Alipay or WeChat order. Server replies come back as EventBus
 * events routed by tag to the @Subscriber methods, and the subscription lasts only from onStart to
 * onStop. An order reply launches the payment SDK; a successful SDK outcome or a later resume
 * sends a status query, and a query reporting the order as paid sets RESULT_OK and finishes.
 */
package com.caltenia.fun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caltenia.fun.R;
import com.caltenia.fun.alipay.PayResult;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.PersonalMatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ApplyAndPayActivity extends BaseActivity {

    /**
     * 微信标记
     */
    public static final int WX_FLAG = 2;
    /**
     * 阿里标记
     */
    public static final int ALI_PAY_FLAG = 1;
    /**
     * 费用
     */
    public static final String ARG_MONEY = "ARG_MONEY";
    /**
     * 订单ID
     */
    public static final String ARG_ORDER_ID = "ARG_ORDER_ID";
    /**
     * 支付结束
     */
    public static final String TAG_PAY_FINISH = "TAG_PAY_FINISH";
    private static final String TAG = "ApplyAndPayActivity";
    /**
     * 报名费用
     */
    @Id
    private TextView tvApplyCost;
    /**
     * 阿里钱包复选按钮
     */
    @Id
    private CheckBox cb_alipay;
    /**
     * 微信复选按钮
     */
    @Id
    private CheckBox cb_wx;
    /**
     * 钱包选择
     */
    @Id
    private CheckBox cb_wallet;
    /**
     * 阿里选择布局
     */
    @Id
    private LinearLayout cb_alipay_wrapper;
    /**
     * 微信选择布局
     */
    @Id
    private LinearLayout cb_wx_wrapper;
    /**
     * 钱包选择布局
     */
    @Id
    private LinearLayout cb_wallet_wrapper;
    /**
     * 状态栏占位
     */
    @Id
    private View paddingView;
    /**
     * 显示费用
     */
    @Extra(name = ARG_MONEY)
    private String money;
    /**
     * 支付按钮
     */
    @Id
    private TextView btnPay;

    /**
     * 订单ID
     */
    @Extra(name = ARG_ORDER_ID)
    private String orderId;
    private static final String ARG_GENERATE_ORDER = "ARG_GENERATE_ORDER";
    private static final String ARG_WX_GENERATE_ORDER = "ARG_WX_GENERATE_ORDER";
    private static final String ARG_ORDER_QUERY = "ARG_ORDER_QUERY";
    private static final String ARG_QUERY = "ARG_QUERY";
    private static final String ARG_ALIPAY_QUERY = "ARG_ALIPAY_QUERY";
    /**
     * Request code for WalletPayActivity, matched in onActivityResult.
     */
    private static final int ARG_WALLET_RESULT = 1;
    /**
     * Created in init; wxPay uses it to register the app and send the WeChat pay request.
     */
    private IWXAPI wxApi;
    /**
     * Stays -1 until the pay button picks Alipay (1, equal to ALI_PAY_FLAG) or WeChat (2, equal to
     * WX_FLAG); onResume reads it to pick the status query, and wallet payment leaves it
     * unchanged.
     */
    private int isAliOrWx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_and_pay);
        ToolBarUtil.setToolBar(this);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and removal in onStop mean replies posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a channel has been chosen, every resume re-checks the order, for example on coming
        // back from the payment app; a paid status finishes the activity through alipayQuery or
        // query.
        if (ALI_PAY_FLAG == isAliOrWx) {
            PersonalMatchRequest.alipayQuery(orderId, ARG_ALIPAY_QUERY);
        } else if (WX_FLAG == isAliOrWx) {
            PersonalMatchRequest.query(orderId, ARG_QUERY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading dialog whenever another screen, such as the payment app, covers this
        // one.
        hideLoadingDialog();
    }

    /**
     * 初始化方法
     */
    private void init() {
        // The placeholder view is sized to the status bar height so the content starts below the
        // status bar.
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        tvApplyCost.setText(money);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // WeChat is preselected, so the pay button works without a choice being made first.
        cb_wx.setChecked(true);
        cb_alipay.setChecked(false);
        cb_wallet.setChecked(false);

        // The three wrapper rows behave like a radio group: tapping one checks its own box and
        // unchecks the other two.
        cb_wx_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_wx.setChecked(true);
                cb_alipay.setChecked(false);
                cb_wallet.setChecked(false);
            }
        });

        cb_alipay_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_wx.setChecked(false);
                cb_alipay.setChecked(true);
                cb_wallet.setChecked(false);
            }
        });

        cb_wallet_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_wx.setChecked(false);
                cb_alipay.setChecked(false);
                cb_wallet.setChecked(true);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no box checked the user is asked to choose a method and nothing is sent.
                if (!cb_wx.isChecked() && !cb_alipay.isChecked() && !cb_wallet.isChecked()) {
                    CommonUtil.showToast(R.string.choose_pay_way, Toast.LENGTH_SHORT);
                    return;
                }
                // The three checks are independent ifs, so every box that is checked starts its
                // own flow.
                if (cb_wallet.isChecked()) {
                    walletPay();
                }
                if (cb_alipay.isChecked()) {
                    // The flag is set before the request goes out so that onResume can later
                    // choose the Alipay status query.
                    isAliOrWx = 1;
                    showLoadingDialog(R.string.start_ali_pay);
                    PersonalMatchRequest.generateOrder(orderId, ARG_GENERATE_ORDER);
                }
                if (cb_wx.isChecked()) {
                    isAliOrWx = 2;
                    showLoadingDialog(R.string.start_wx);
                    PersonalMatchRequest.wxGenerateOrder(orderId, ARG_WX_GENERATE_ORDER);
                }
            }
        });
    }

    /**
     * 钱包支付
     */
    private void walletPay() {
        Intent intent = new Intent(this, WalletPayActivity.class);
        intent.putExtra(ARG_ORDER_ID, orderId);
        startActivityForResult(intent, ARG_WALLET_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the wallet request code is handled; any result other than RESULT_OK leaves the user
        // on this screen to pick another method.
        switch (requestCode) {
            case ARG_WALLET_RESULT:
                if (RESULT_OK == resultCode) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Subscriber(tag = ARG_GENERATE_ORDER)
    private void generateOrder(BaseResponse<ResponseBean.GenerateOrder> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // On a non-zero result_code nothing is launched: the loading dialog is hidden and the
        // server's message shown.
        if (0 == result.result_code) {
            // The server's signature string is passed unchanged to the Alipay SDK as the order
            // parameter.
            aliPay(result.data.signature);
        } else {
            hideLoadingDialog();
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    @Subscriber(tag = ARG_WX_GENERATE_ORDER)
    private void wxGenerateOrder(BaseResponse<ResponseBean.WxOrderInfo> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (0 == result.result_code) {
            wxPay(result.data);
        } else {
            hideLoadingDialog();
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 支付宝支付
     */
    private void aliPay(final String orderParam) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow returns, so it runs on this background thread
                // and its result map is sent to mHandler under ALI_PAY_FLAG.
                PayTask alipay = new PayTask(ApplyAndPayActivity.this);
                Map<String, String> result = alipay.payV2(orderParam, true);
                Log.d(TAG, "msp = " + result.toString());
                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_FLAG:
                    // The raw SDK map is wrapped in PayResult to read resultStatus; "9000" passes
                    // a successful Alipay result to onPayFinish, "6001" shows the cancel toast,
                    // and any other status shows nothing.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.d(TAG, "resultStatus = " + resultStatus);
                    CommonPayResult commonPayResult = new CommonPayResult();
                    commonPayResult.aliOrWx = ALI_PAY_FLAG;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        commonPayResult.is_success = true;
                        onPayFinish(commonPayResult);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(ApplyAndPayActivity.this, R.string.pay_cancel, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Payment outcome passed to onPayFinish: whether it succeeded and which channel, ALI_PAY_FLAG
     * or WX_FLAG, it came from; it is also the payload type of the TAG_PAY_FINISH subscription.
     */
    public static class CommonPayResult {
        public boolean is_success;
        public int aliOrWx;
    }

    /**
     * 微信支付
     */
    private void wxPay(ResponseBean.WxOrderInfo orderInfo) {
        try {
            // Every signing field comes from the server's WxOrderInfo, with the numeric timestamp
            // turned into the string PayReq expects.
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = orderInfo.partnerid;
            req.prepayId = orderInfo.prepayid;
            req.nonceStr = orderInfo.noncestr;
            req.timeStamp = String.valueOf(orderInfo.timestamp);
            req.packageValue = orderInfo.package_value;
            req.sign = orderInfo.sign;
            HashMap<String, String> externalParaMap = new HashMap<>();
            externalParaMap.put(ARG_ORDER_ID, "" + orderId);
            req.extData = "";
            // The app is registered with WeChat before the request is sent, and both boolean
            // results are logged.
            boolean register_result =  wxApi.registerApp("YOUR_WX_APP_ID");
            Log.d(TAG, "register_result：" + register_result);
            boolean result = wxApi.sendReq(req);
            Log.d(TAG, "wx_result：" + result);
            // When sendReq reports false, a failed result reaches onPayFinish, which acts only on
            // success.
            if (!result) {
                CommonPayResult commonPayResult = new CommonPayResult();
                commonPayResult.is_success = false;
                onPayFinish(commonPayResult);
            }
        } catch (Exception e) {
            // Any exception while building or sending the request is logged and its message shown
            // as a toast.
            Log.d(TAG, "2131231374" + e.getMessage());
            Toast.makeText(this, "2131231374" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscriber(tag = TAG_PAY_FINISH)
    private void onPayFinish(CommonPayResult result) {
        // Only a successful result starts a query; Alipay results go to alipayQuery and WeChat
        // results to query, with replies handled by the subscribers of the same name.
        if (result.is_success) {
            if (ALI_PAY_FLAG == result.aliOrWx) {
                PersonalMatchRequest.alipayQuery(orderId, ARG_ALIPAY_QUERY);
            } else if (WX_FLAG == result.aliOrWx) {
                PersonalMatchRequest.query(orderId, ARG_QUERY);
            }
        }
    }

    @Subscriber(tag = ARG_ORDER_QUERY)
    private void isOrderPayed(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (0 == result.result_code) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscriber(tag = ARG_QUERY)
    private void query(BaseResponse<ResponseBean.Query> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // The dialog is hidden on every reply, but the activity finishes only when the code is 0
        // and data.status is true.
        hideLoadingDialog();
        if (0 == result.result_code) {
            if (result.data.status) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Subscriber(tag = ARG_ALIPAY_QUERY)
    private void alipayQuery(BaseResponse<ResponseBean.Query> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        hideLoadingDialog();
        if (0 == result.result_code) {
            // Same rule as query, except that an empty Intent is returned along with RESULT_OK.
            Intent intent = new Intent();
            if (result.data.status) {
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
