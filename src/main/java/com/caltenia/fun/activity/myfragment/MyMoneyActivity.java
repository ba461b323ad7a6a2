/*
 * Shows the user's wallet balance and the number of unopened red packets, and routes to the
 * withdrawal, red-packet and bill screens. Each onResume sends a balance request tagged
 * ARG_GET_BALANCE. The reply comes back over EventBus to getBalance, which stores the balance
 * field and updates the views. Replies are handled only between onStart and onStop, while the
 * activity is registered. The stored balance is passed as ARG_BALANCE to the withdrawal and
 * bind-card screens, so it stays 0 until a successful reply arrives.
 */
package com.caltenia.fun.activity.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.WalletRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的->我的余额
 */
public class MyMoneyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyMoneyActivity";

    private static final String ARG_GET_BALANCE = "ARG_GET_BALANCE";
    private static final String ARG_GET_OWN_BANK_CARD = "ARG_GET_OWN_BANK_CARD";
    /**
     * Result code from the bank-card reply that sends the user to bind a card instead of
     * withdrawing.
     */
    private static final int ARG_NOT_BIND_BANK_CARD = 10042;

    @Id
    private View paddingView;
    @Id
    private TextView tvMoneyNum;
    @Id
    private TextView tv_unpack_num;
    @Id
    private TextView tvRightBtn;

    @Id
    private LinearLayout ll_not_unpack_red_packet;

    @Id
    private TextView tv_with_draw;

    /**
     * Balance from the last successful reply. The default 0.0 is what gets passed on if the user
     * taps before any reply arrives.
     */
    private double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);
        ToolBarUtil.setToolBar(this);
        initView();
    }

    /**
     * 系统方法，界面可见时调用
     */
    @Override
    public void onStart() {
        super.onStart();
        //注册成为订阅者
        EventBus.getDefault().register(this);
    }

    /**
     * 系统方法，界面不可见时调用
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Requested on every resume, not only on creation, so the amount refreshes after returning
        // from other screens. The subscriber is already registered here, because onStart runs
        // before onResume.
        WalletRequest.getBalance(ARG_GET_BALANCE);
        super.onResume();
    }

    private void initView() {
        // Resizes the spacer view in place to the status bar height so the content starts below
        // the status bar.
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        tvRightBtn.setText(R.string.detail);

        tvRightBtn.setOnClickListener(this);
        tv_with_draw.setOnClickListener(this);
        ll_not_unpack_red_packet.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_with_draw:
                //进入提现界面
                intent = new Intent(this, WithDrawActivity.class);
                // Passes the cached balance rather than fetching a fresh one, so the withdrawal
                // screen gets the value from the last successful reply.
                intent.putExtra("ARG_BALANCE", balance);
                startActivity(intent);
                break;
            case R.id.ll_not_unpack_red_packet:
                //未拆红包
                intent = new Intent(this, MyRedPacketActivity.class);
                startActivity(intent);
                break;
            case R.id.tvRightBtn:
                //账单
                intent = new Intent(this, HistoryBillActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //余额请求的返回结果
    @Subscriber(tag = ARG_GET_BALANCE)
    private void getBalance(BaseResponse<ResponseBean.GetBalance> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // Any code other than OK is only logged, and the views keep their previous values.
        if (result.result_code == ResponseCode.RESULT_OK) {
            balance = result.data.balance;
            tvMoneyNum.setText(String.valueOf(result.data.balance));

            //设置未拆开红包数量
            if (result.data.unopen_award_count == 0) {
                ll_not_unpack_red_packet.setVisibility(View.GONE);
            } else {
                ll_not_unpack_red_packet.setVisibility(View.VISIBLE);
            }
            tv_unpack_num.setText(getResources().getString(R.string.has_packet) +
                    result.data.unopen_award_count + getResources().getString(R.string.has_packet_num));
        }
    }

    //根据是否绑定了银行卡，进入提现或绑卡界面
    @Subscriber(tag = ARG_GET_OWN_BANK_CARD)
    private void getOwnBankCard(BaseResponse<ResponseBean.GetBankCard> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        Intent intent = null;
        // OK opens withdrawal and code 10042 opens card binding, both carrying the cached balance.
        // Any other code leaves intent null, so nothing is started.
        if (result.result_code == ResponseCode.RESULT_OK) {
            intent = new Intent(this, WithDrawActivity.class);
            intent.putExtra("ARG_BALANCE", balance);
        } else if (ARG_NOT_BIND_BANK_CARD == result.result_code) {
            intent = new Intent(this, BindBankCardActivity.class);
            intent.putExtra("ARG_BALANCE", balance);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
