/*
 * Lists the user's red packets in a pull-to-refresh list with paging, and opens the detail screen
 * for packets already opened. Each resume and each pull-down sends a request tagged ARG_RED_PACKET
 * with an empty sequence and page 0. A pull-up sends the stored sequence with the next page
 * number. getOwnAward receives the reply over EventBus, keeps the server's sequence and page as
 * the cursor for the next pull-up, and either replaces or appends the adapter data. The refresh
 * indicator is stopped after every reply, whether or not it succeeded.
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
import com.caltenia.fun.activity.RedPacketDetailActivity;
import com.caltenia.fun.adapter.RedPacketAdapter;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的->我的未拆开红包
 */
public class MyRedPacketActivity extends BaseActivity {

    private static final String TAG = "MyRedPacketActivity";
    private static final String ARG_RED_PACKET = "ARG_RED_PACKET";
    @Id
    private PullToRefreshListView lvRedPacket;
    @Id
    private View paddingView;
    private RedPacketAdapter adapter;

    /**
     * Paging cursor taken from the last successful reply. It is reset to empty together with mPage
     * to start over.
     */
    private String sequence = "";
    /**
     * Index of the last loaded page as reported by the server. Pull-up asks for mPage + 1.
     */
    private int mPage = 0;
    /**
     * The inner ListView. The adapter is attached to it directly rather than to the
     * pull-to-refresh wrapper.
     */
    private ListView mActualListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_packet);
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
        initData();
        super.onResume();
    }

    /**
     * Resetting both fields before the request makes the next reply a page-0 reply, which replaces
     * the whole list.
     */
    private void initData() {
        //红包列表
        sequence = "";
        mPage = 0;
        getData(sequence, mPage);
    }

    private void getData(String sequence, int page) {
        UserRequest.getOwnAward(sequence, page, ARG_RED_PACKET);
    }

    private void initView() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        lvRedPacket.setMode(PullToRefreshBase.Mode.BOTH);
        lvRedPacket.setOnRefreshListener(mOnRefreshListener2);
        mActualListView = lvRedPacket.getRefreshableView();
        lvRedPacket.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only packets with is_opened set react to a click, opening the detail screen with
                // the award id. Unopened packets do nothing here.
                ResponseBean.GetOwnAwardInfo itemInfo = (ResponseBean.GetOwnAwardInfo) adapterView.getAdapter().getItem(position);
                //判断是否拆开过红包，拆开过就进入详情界面
                if (itemInfo.is_opened) {
                    Intent intent = new Intent(MyRedPacketActivity.this, RedPacketDetailActivity.class);
                    intent.putExtra("ARG_MATCH_ID", itemInfo.id);
                    intent.putExtra("ARG_IS_OPENED_PACKET", RedPacketDetailActivity.ARG_OPENED_PACKET);
                    startActivity(intent);
                }
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            initData();
        }

        // Keeps the current sequence and asks for the following page. For example, after page 2
        // has loaded it requests page 3.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            //请求下一页
            getData(sequence, mPage + 1);
        }
    };

    @Subscriber(tag = ARG_RED_PACKET)
    private void getOwnAward(BaseResponse<ResponseBean.GetOwnAward> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            sequence = result.data.sequence;
            mPage = result.data.page;
            // Page 0 always replaces the list. A later page replaces it only when the server sets
            // is_force_refresh; otherwise it is appended.
            if (result.data.page == 0) {
                updateListView(true, result.data.award_list);
            } else {
                if (result.data.is_force_refresh) {
                    updateListView(true, result.data.award_list);
                } else {
                    updateListView(false, result.data.award_list);
                }
            }
        }
        // The mode is restored and the indicator stopped even on failure, so the list does not
        // stay in the refreshing state.
        lvRedPacket.setMode(PullToRefreshBase.Mode.BOTH);
        lvRedPacket.onRefreshComplete();
    }


    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.GetOwnAwardInfo> ownAwardInfos) {
        // The adapter is created on the first reply and reused after that. Only a replacing update
        // attaches it to the list.
        if (null == adapter) {
            adapter = new RedPacketAdapter(this);
        }
        if (isRefresh) {
            adapter.setData(ownAwardInfos);
            mActualListView.setAdapter(adapter);
        } else {
            adapter.addData(ownAwardInfos);
        }
    }
}
