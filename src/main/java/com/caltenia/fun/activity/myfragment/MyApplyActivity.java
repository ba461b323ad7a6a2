/*
 * Lists the matches the user has applied for, split into a not-started tab (type 0) and a started
 * tab (type 1), in a paged pull-to-refresh list. Opening the screen, switching tabs or pulling
 * down reloads page 0 for the current type, and pulling up asks for the next page with the
 * sequence from the last reply; replies arrive through EventBus under one tag. Each reply turns
 * every item's server countdown into a local start timestamp, and a runnable on a main-thread
 * Handler asks the adapter each second to redraw the visible rows unless the list is scrolling.
 * Tapping a row opens the answer screen or the match details, chosen by start time and a wait
 * flag.
 */
package com.caltenia.fun.activity.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AnswerActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.adapter.MyApplyMatchAdapter;
import com.caltenia.fun.annotation.AnnotationUtil;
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

public class MyApplyActivity extends BaseActivity implements View.OnClickListener {

    @Id
    private View paddingView;
    @Id
    private ImageView ivReturn;
    @Id
    private TextView tv_match_not_begin,tv_match_begin;
    @Id
    private PullToRefreshListView lvApply;
    private ListView mActualListView;
    private MyApplyMatchAdapter adapter;
    /**
     * True while the list is being dragged or flung; the one-second redraw is skipped then.
     */
    private boolean mIsScrolled = false;
    /**
     * Page number and sequence from the last successful reply, reused for pull-up loading.
     */
    private int mPage;
    private String sequence;
    /**
     * The tab being shown; read by initData calls, pull-up loading and setData.
     */
    private int type;
    private static final String TAG = "MyApplyActivity";
    private static final String ARG_APPLY_MATCH = "ARG_APPLY_MATCH";

    private Handler countDownhandler = new Handler();

    /**
     * Reschedules itself every second until onDestroy removes it, and keeps rescheduling even on
     * ticks it skips. The null checks cover ticks that come before the first reply has created the
     * adapter.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if ( !mIsScrolled && mActualListView != null && adapter != null) {
                adapter.updateView(mActualListView);
            }
            countDownhandler.postDelayed(this,1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply);
        // Binds the @Id fields here, before initView reads them.
        AnnotationUtil.initAnnotation(this);
        ToolBarUtil.addSwipeBack(this);
        countDownhandler.postDelayed(countDownRunnable,1000);
        initView();
    }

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
    protected void onDestroy() {
        // Removing the pending callback ends the loop; otherwise it would keep posting after the
        // activity is destroyed.
        countDownhandler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

    private void initData(int type) {
        sequence = "";
        mPage = 0;
        getData(sequence,mPage,type);
    }

    /**
     * 0-未开始，1-已开始
     * @param sequence
     * @param mPage
     * @param type
     */
    private void getData(String sequence,int mPage,int type){
        UserRequest.getOwnApply(sequence,mPage,type,ARG_APPLY_MATCH);
    }

