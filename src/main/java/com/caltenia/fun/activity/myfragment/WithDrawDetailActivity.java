/*
 * Shows the detail of one wallet bill, whose id comes from the ARG_BILL_ID extra. A bill_detail
 * request is sent on each start, and its reply, delivered over EventBus under the ARG_BILL_DETAIL
 * tag, fills the amount, the time and a list of extra rows.
 */
package com.caltenia.fun.activity.myfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.adapter.MatchInfoAdapter;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.WalletRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;
import com.caltenia.fun.view.NonScrollListView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WithDrawDetailActivity extends BaseActivity {

    public static final String TAG = "WithDrawDetailActivity";

    /**
     * The tag string differs from the constant's name; request and subscriber both use the
     * constant, so they match.
     */
    private static final String ARG_BILL_DETAIL = "ARG_DEAL_BILL_DETAIL";
    public static final String ARG_BILL_ID = "ARG_BILL_ID";

    @Id
    private NonScrollListView lvDealInfo;
    @Id
    private TextView tvAmt;
    @Id
    private TextView tvTime;
    @Id
    private View paddingView;

    @Extra(name = ARG_BILL_ID)
    private String billId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_detail);
        ToolBarUtil.setToolBar(this);
        // 透明状态／导航栏
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // The spacer takes the status bar height so the content clears the translucent bar.
        params.height = CommonUtil.getStatusBarHeight();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Sent on every start, once registered with EventBus, so a reply dropped while stopped is
        // asked for again.
        WalletRequest.bill_detail(billId, ARG_BILL_DETAIL);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = ARG_BILL_DETAIL)
    private void billDetail(BaseResponse<ResponseBean.DealBillDetail> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // A non-OK reply is ignored, and the views keep whatever they showed before.
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            tvAmt.setText(result.data.amt);
            tvTime.setText(result.data.record_time);
            // A new adapter is built for each reply, so the list is replaced rather than extended.
            MatchInfoAdapter adapter = new MatchInfoAdapter(this);
            adapter.setData(result.data.additional_list);
            lvDealInfo.setAdapter(adapter);
        }
    }
}
