/*
 * Shows the user's bill history as a pull-to-refresh list loaded from the server page by page.
 * Resuming the screen or pulling down resets the paging state and asks for page 0, while pulling
 * up asks for the next page with the sequence from the last reply. The reply arrives through
 * EventBus under one tag and either replaces or extends the adapter's rows, and tapping a row
 * opens the detail screen for that bill's id.
 */
package com.caltenia.fun.activity.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltenia.fun.R;
import com.caltenia.fun.adapter.HistoryBillAdapter;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.WalletRequest;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 历史账单
 */
public class HistoryBillActivity extends BaseActivity{

    @Id
    private View paddingView;
    @Id
    private PullToRefreshListView lvBillList;
    /**
     * The inner ListView that actually holds the adapter.
     */
    private ListView mActualListView;

    private HistoryBillAdapter mAdapter;

    private static final String ARG_BILL_DETAIL = "ARG_BILL_DETAIL";
    private static final String TAG = "HistoryBillActivity";

    /**
     * Values from the last successful reply, sent back unchanged to fetch the following page.
     */
    private String sequence = "";
    private int mPage = 0;

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bill);
        ToolBarUtil.setToolBar(this);
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        // BOTH enables both pull-down refresh and pull-up loading.
        lvBillList.setMode(PullToRefreshBase.Mode.BOTH);
        lvBillList.setOnRefreshListener(mOnRefreshListener2);
        mActualListView = lvBillList.getRefreshableView();
        lvBillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from the parent's adapter, the same one that produced the
                // clicked position.
                ResponseBean.BillDetailInfo billDetailInfo = (ResponseBean.BillDetailInfo) parent.getAdapter().getItem(position);
                Intent intent = new Intent(HistoryBillActivity.this , WithDrawDetailActivity.class);
                intent.putExtra("ARG_BILL_ID" , billDetailInfo.id);
                startActivity(intent);
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    initData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // If the last reply was page 2, this asks for page 3 with the stored sequence.
                    getData(sequence, mPage + 1);
                }
            };

    private void initData() {
        sequence = "";
        mPage = 0;
        getData(sequence, mPage);
    }

    /**
     *
     * @param sequence 唯一标识
     * @param mPage 数据页码,从0开始
     */
    private void getData(String sequence, int mPage) {
        WalletRequest.billList(sequence, mPage, ARG_BILL_DETAIL);
    }

    @Override
    public void onResume(){
        // Reloads from page 0 every time the screen becomes visible, including on return from the
        // detail screen.
        initData();
        super.onResume();
    }

    @Subscriber(tag = ARG_BILL_DETAIL)
    private void billDetail(BaseResponse<ResponseBean.BillDetail> result){
        Log.d(TAG,"resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK){
            // The server's sequence and page are stored, not the ones requested, so the next
            // pull-up continues from what was actually returned.
            sequence = result.data.sequence;
            mPage = result.data.page;
            // Page 0, or a later page the server flags as a forced refresh, replaces the whole
            // list; any other page is appended.
            if (result.data.page == 0){
                updateListView(true,result.data.bill_list);
            } else {
                if (result.data.is_force_refresh){
                    updateListView(true,result.data.bill_list);
                } else {
                    updateListView(false,result.data.bill_list);
                }
            }
        }
        // Runs whatever the result, so the refresh indicator stops even when a request fails.
        lvBillList.setMode(PullToRefreshBase.Mode.BOTH);
        lvBillList.onRefreshComplete();
    }

    /**
     * 设置list列表的数据
     * @param isRefresh
     */
    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.BillDetailInfo> billList) {
        // The adapter is created once; setAdapter is called only on a replace, while appends reuse
        // the attached adapter.
        if (mAdapter == null) {
            mAdapter = new HistoryBillAdapter(this);
        }

        if (isRefresh) {
            mAdapter.setData(billList);
            mActualListView.setAdapter(mAdapter);
        } else {
            mAdapter.addData(billList);
        }
    }
}