    private void initView(){
        ViewGroup.LayoutParams layoutParams = paddingView.getLayoutParams();
        layoutParams.height = CommonUtil.getStatusBarHeight();
        ivReturn.setOnClickListener(this);
        tv_match_not_begin.setOnClickListener(this);
        tv_match_begin.setOnClickListener(this);

        lvApply.setMode(PullToRefreshBase.Mode.BOTH);
        lvApply.setOnRefreshListener(mOnRefreshListener2);
        mActualListView = lvApply.getRefreshableView();
        mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Log.d(TAG,"onScrollStateChanged " + i);
                // Only the idle state resumes redraws; both touch scrolling and flinging pause
                // them.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mIsScrolled = false;
                } else {
                    mIsScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row's data is read from the adapter that produced the position.
                ResponseBean.OwnApplyMatchInfo ownApplyMatchInfo = (ResponseBean.OwnApplyMatchInfo) adapterView.getAdapter().getItem(i);
                Intent intent;
                // 比赛已经开始
                if (CommonUtil.isMatchStarted(ownApplyMatchInfo.startTimestamp)) {
                    // 等待进入答题页面
                    if (1 == ownApplyMatchInfo.is_wait_start) {
                        // The answer screen receives the match id, title, question count and match
                        // type from the row's summary.
                        intent = new Intent(MyApplyActivity.this, AnswerActivity.class);
                        intent.putExtra("ARG_MATCH_ID", ownApplyMatchInfo.summary.match_id);
                        intent.putExtra("ARG_TITLE",ownApplyMatchInfo.summary.title);
                        intent.putExtra("ARG_QUESTION_NUM",ownApplyMatchInfo.summary.question_num);
                        intent.putExtra("ARG_MATCH_TYPE",ownApplyMatchInfo.summary.type);
                        // 进入比赛详情页面
                    } else {
                        intent = new Intent(MyApplyActivity.this, MatchDetailActivity.class);
                        intent.putExtra("ARG_MATCH_ID", ownApplyMatchInfo.summary.match_id);
                    }
                    // 比赛未开始，进入比赛详情页面
                } else {
                    intent = new Intent(MyApplyActivity.this, MatchDetailActivity.class);
                    intent.putExtra("ARG_MATCH_ID", ownApplyMatchInfo.summary.match_id);
                }
                startActivity(intent);
            }
        });
        // The screen opens on the not-started tab and loads its first page at once.
        type = 0;
        initData(type);
    }

    @Subscriber(tag = ARG_APPLY_MATCH)
    private void getOwnApply(BaseResponse<ResponseBean.GetOwnApply> result){
        Log.d(TAG,"resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // Stores the server's sequence and page, not the ones requested, so the next pull-up
            // continues from the reply.
            sequence = result.data.sequence;
            mPage = result.data.page;

            // One clock reading is shared by every item in the reply, so all start times use the
            // same base. With now 1,000,000, network_delay 200 and count_down 30,000, the start
            // timestamp is 1,000,000 − 200 + 30,000 = 1,029,800.
            Long timestamp = System.currentTimeMillis();
            for (ResponseBean.OwnApplyMatchInfo ownApplyMatchInfo : result.data.match_list) {
                ownApplyMatchInfo.startTimestamp = timestamp - result.data.network_delay + ownApplyMatchInfo.summary.count_down;
            }
            // Page 0, or a later page the server flags as a forced refresh, replaces the list; any
            // other page is appended.
            if (result.data.page == 0){
                updateListView(true,result.data.match_list);
            } else {
                if (result.data.is_force_refresh){
                    updateListView(true,result.data.match_list);
                } else {
                    updateListView(false,result.data.match_list);
                }
            }
        }
        // Runs whatever the result, so the refresh indicator stops even when the request fails.
        lvApply.setMode(PullToRefreshBase.Mode.BOTH);
        lvApply.onRefreshComplete();
    }

    /**
     * 设置list列表的数据
     * @param isRefresh
     * @param ownApplyMatchInfo
     */
    private void updateListView(boolean isRefresh,ArrayList<ResponseBean.OwnApplyMatchInfo> ownApplyMatchInfo){
        // The adapter is created once; setAdapter is called only on a replace, while appended
        // pages reuse the type passed to the last setData.
        if (adapter == null){
            adapter = new MyApplyMatchAdapter(this);
        }
        if (isRefresh){
            adapter.setData(ownApplyMatchInfo,type);
            mActualListView.setAdapter(adapter);
        } else {
            adapter.addData(ownApplyMatchInfo);
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    initData(type);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-up uses the current tab's type with the stored sequence and the next
                    // page number.
                    getData(sequence, mPage + 1,type);
                }
            };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivReturn:
                finish();
                break;
            case R.id.tv_match_not_begin:
                // type is set before the reload so the reply's setData and later pull-ups use the
                // new tab. The chosen tab then gets the highlighted background at 14sp and the
                // other tab a plain look at 12sp.
                type = 0;
                initData(type);
                tv_match_not_begin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_color_fb5d5d_radius_13));
                tv_match_not_begin.setTextColor(getResources().getColor(R.color.color_FEFEFE));
                tv_match_not_begin.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                tv_match_begin.setBackgroundDrawable(null);
                tv_match_begin.setTextColor(getResources().getColor(R.color.color_666666));
                tv_match_begin.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                break;
            case R.id.tv_match_begin:
                // Same as the other tab with the roles swapped: type 1 is loaded and this tab is
                // highlighted.
                type = 1;
                initData(type);
                tv_match_begin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_color_fb5d5d_radius_13));
                tv_match_begin.setTextColor(getResources().getColor(R.color.color_FEFEFE));
                tv_match_begin.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                tv_match_not_begin.setBackgroundDrawable(null);
                tv_match_not_begin.setTextColor(getResources().getColor(R.color.color_666666));
                tv_match_not_begin.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                break;
        }
    }
}
