/*
 * Shows a paged, pull-to-refresh list of matches with three sort orders, a sticky copy of the sort
 * bar, and a banner for a match that is about to start. onResume, sort clicks and pull-down all go
 * through initData, which resets paging and asks MatchRequest for both the list and a soon-start
 * check. The answers arrive as EventBus events under the two tag constants and reach the
 * @Subscriber methods only between onStart and onStop. The list handler stores the server's
 * sequence and page for the next pull-up, then replaces or appends adapter rows. Two handlers run
 * timers: one redraws row countdowns every second, the other waits for the soon-start deadline and
 * then opens that match's detail screen.
 */
package com.caltenia.fun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AnswerActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.SpecialMatchActivity;
import com.caltenia.fun.activity.myfragment.MyApplyActivity;
import com.caltenia.fun.adapter.CompetitionAdapter;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The fragment is its own click listener for both sort bars, the two special-match entries and the
 * prompt banner.
 */
public class CompetitionFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "CompetitionFragment";

    private static final String ARG_CHECK_SOON_START = "ARG_CHECK_SOON_START";
    private static final String ARG_GET_COMPETITION_LIST = "ARG_GET_COMPETITION_LIST";

    // 排序标识
    private static final int ARG_SEQUENCE_COMPREHENSIVE = 0;
    /**
     * Sort type values. They are sent to the server as the list type, and setFilterColor uses them
     * to pick which label is red.
     */
    private static final int ARG_SEQUENCE_MONEY = 1;
    private static final int ARG_SEQUENCE_RATE = 2;

    /**
     * The pull-to-refresh wrapper; the rows, headers and listeners live on the ListView it wraps,
     * held in mActualListView.
     */
    private PullToRefreshListView lvCompetitionList;
    private LinearLayout llInviteCompetition;
    private LinearLayout llReadCompetition;

    /**
     * Copy of the sort bar in the fragment layout, shown over the list only after the in-list
     * headers have scrolled away.
     */
    LinearLayout llSpinedHeader;

    private LinearLayout llSortComprehensive;
    private LinearLayout llSortMoney;
    private LinearLayout llSortRate;
    private TextView tvSortComprehensive;
    private TextView tvSortMoney;
    private TextView tvSortRate;

    /**
     * These mirror the sort views of the in-list header. Both sets get the same listener and
     * colours, so either bar behaves the same.
     */
    private LinearLayout spined_llSortComprehensive;
    private LinearLayout spined_llSortMoney;
    private LinearLayout spined_llSortRate;
    private TextView spined_tvSortComprehensive;
    private TextView spined_tvSortMoney;
    private TextView spined_tvSortRate;

    private LinearLayout llPromptMessage;
    private TextView tvPromptMessage;

    // 排序类型：综合、奖金、正确率
    private int type = ARG_SEQUENCE_COMPREHENSIVE;

    // 排序值
    private String sequence = "";

    // 当前页数
    private int mPage = 0;

    /**
     * A list response with this page number replaces the rows instead of appending them.
     */
    private static final int ARG_COMPETITION_FIRST_PAGE = 0;
    /**
     * True while the list is touch-scrolling or flinging; the countdown tick skips redrawing while
     * it is set.
     */
    private boolean mIsScrolled = false;

    /**
     * Set in onResume and cleared in onPause; both runnables check it before acting.
     */
    private boolean mIsFront = true;

    /**
     * Set by pull gestures and cleared by sort clicks; onResume leaves it as it was. When set,
     * getData shows the refresh indicator and the list response closes it.
     */
    private boolean mIsSetRefreshing = false;

    private CompetitionAdapter adapter;
    private ListView mActualListView;

    private Handler countDownhandler = new Handler();
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Row countdowns are refreshed only while the fragment is in front and the list is
            // idle, so rows are not rebound during a fling. The runnable reposts itself every
            // second until onDestroy removes it.
            if( mIsFront && !mIsScrolled && null != mActualListView && null != adapter){
                adapter.updateView(mActualListView);
            }
            countDownhandler.postDelayed(this,1000);
        }
    };

    private Handler soonStartCountDownHandler = new Handler();
    /**
     * Set in checkSoonStart together with localDeadLine, so it holds a value whenever the deadline
     * is non-zero.
     */
    private Long soonStartMatchId;
    private Runnable soonStartCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Zero means no deadline has been set. Once the deadline passes, the runnable stops
            // reposting and opens the match detail once, if the fragment is still in front.
            if( 0 != localDeadLine) {
                if (localDeadLine - System.currentTimeMillis() > 0 ) {
                    soonStartCountDownHandler.postDelayed( soonStartCountDownRunnable, 1000 );
                } else {
                    // This branch runs once per deadline, because it does not repost. If the
                    // fragment is in the background at that moment, no screen is opened.
                    if(0 != soonStartMatchId && mIsFront) {
                        Log.d(TAG, "start CompetitionDetailActivity");
                        Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
                        intent.putExtra("ARG_MATCH_ID", soonStartMatchId);
                        startActivity( intent );
                    }
                }
            }
        }
    };
    /**
     * Wall-clock deadline in the same unit as System.currentTimeMillis, which the runnable
     * compares it against; it stays zero until a response carries a positive jump_countdown.
     */
    private long localDeadLine = 0;

    public CompetitionFragment() {
    }

    public static CompetitionFragment newInstance() {
        return new CompetitionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tick is tied to the fragment's lifetime, not the view's. Ticks before the view or
        // adapter exist do nothing because of the null checks in the runnable.
        countDownhandler.postDelayed(countDownRunnable,1000);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Both runnables repost themselves, so removing them here is what ends their chains once
        // the fragment is destroyed.
        countDownhandler.removeCallbacks(countDownRunnable);
        soonStartCountDownHandler.removeCallbacks(soonStartCountDownRunnable);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means responses that arrive while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register( this );
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister( this );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition, container, false);
        // initView must run before setListener, because setListener attaches listeners to the
        // views found there.
        initView(inflater, container, view);
        setListener();
        Log.d(TAG,"onCreateView call initData");
        return view;
    }

    @Override
    public void onResume() {
        mIsFront = true;
        setFilterColor();
        // Each return to the front reloads page zero for the current sort type and checks the
        // soon-start match again.
        initData(type);
        super.onResume();
    }


    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        mIsFront = false;
        super.onPause();
    }

    private void initView(final LayoutInflater inflater, final ViewGroup container, View view) {
        // 声明ListView的头部
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);

        // The headers get AbsListView layout params because they are added as ListView header
        // views, not to an ordinary ViewGroup.
        View specialMatchHeader = inflater.inflate(R.layout.special_match_header, container, false);
        specialMatchHeader.setLayoutParams(layoutParams);
        llReadCompetition = (LinearLayout) specialMatchHeader.findViewById(R.id.llReadCompetition);
        llInviteCompetition = (LinearLayout) specialMatchHeader.findViewById(R.id.llInviteCompetition);

        View llScrollHeader = inflater.inflate(R.layout.filter_header, container, false);
        llScrollHeader.setLayoutParams(layoutParams);
        llSortComprehensive = (LinearLayout) llScrollHeader.findViewById(R.id.llSortComprehensive);
        tvSortComprehensive = (TextView) llScrollHeader.findViewById(R.id.tvSortComprehensive);
        llSortMoney = (LinearLayout) llScrollHeader.findViewById(R.id.llSortMoney);
        tvSortMoney = (TextView) llScrollHeader.findViewById(R.id.tvSortMoney);
        llSortRate = (LinearLayout) llScrollHeader.findViewById(R.id.llSortRate);
        tvSortRate = (TextView) llScrollHeader.findViewById(R.id.tvSortRate);

        // 显示在界面上的Header
        llSpinedHeader = (LinearLayout) view.findViewById(R.id.llSpinedHeader);
        // The sticky bar reuses the filter header's ids; looking them up inside llSpinedHeader
        // finds its own copies, not the in-list ones.
        spined_llSortComprehensive = (LinearLayout) llSpinedHeader.findViewById(R.id.llSortComprehensive);
        spined_tvSortComprehensive = (TextView) llSpinedHeader.findViewById(R.id.tvSortComprehensive);
        spined_llSortMoney = (LinearLayout) llSpinedHeader.findViewById(R.id.llSortMoney);
        spined_tvSortMoney = (TextView) llSpinedHeader.findViewById(R.id.tvSortMoney);
        spined_llSortRate = (LinearLayout) llSpinedHeader.findViewById(R.id.llSortRate);
        spined_tvSortRate = (TextView) llSpinedHeader.findViewById(R.id.tvSortRate);

        llPromptMessage = (LinearLayout) view.findViewById(R.id.llPromptMessage);
        tvPromptMessage = (TextView) view.findViewById(R.id.tvPromptMessage);

        lvCompetitionList = (PullToRefreshListView) view.findViewById(R.id.lvCompetitionList);

        // BOTH turns on pull-down, which reloads page zero, and pull-up, which loads the next
        // page.
        lvCompetitionList.setMode( PullToRefreshBase.Mode.BOTH );

        mActualListView = lvCompetitionList.getRefreshableView();
        // The headers are added in this order, so they take positions zero and one. The visibility
        // check in onScroll depends on that.
        mActualListView.addHeaderView(specialMatchHeader);
        mActualListView.addHeaderView(llScrollHeader);
        mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Log.d(TAG, "onScrollStateChanged " + scrollState);
                if( SCROLL_STATE_IDLE == scrollState ){
                    mIsScrolled = false;
                }else{
                    mIsScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 1 means the in-list sort bar is still the top
                // item, so the sticky copy stays hidden; at 2 it has scrolled off and the copy
                // appears.
                if (firstVisibleItem >= 2) {
                    llSpinedHeader.setVisibility(View.VISIBLE);
                } else {
                    llSpinedHeader.setVisibility(View.GONE);
                }
            }
        });

        lvCompetitionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG,"onPullDownToRefresh call initData");
                mIsSetRefreshing = true;
                initData( type );
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsSetRefreshing = true;
                // Continues from the sequence and page stored by the last list response. For
                // example, after page 2 has loaded, this asks for page 3 with the same sequence.
                getData( sequence, mPage + 1, type );
            }
        });
    }

    /**
     * Clearing sequence and page starts a fresh ordering from page zero. Every call also repeats
     * the soon-start check.
     */
    private void initData(int type) {
        Log.d(TAG,"initData");
        sequence = "";
        mPage = 0;
        getData( sequence, mPage, type );
        setFilterColor();

        MatchRequest.checkSoonStart( ARG_CHECK_SOON_START );
    }

    private void getData(String sequence, int page, int type ){
        MatchRequest.getCompetitionList( sequence, page, type, ARG_GET_COMPETITION_LIST );
        // The indicator appears only for pull gestures, since sort clicks clear the flag before
        // calling initData.
        if(mIsSetRefreshing) {
            lvCompetitionList.setRefreshing(true);
        }
    }

    @Subscriber( tag = ARG_CHECK_SOON_START )
    private void checkSoonStart(BaseResponse<ResponseBean.CheckSoonStart> result ) {
        Log.d(TAG,"resultCode = " + result.result_code);
        if( result.result_code == ResponseCode.RESULT_OK ) {
            // The banner shows the server's prompt when a match is about to start and is hidden
            // otherwise.
            if( result.data.has_soon_start ){
                llPromptMessage.setVisibility( View.VISIBLE);
                tvPromptMessage.setText(result.data.prompt );
            }else{
                llPromptMessage.setVisibility( View.GONE);
            }
            Log.d(TAG,"jump_countdown = " + result.data.jump_countdown );
            if( result.data.jump_countdown > 0 ){
                soonStartMatchId = result.data.match_id;
                // The local start time is moved back by the reported network delay. For example,
                // now 100000, delay 300 and countdown 5000 give a deadline of 104700.
                long localStartTime = System.currentTimeMillis() - result.data.network_delay;
                localDeadLine = localStartTime + result.data.jump_countdown;

                // Each initData triggers a new check, so any pending run is removed first to keep
                // a single chain for the newest deadline.
                soonStartCountDownHandler.removeCallbacks( soonStartCountDownRunnable );
                soonStartCountDownHandler.postDelayed(soonStartCountDownRunnable, 1000 );
            }
        } else {
            // On failure the server message is toasted, and the banner and deadline keep their
            // previous state.
            CommonUtil.showToast( result.result_msg, Toast.LENGTH_SHORT );
        }
    }

    private void setListener() {
        llSortComprehensive.setOnClickListener( this );
        llSortMoney.setOnClickListener( this );
        llSortRate.setOnClickListener( this );
        spined_llSortComprehensive.setOnClickListener( this );
        spined_llSortMoney.setOnClickListener( this );
        spined_llSortRate.setOnClickListener( this );
        llReadCompetition.setOnClickListener( this );
        llInviteCompetition.setOnClickListener( this );
        llPromptMessage.setOnClickListener( this );

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions include the header views, whose items are not CompetitionInfo, so taps
                // on headers fall through the instanceof check.
                Object object = adapterView.getAdapter().getItem( position );
                if( null != object &&  object instanceof ResponseBean.CompetitionInfo ) {
                    ResponseBean.CompetitionInfo competitionInfo = (ResponseBean.CompetitionInfo) object;

                    Intent intent = null;
                    // An applied user whose match has started goes straight to the answer screen;
                    // every other case opens the match detail.
                    if (CommonUtil.isMatchStarted(competitionInfo.startTimestamp)) {
                        if (competitionInfo.is_applyed) {
                            intent = new Intent(getActivity(), AnswerActivity.class);
                            intent.putExtra("ARG_MATCH_ID", competitionInfo.summary.match_id);
                            intent.putExtra("ARG_TITLE", competitionInfo.summary.title);
                            intent.putExtra("ARG_QUESTION_NUM", competitionInfo.summary.question_num);
                        } else {
                            intent = new Intent(getActivity(), MatchDetailActivity.class);
                            intent.putExtra("ARG_MATCH_ID", competitionInfo.summary.match_id);

                        }
                    } else {
                        intent = new Intent(getActivity(), MatchDetailActivity.class);
                        intent.putExtra("ARG_MATCH_ID", competitionInfo.summary.match_id);
                    }
                    startActivity(intent);

                }

            }
        });
    }

    /**
     * Colours both bars the same way. A type outside the three constants leaves the colours
     * unchanged.
     */
    public void setFilterColor() {
        if( type == ARG_SEQUENCE_COMPREHENSIVE ) {
            tvSortComprehensive.setTextColor( getResources().getColor( R.color.app_primary_color_red ) );
            tvSortMoney.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
            tvSortRate.setTextColor(getResources().getColor(R.color.app_font_black_1));

            spined_tvSortComprehensive.setTextColor( getResources().getColor( R.color.app_primary_color_red ) );
            spined_tvSortMoney.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
            spined_tvSortRate.setTextColor(getResources().getColor(R.color.app_font_black_1));
        } else if( ARG_SEQUENCE_MONEY == type ) {
            tvSortComprehensive.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
            tvSortMoney.setTextColor( getResources().getColor( R.color.app_primary_color_red ) );
            tvSortRate.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );

            spined_tvSortComprehensive.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
            spined_tvSortMoney.setTextColor( getResources().getColor( R.color.app_primary_color_red ) );
            spined_tvSortRate.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
        } else if( ARG_SEQUENCE_RATE == type ) {
            tvSortComprehensive.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
            tvSortMoney.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
            tvSortRate.setTextColor( getResources().getColor( R.color.app_primary_color_red ) );

            spined_tvSortComprehensive.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
            spined_tvSortMoney.setTextColor( getResources().getColor( R.color.app_font_black_1 ) );
            spined_tvSortRate.setTextColor( getResources().getColor( R.color.app_primary_color_red ) );
        }
    }

    @Override
    public void onClick(View view) {
        // Both sort bars use the same ids, so one case covers a tap on either bar.
        switch ( view.getId() ){
            case R.id.llPromptMessage:
                Intent intentPromptMessage = new Intent( getActivity(), MyApplyActivity.class );
                startActivity( intentPromptMessage );
                break;
            case R.id.llSortComprehensive:
                // A sort tap clears the refresh flag, so this reload shows no pull indicator and
                // does not call onRefreshComplete.
                type = ARG_SEQUENCE_COMPREHENSIVE;
                mIsSetRefreshing = false;
                initData( type );
                break;
            case R.id.llSortMoney:
                type = ARG_SEQUENCE_MONEY;
                mIsSetRefreshing = false;
                initData( type );
                break;
            case R.id.llSortRate:
                type = ARG_SEQUENCE_RATE;
                mIsSetRefreshing = false;
                initData( type );
                break;
            case R.id.llReadCompetition:
                // Both special-match entries open the same activity and differ only in the
                // ARG_TYPE extra.
                Intent intentReadCompetition = new Intent( getActivity(), SpecialMatchActivity.class );
                intentReadCompetition.putExtra( "ARG_TYPE", SpecialMatchActivity.ARG_READ_MATCH );
                startActivity( intentReadCompetition );
                break;
            case R.id.llInviteCompetition:
                Intent intentInviteCompetition = new Intent( getActivity(), SpecialMatchActivity.class );
                intentInviteCompetition.putExtra( "ARG_TYPE", SpecialMatchActivity.ARG_INVITE_MATCH );
                startActivity( intentInviteCompetition );
                break;
            default:
                break;
        }
    }

    @Subscriber( tag = ARG_GET_COMPETITION_LIST )
    private void getCompetitionList(BaseResponse<ResponseBean.CompetitionList> event) {
        Log.d( TAG, "resultCode = " + event.result_code );
        if ( event.result_code == ResponseCode.RESULT_OK) {
            // Kept so that the next pull-up continues the server's ordering from this page.
            sequence = event.data.sequence;
            mPage  = event.data.page;
            // One timestamp is taken for the whole response, so all of its rows share the same
            // base time.
            Long timestamp = System.currentTimeMillis();
            for (ResponseBean.CompetitionInfo competitionInfo : event.data.match_list) {
                // For example, now 200000, network_delay 500 and count_down 60000 give a
                // startTimestamp of 259500, which the click handler checks to decide whether the
                // match has started.
                competitionInfo.startTimestamp = timestamp - event.data.network_delay + competitionInfo.summary.count_down;
            }

            // Page zero always replaces the rows. A later page appends, unless the server sets
            // is_force_refresh, in which case it also replaces them.
            if(event.data.page == ARG_COMPETITION_FIRST_PAGE ){
                updateListView( true, event.data.match_list );
            }else {
                if( event.data.is_force_refresh ){
                    updateListView( true, event.data.match_list );
                }else {
                    updateListView(false, event.data.match_list);
                }
            }
        }

        // Runs whatever the result code, so a failed pull still stops the refresh indicator.
        if(mIsSetRefreshing){
            lvCompetitionList.onRefreshComplete();
        }

    }

    private void updateListView( boolean isRefresh, ArrayList<ResponseBean.CompetitionInfo> competitionInfoList ){
        // The adapter is created on the first response and reused after that.
        if( null == adapter ){
            adapter = new CompetitionAdapter( getContext() );
        }
        if(isRefresh) {
            adapter.setData( competitionInfoList );
            // Setting the adapter again after replacing the data rebinds the list from the top;
            // appending relies on addData alone.
            mActualListView.setAdapter(adapter);
        }
        else {
            adapter.addData( competitionInfoList );
        }
    }
}
