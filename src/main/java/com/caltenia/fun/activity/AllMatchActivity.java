/*
 * Shows the full list of matches as a pull-to-refresh list with a three-way sort bar, pages
 * through it using a server cursor, and ticks the match countdowns once a second. Sort clicks,
 * pulls and every resume go through initData or getData, which call
 * MatchRequest.getCompetitionList with a tag. The EventBus subscriber for that same tag is
 * registered only between onStart and onStop; it stores the returned sequence and page and passes
 * the rows to updateListView. The sort bar exists twice, once as a list header and once as a
 * pinned copy shown after the header scrolls away, and setFilterColor keeps both copies
 * highlighting the same type.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.MyApplyActivity;
import com.caltenia.fun.adapter.CompetitionAdapter;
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
 * 比赛页面（全部比赛）
 */
public class AllMatchActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CompetitionFragment";
    private static final String ARG_GET_COMPETITION_LIST = "ARG_GET_COMPETITION_LIST";

    private LinearLayout llSortComprehensive;
    private TextView tvSortComprehensive;
    private LinearLayout llSortMoney;
    private TextView tvSortMoney;
    private LinearLayout llSortRate;
    private TextView tvSortRate;
    /**
     * Pinned copy of the sort bar from the activity layout; its children reuse the ids of the
     * list-header copy, so onClick handles both copies with one case per id.
     */
    LinearLayout llSpinedHeader;
    private LinearLayout spined_llSortComprehensive;
    private TextView spined_tvSortComprehensive;
    private LinearLayout spined_llSortMoney;
    private TextView spined_tvSortMoney;
    private LinearLayout spined_llSortRate;
    private TextView spined_tvSortRate;
    private LinearLayout llPromptMessage;
    private TextView tvPromptMessage;

    private PullToRefreshListView lvCompetitionList;
    private ListView mActualListView;

    /**
     * Page 0 is the first page; getCompetitionList treats a response for page 0 as a full
     * replacement of the list.
     */
    private static final int ARG_COMPETITION_FIRST_PAGE = 0;
    /**
     * Sort types sent with the request and used by setFilterColor to pick the red tab; only 0, 1
     * and 2 are handled.
     */
    private static final int ARG_SEQUENCE_COMPREHENSIVE = 0;
    private static final int ARG_SEQUENCE_MONEY = 1;
    private static final int ARG_SEQUENCE_RATE = 2;

    private int type = ARG_SEQUENCE_COMPREHENSIVE;

    /**
     * Server cursor: initData resets sequence and mPage, every successful response overwrites
     * them, and a pull-up asks for mPage + 1 with the stored sequence.
     */
    private String sequence = "";
    private int mPage = ARG_COMPETITION_FIRST_PAGE;
    private CompetitionAdapter adapter;
    /**
     * True while the list is being dragged or flung; the countdown tick skips redrawing rows then.
     */
    private boolean mIsScrolled = false;
    /**
     * Cleared in onPause and set in onResume, so the countdown only redraws while the activity is
     * in front.
     */
    private boolean mIsFront = true;
    /**
     * Set by either pull gesture and cleared by sort clicks; while true, getData shows the refresh
     * indicator and the response handler ends it. Resumes leave it unchanged, so after a pull the
     * reload on resume also shows the indicator.
     */
    private boolean mIsSetRefreshing = false;

    /**
     * Not looked up in initView; it must already be assigned before onCreate calls initView, or
     * getLayoutParams fails.
     */
    @Id
    private View paddingView;


    private Handler countDownhandler = new Handler();

    /**
     * Redraws the visible rows once a second and always reposts itself, so the loop keeps running
     * while paused (only skipping the redraw) until onDestroy removes it.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsFront) {
                if (!mIsScrolled &&  null != mActualListView && null != adapter) {
                    adapter.updateView(mActualListView);
                }
            }
            countDownhandler.postDelayed(this, 1000);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_match);
        ToolBarUtil.setToolBar(this);

        // Starts the countdown loop; the matching removeCallbacks is in onDestroy.
        countDownhandler.postDelayed(countDownRunnable, 1000);

        initView();
        setListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means responses that arrive after onStop are not
        // delivered here; onResume then reloads the first page anyway.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownhandler.removeCallbacks(countDownRunnable);
    }

    @Override
    public void onResume() {
        mIsFront = true;
        setFilterColor();
        // Every return to the foreground reloads page 0 for the current sort type, dropping any
        // later pages already loaded.
        initData(type);
        super.onResume();
    }

    @Override
    public void onPause() {
        mIsFront = false;
        super.onPause();
    }

    private void initView(){

        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // Sizes the spacer to the status bar height taken from CommonUtil.
        params.height = CommonUtil.getStatusBarHeight();

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        // First copy of the sort bar, inflated with no parent and given list-row layout params so
        // it can be added as a list header.
        View llScrollHeader = LayoutInflater.from(this).inflate(R.layout.filter_header, null, false);
        llScrollHeader.setLayoutParams(layoutParams);

        llSortComprehensive = (LinearLayout) llScrollHeader.findViewById(R.id.llSortComprehensive);
        tvSortComprehensive = (TextView) llScrollHeader.findViewById(R.id.tvSortComprehensive);

        llSortMoney = (LinearLayout) llScrollHeader.findViewById(R.id.llSortMoney);
        tvSortMoney = (TextView) llScrollHeader.findViewById(R.id.tvSortMoney);

        llSortRate = (LinearLayout) llScrollHeader.findViewById(R.id.llSortRate);
        tvSortRate = (TextView) llScrollHeader.findViewById(R.id.tvSortRate);

        llSpinedHeader = (LinearLayout) findViewById(R.id.llSpinedHeader);
        spined_llSortComprehensive = (LinearLayout) llSpinedHeader.findViewById(R.id.llSortComprehensive);
        spined_tvSortComprehensive = (TextView) llSpinedHeader.findViewById(R.id.tvSortComprehensive);

        spined_llSortMoney = (LinearLayout) llSpinedHeader.findViewById(R.id.llSortMoney);
        spined_tvSortMoney = (TextView) llSpinedHeader.findViewById(R.id.tvSortMoney);

        spined_llSortRate = (LinearLayout) llSpinedHeader.findViewById(R.id.llSortRate);
        spined_tvSortRate = (TextView) llSpinedHeader.findViewById(R.id.tvSortRate);

        llPromptMessage = (LinearLayout) findViewById(R.id.llPromptMessage);
        tvPromptMessage = (TextView) findViewById(R.id.tvPromptMessage);

        lvCompetitionList = (PullToRefreshListView) findViewById(R.id.lvCompetitionList);
        // BOTH enables pull-down to reload the first page and pull-up to load the next one.
        lvCompetitionList.setMode(PullToRefreshBase.Mode.BOTH);
        mActualListView = lvCompetitionList.getRefreshableView();
        mActualListView.addHeaderView(llScrollHeader);
        mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Log.d(TAG, "onScrollStateChanged" + scrollState);
                if(scrollState == SCROLL_STATE_IDLE ){
                    mIsScrolled = false;
                }else{
                    mIsScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first list position has scrolled past the top, the inline bar is out of
                // view and the pinned copy is shown; at position 0 it is hidden so only one bar is
                // visible.
                if( firstVisibleItem >= 1) {
                    llSpinedHeader.setVisibility(View.VISIBLE);
                }else{
                    llSpinedHeader.setVisibility(View.GONE);
                }
            }
        });
        lvCompetitionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullDownToRefresh call initData" );
                mIsSetRefreshing = true;
                initData(type);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsSetRefreshing = true;
                // Requests the page after the last one received, with the sequence the server
                // returned; if the last request failed these values are unchanged, so the same
                // page is asked for again.
                getData(sequence, mPage + 1, type);
            }
        });
    }

    private void initData(int type) {
        Log.d(TAG, "initData");
            // Resets the cursor so the request starts from the first page with an empty sequence.
            sequence = "";
            mPage = ARG_COMPETITION_FIRST_PAGE;
            getData(sequence, mPage, type);


        setFilterColor();
    }

    /**
     * Only sends the request; the list changes later, when the response reaches
     * getCompetitionList.
     */
    private void getData(String sequence, int page, int type) {
            MatchRequest.getCompetitionList(sequence, page, type, ARG_GET_COMPETITION_LIST);
            // The indicator is shown only for pull-triggered loads, so sort changes load without
            // it.
            if(mIsSetRefreshing){
                lvCompetitionList.setRefreshing(true);
            }
    }

    private void setListener() {
        llSortComprehensive.setOnClickListener(this);
        llSortMoney.setOnClickListener(this);
        llSortRate.setOnClickListener(this);
        spined_llSortComprehensive.setOnClickListener(this);
        spined_llSortMoney.setOnClickListener(this);
        spined_llSortRate.setOnClickListener(this);
        llPromptMessage.setOnClickListener(this);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the list's own adapter rather than the adapter field, so positions account
                // for the header row; the header yields an item that is not a CompetitionInfo and
                // is ignored.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ResponseBean.CompetitionInfo) {
                    ResponseBean.CompetitionInfo info = (ResponseBean.CompetitionInfo) item;
                    Intent intent;
                    // A started match the user has applied to opens AnswerActivity with match id,
                    // title, question count and type; a started match without an application, and
                    // any match not yet started, open MatchDetailActivity with just the id.
                    if(CommonUtil.isMatchStarted(info.startTimestamp)){
                        if(info.is_applyed){
                            intent = new Intent(AllMatchActivity.this, AnswerActivity.class);
                            intent.putExtra("ARG_MATCH_ID", info.summary.match_id);
                            intent.putExtra("ARG_TITLE", info.summary.title);
                            intent.putExtra("ARG_QUESTION_NUM", info.summary.question_num);
                            intent.putExtra("ARG_MATCH_TYPE", info.summary.type);
                        }else {
                            intent = new Intent(AllMatchActivity.this, MatchDetailActivity.class);
                            intent.putExtra("ARG_MATCH_ID", info.summary.match_id);
                        }
                    }else{
                        intent = new Intent(AllMatchActivity.this, MatchDetailActivity.class);
                        intent.putExtra("ARG_MATCH_ID", info.summary.match_id);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Colors the selected tab red and the other two black in both the inline and pinned bars; a
     * type outside 0 to 2 leaves the colors unchanged.
     */
    public void setFilterColor() {
        if (type == ARG_SEQUENCE_COMPREHENSIVE) {
            tvSortComprehensive.setTextColor(getResources().getColor(R.color.app_primary_color_red));
            tvSortMoney.setTextColor(getResources().getColor(R.color.app_font_black_1));
            tvSortRate.setTextColor(getResources().getColor(R.color.app_font_black_1));
            spined_tvSortComprehensive.setTextColor(getResources().getColor(R.color.app_primary_color_red));
            spined_tvSortMoney.setTextColor(getResources().getColor(R.color.app_font_black_1));
            spined_tvSortRate.setTextColor(getResources().getColor(R.color.app_font_black_1));
        } else if (ARG_SEQUENCE_MONEY == type) {
            tvSortComprehensive.setTextColor(getResources().getColor(R.color.app_font_black_1));
            tvSortMoney.setTextColor(getResources().getColor(R.color.app_primary_color_red));
            tvSortRate.setTextColor(getResources().getColor(R.color.app_font_black_1));
            spined_tvSortComprehensive.setTextColor(getResources().getColor(R.color.app_font_black_1));
            spined_tvSortMoney.setTextColor(getResources().getColor(R.color.app_primary_color_red));
            spined_tvSortRate.setTextColor(getResources().getColor(R.color.app_font_black_1));
        } else if (ARG_SEQUENCE_RATE == type) {
            tvSortComprehensive.setTextColor(getResources().getColor(R.color.app_font_black_1));
            tvSortMoney.setTextColor(getResources().getColor(R.color.app_font_black_1));
            tvSortRate.setTextColor(getResources().getColor(R.color.app_primary_color_red));
            spined_tvSortComprehensive.setTextColor(getResources().getColor(R.color.app_font_black_1));
            spined_tvSortMoney.setTextColor(getResources().getColor(R.color.app_font_black_1));
            spined_tvSortRate.setTextColor(getResources().getColor(R.color.app_primary_color_red));
        }
    }

    @Override
    public void onClick(View view) {
        // The inline and pinned bars share ids, so each case serves both copies of a tab.
        switch (view.getId()) {
            case R.id.llSortComprehensive:
                type = ARG_SEQUENCE_COMPREHENSIVE;
                // Clearing the flag makes a sort change load without the pull indicator.
                mIsSetRefreshing = false;
                initData(type);
                break;
            case R.id.llSortMoney:
                type = ARG_SEQUENCE_MONEY;
                mIsSetRefreshing = false;
                initData(type);
                break;
            case R.id.llSortRate:
                type = ARG_SEQUENCE_RATE;
                mIsSetRefreshing = false;
                initData(type);
                break;

            case R.id.llPromptMessage:
                Intent intentPromptMessage = new Intent(this, MyApplyActivity.class);
                startActivity(intentPromptMessage);
                break;
            default:
                break;


        }
    }


    @Subscriber(tag = ARG_GET_COMPETITION_LIST)
    private void getCompetitionList(BaseResponse<ResponseBean.CompetitionList> event) {
        Log.d(TAG, "resultCode = " + event.result_code);

        // On failure the cursor and list are kept; only the refresh indicator below is ended.
        if(event.result_code == ResponseCode.RESULT_OK){
            sequence = event.data.sequence;
            mPage = event.data.page;
            Long timestamp = System.currentTimeMillis();
            for(ResponseBean.CompetitionInfo competitionInfo : event.data.match_list){
                // Turns the relative countdown into an absolute start time, treating all three
                // values as milliseconds. For example, now 1,000,000, network_delay 200 and
                // count_down 60,000 give 1,059,800, so subtracting network_delay moves the start
                // earlier by that amount. CommonUtil.isMatchStarted checks this value when a row
                // is tapped.
                competitionInfo.startTimestamp = timestamp - event.data.network_delay + competitionInfo.summary.count_down;
            }
            // Page 0, or any page the server marks is_force_refresh, replaces the list; other
            // pages are appended.
            if(event.data.page == ARG_COMPETITION_FIRST_PAGE){
                updateListView(true, event.data.match_list);
            }else{
                if(event.data.is_force_refresh){
                    updateListView(true, event.data.match_list);
                }else {
                    updateListView(false, event.data.match_list);
                }
            }

        }

        // Ends the indicator only when a pull started it, matching the setRefreshing call in
        // getData.
        if(mIsSetRefreshing) {
            lvCompetitionList.onRefreshComplete();
        }
    }

    /**
     * Creates the adapter once and reuses it for every response.
     */
    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.CompetitionInfo> competitionInfoList){
        if(adapter == null){
            adapter = new CompetitionAdapter(this);
        }
        if(isRefresh){
            // A refresh replaces the data and re-attaches the adapter so the list rebuilds; the
            // append branch never calls setAdapter and relies on an earlier refresh having
            // attached it.
            adapter.setData(competitionInfoList);
            mActualListView.setAdapter(adapter);
        }else {
            adapter.addData(competitionInfoList);
        }
    }
}
