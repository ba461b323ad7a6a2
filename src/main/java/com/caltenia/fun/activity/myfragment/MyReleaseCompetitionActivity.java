/*
 * Lists the matches the user has published, with pull-to-refresh paging and a countdown that
 * redraws the visible rows once per second. Requests tagged ARG_MY_PUBLISH go out on resume,
 * pull-down and pull-up. getOwnPublish receives them over EventBus, turns each match's relative
 * count_down into an absolute startTimestamp, stores the paging cursor, and replaces or appends
 * the adapter data. A Handler runnable, started in onCreate and removed in onDestroy, asks the
 * adapter to update its visible views each second and skips ticks while the list is scrolling.
 * Item clicks use startTimestamp to choose between the answer screen and the match detail screen.
 */
package com.caltenia.fun.activity.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AnswerActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.adapter.MyReleaseMatchAdapter;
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
 * 我的->我发布的活动
 */
public class MyReleaseCompetitionActivity extends BaseActivity {

    private static final String TAG = "MyReleaseActivity";
    private static final String ARG_MY_PUBLISH = "ARG_MY_PUBLISH";
    @Id
    private PullToRefreshListView lvMyRelease;
    @Id
    private View paddingView;
    private MyReleaseMatchAdapter adapter;
    private String sequence = "";
    private int mPage = 0;
    private ListView mActualListView;
    /**
     * True while the list is being touched or flung. The scroll listener sets it and the countdown
     * tick reads it.
     */
    private boolean mIsScrolled = false;

    @Override
    public void onStart() {
        super.onStart();
        //注册成为订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //注销
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release_competition);
        ToolBarUtil.setToolBar(this);

        // The first tick fires one second after creation, and the runnable then reschedules
        // itself. Its null checks cover the time before the list and adapter exist.
        countDownhandler.postDelayed(countDownRunnable, 1000);
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        lvMyRelease.setMode(PullToRefreshBase.Mode.BOTH);
        lvMyRelease.setOnRefreshListener(mOnRefreshListener2);
        mActualListView = lvMyRelease.getRefreshableView();
        mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Log.d(TAG, "onScrollStateChanged " + scrollState);
                // Only SCROLL_STATE_IDLE counts as not scrolling. Fling and touch scroll both
                // count as scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mIsScrolled = false;
                } else {
                    mIsScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        lvMyRelease.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ResponseBean.OwnApplyMatchInfo itemInfo = (ResponseBean.OwnApplyMatchInfo) adapterView.getAdapter().getItem(position);
                Intent intent;
                // A started match whose is_wait_start is 1 opens the answer screen with its id,
                // title, question count and type. Every other case opens match details marked with
                // ARG_IS_MY_RELEASE 1.
                if (CommonUtil.isMatchStarted(itemInfo.startTimestamp)) {
                    if (1 == itemInfo.is_wait_start) {
                        intent = new Intent(MyReleaseCompetitionActivity.this, AnswerActivity.class);
                        intent.putExtra("ARG_MATCH_ID", itemInfo.summary.match_id);
                        intent.putExtra("ARG_TITLE", itemInfo.summary.title);
                        intent.putExtra("ARG_QUESTION_NUM", itemInfo.summary.question_num);
                        intent.putExtra("ARG_MATCH_TYPE", itemInfo.summary.type);
                    } else {
                        intent = new Intent(MyReleaseCompetitionActivity.this, MatchDetailActivity.class);
                        intent.putExtra("ARG_MATCH_ID", itemInfo.summary.match_id);
                        intent.putExtra("ARG_IS_MY_RELEASE", 1);

                    }
                } else {
                    intent = new Intent(MyReleaseCompetitionActivity.this, MatchDetailActivity.class);
                    intent.putExtra("ARG_MATCH_ID", itemInfo.summary.match_id);
                    intent.putExtra("ARG_IS_MY_RELEASE", 1);

                }
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        initData();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //停止倒计时刷新
        countDownhandler.removeCallbacks(countDownRunnable);
        // Removing the callback first ends the self-rescheduling loop, which would otherwise keep
        // posting ticks that hold this activity.
        super.onDestroy();
    }

    private void initData() {
        // Clearing the cursor makes the next reply page 0, which replaces the list.
        sequence = "";
        mPage = 0;
        getData(sequence, mPage);
    }

    private void getData(String sequence, int page) {
        UserRequest.getOwnPublish(sequence, page, ARG_MY_PUBLISH);
    }

    @Subscriber(tag = ARG_MY_PUBLISH)
    private void getOwnPublish(BaseResponse<ResponseBean.GetOwnPublish> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            sequence = result.data.sequence;
            mPage = result.data.page;

            // One timestamp is taken for the whole batch. Each startTimestamp is that moment plus
            // the match's count_down; for example, a clock of 1000000 and a count_down of 60000
            // give 1060000.
            Long timestamp = System.currentTimeMillis();
            for (ResponseBean.OwnApplyMatchInfo itemInfo : result.data.match_list) {
                itemInfo.startTimestamp = timestamp + itemInfo.summary.count_down;
            }
            // Page 0, or any page with is_force_refresh set by the server, replaces the list. Any
            // other page is appended.
            if (result.data.page == 0) {
                updateListView(true, result.data.match_list);
            } else {
                if (result.data.is_force_refresh) {
                    updateListView(true, result.data.match_list);
                } else {
                    updateListView(false, result.data.match_list);
                }
            }
        }
        // Runs whether or not the reply succeeded, so the refresh indicator always stops.
        lvMyRelease.setMode(PullToRefreshBase.Mode.BOTH);
        lvMyRelease.onRefreshComplete();
    }

    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.OwnApplyMatchInfo> matchInfo) {
        // Created once, on the first reply. The adapter is set on the list only on a replacing
        // update.
        if (null == adapter) {
            adapter = new MyReleaseMatchAdapter(this);
        }
        if (isRefresh) {
            adapter.setData(matchInfo);
            mActualListView.setAdapter(adapter);
        } else {
            adapter.addData(matchInfo);
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            initData();
        }

        // Sends the stored sequence with the next page, for example page 1 after the first page-0
        // reply.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            //请求下一页
            getData(sequence, mPage + 1);
        }
    };

    private Handler countDownhandler = new Handler();
    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            // No redraw happens while the list is scrolling. The adapter and list may still be
            // null before the first reply.
            if (!mIsScrolled && mActualListView != null && adapter != null) {
                adapter.updateView(mActualListView);
            }
            // Rescheduled on every tick regardless of the checks above, so the loop runs each
            // second until onDestroy removes it, including while the activity is stopped.
            countDownhandler.postDelayed(this, 1000);
        }
    };
}
