/*
 * Shows a paged ranking list for one match with pull to refresh in both directions. onResume and
 * pull-down reset the cursor and request page 0. Pull-up requests the next page with the last
 * sequence. The EventBus subscriber stores the sequence and page the server returns, then replaces
 * the list for page 0 or a forced refresh and appends otherwise. The refresh indicator is closed
 * on every response, successful or not.
 */
package com.caltenia.fun.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltenia.fun.R;
import com.caltenia.fun.adapter.AwardRecordListAdapter;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 比赛排名列表页面
 */
public class MatchRankingActivity extends BaseActivity {

    private AwardRecordListAdapter  adapter;
    private ListView mActualListView;
    /**
     * Paging cursor: both values are copied from each successful response and sent back on the
     * next pull-up.
     */
    private String sequence = "";
    private int mPage = 0;

    @Extra(name = ARG_MATCH_ID)
    private Long matchId;

    @Id
    private PullToRefreshListView lvMatchRanking;
    @Id
    private View paddingView;

    private static final String TAG = "MatchRankingActivity";
    private static final String ARG_MATCH_RANKING = "ARG_MATCH_RANKING";
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            initData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Example: after page 2 has loaded, mPage is 2, so pull-up requests page 3 with the
            // stored sequence.
            getData(sequence, mPage + 1);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_ranking);
        ToolBarUtil.setToolBar(this);
        initView();
    }
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(MatchRankingActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(MatchRankingActivity.this);
    }

    @Override
    protected void onResume() {
        // Each resume starts again from the first page.
        initData();
        super.onResume();
    }

    private void initData() {
        sequence = "";
        // Clearing sequence and page makes the server treat this as a fresh first-page load.
        mPage = 0;
        getData(sequence, mPage);
    }

    private void getData(String sequence, int page) {

        MatchRequest.getAwardRecordList(matchId, sequence, page, ARG_MATCH_RANKING);
    }

    private void initView() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
                params.height = CommonUtil.getStatusBarHeight();


        // BOTH enables the pull-down refresh and the pull-up next-page gestures.
        lvMatchRanking.setMode(PullToRefreshBase.Mode.BOTH);
        lvMatchRanking.setOnRefreshListener(mOnRefreshListener2);
        mActualListView = lvMatchRanking.getRefreshableView();
    }

    @Subscriber(tag = ARG_MATCH_RANKING)
    private void getAwardRecordList(BaseResponse<ResponseBean.GetAwardRecordList> result) {
        Log.d(TAG, "resultCode = " + result.result_code);

        // A failed response keeps the previous cursor and list unchanged.
        if(result.result_code==ResponseCode.RESULT_OK){
            sequence = result.data.sequence;
            mPage = result.data.page;
            // Page 0 or is_force_refresh replaces the list; any other page is appended.
            if (result.data.page == 0) {
                updateListView(true, result.data.award_record_list);
            } else {
                if (result.data.is_force_refresh) {
                    updateListView(true, result.data.award_record_list);
                } else {
                    updateListView(false, result.data.award_record_list);
                }
            }
        }
        // Runs on every response, so the spinner stops even when the request failed.
        lvMatchRanking.setMode(PullToRefreshBase.Mode.BOTH);
        lvMatchRanking.onRefreshComplete();
    }

    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.GetAwardRecordListInfo> awardRecordLists) {

        // The adapter is created once and reused. A refresh resets its data and attaches it again;
        // an append only adds rows.
        if (adapter == null) {
            adapter = new AwardRecordListAdapter(this);
        }
        if (isRefresh) {
            adapter.setData(awardRecordLists);
            mActualListView.setAdapter(adapter);

        } else {

            adapter.addData(awardRecordLists);
        }
    }
}
