/*
 * Shows a pull-to-refresh list of the applicants for the match passed as ARG_MATCH_ID, and opens a
 * user's personal home page when a row is tapped. Each load goes through MatchRequest.getApplyList
 * with a sequence string and a page number. The reply comes back by EventBus under ARG_APPLY_LIST,
 * and the sequence and page it carries are stored for the next pull-up. Pull-down and every
 * onResume start again from page 0 with an empty sequence, while pull-up asks for the stored page
 * plus one.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.PersonalHomePageActivity;
import com.caltenia.fun.adapter.ApplyListAdapter;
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
 * 报名列表界面
 */
public class ApplyListActivity extends BaseActivity {

    /**
     * 赛事ID
     */
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";
    /**
     * EventBus tag for list replies, handled by getApplyList.
     */
    private static final String ARG_APPLY_LIST = "ARG_APPLY_LIST";
    private static final String TAG = "ApplyListActivity";

    /**
     * 报名列表
     */
    @Id
    private PullToRefreshListView lvApplyList;
    /**
     * 状态栏占位
     */
    @Id
    private View paddingView;
    /**
     * 赛事ID
     */
    @Extra(name = ARG_MATCH_ID)
    private Long matchId;

    /**
     * Paging cursor: both values are overwritten from each successful reply and reset on refresh.
     */
    private String sequence = "";
    private int page = 0;
    private ApplyListAdapter adapter;

    @Override
    protected void onStart() {
        // Registers before super.onStart so the subscriber is in place before onResume sends the
        // first request.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_list);
        ToolBarUtil.setToolBar(this);
        init();
    }

    @Override
    protected void onResume() {
        // Every resume reloads the list from page 0 with an empty sequence, as the first load does.
        sequence = "";
        page = 0;
        getData(sequence, page);
        super.onResume();
    }

    /**
     * 获取数据
     */
    private void getData(String sequence, int page) {
        MatchRequest.getApplyList(sequence, page, matchId, ARG_APPLY_LIST);
    }

    /**
     * 初始化方法
     */
    private void init() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        // BOTH enables pull-down refresh and pull-up loading of further pages.
        lvApplyList.setMode(PullToRefreshBase.Mode.BOTH);
        lvApplyList.setOnRefreshListener(mOnRefreshListener2);
        lvApplyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is shifted down by one before the adapter lookup, so position
                // 1 maps to adapter item 0.
                ResponseBean.ApplyListInfo info = (ResponseBean.ApplyListInfo) adapter.getItem(i - 1);
                Intent intent = new Intent(ApplyListActivity.this, PersonalHomePageActivity.class);
                // The tapped applicant's uid is passed under the "ARG_USER_ID" key.
                intent.putExtra("ARG_USER_ID", info.uid);
                startActivity(intent);
            }
        });
    }

    /**
     * 刷新
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            sequence = "";
            page = 0;
            getData(sequence, page);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The stored page is not advanced here; it changes only when a reply arrives, so a
            // failed load leaves the next pull-up asking for the same page.
            getData(sequence, page + 1);
        }
    };

    @Subscriber(tag = ARG_APPLY_LIST)
    private void getApplyList(BaseResponse<ResponseBean.ApplyList> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (ResponseCode.RESULT_OK == result.result_code) {
            // The server's sequence and page replace the local cursor, so the next pull-up
            // continues from the page the server actually returned.
            sequence = result.data.sequence;
            page = result.data.page;
            // Page 0 or a forced refresh replaces the list; any other page is appended, e.g. a
            // reply for page 2 without is_force_refresh adds its rows below page 1.
            if (result.data.page == 0) {
                updateListView(true, result.data.apply_list);
            } else {
                if (result.data.is_force_refresh) {
                    updateListView(true, result.data.apply_list);
                } else {
                    updateListView(false, result.data.apply_list);
                }
            }
            lvApplyList.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // Whatever the result code, the refresh indicator is completed.
        lvApplyList.onRefreshComplete();
    }


    /**
     * 更新列表
     */
    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.ApplyListInfo> applyListInfos) {
        // The adapter is created on the first reply and reused afterwards, so appended pages keep
        // the rows already loaded.
        if (null == adapter) {
            adapter = new ApplyListAdapter(this);
        }
        if (isRefresh) {
            adapter.setData(applyListInfos);
            // On refresh the adapter is set on the list again after its data is replaced; on
            // append only addData is called.
            lvApplyList.setAdapter(adapter);
        } else {
            adapter.addData(applyListInfos);
        }
    }

}
