/*
 * Drives the home tab: a web-link carousel, two copies of a shortcut bar, an award-rank ticker and
 * a pull-to-refresh list of matches, all filled from server responses. initData and getData send
 * requests tagged with string constants, and each result returns through the EventBus @Subscriber
 * method with the same tag, which can only receive while the fragment is registered between
 * onStart and onStop. Two handlers run one-second loops: one repaints the list's countdowns, the
 * other waits for a server-given deadline and then opens that match's detail page if the tab is
 * still shown. MainActivity forwards touch events to onTouchListener, which shows or hides the
 * center bar and sets the toolbar's opacity.
 */
package com.caltenia.fun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllMatchActivity;
import com.caltenia.fun.activity.AnswerActivity;
import com.caltenia.fun.activity.AwardRankActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.NoticeActivity;
import com.caltenia.fun.activity.myfragment.MyApplyActivity;
import com.caltenia.fun.activity.myfragment.MyMoneyActivity;
import com.caltenia.fun.activity.myfragment.SignInActivity;
import com.caltenia.fun.adapter.HomepageAdapter;
import com.caltenia.fun.common.WebViewActivity;
import com.caltenia.fun.network.AwardRequest;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.NoticeRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshScrollView;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ConfigUtil;
import com.caltenia.fun.view.loopswitch.AutoSwitchAdapter;
import com.caltenia.fun.view.loopswitch.AutoSwitchView;
import com.caltenia.fun.view.loopswitch.LoopModel;
import com.caltenia.fun.view.textloopswitch.TextEntity;
import com.caltenia.fun.view.textloopswitch.TextLoopSwitchView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Carousel taps arrive in onItemClick(int) through AutoSwitchAdapter, and taps on the shortcut,
 * message and more-match views arrive in onClick(View).
 */
public class HomePageFragment extends Fragment implements AutoSwitchAdapter.OnAutoViewPagerItemClickListener, View.OnClickListener {
    /**
     * Each tag links a request to the subscriber that handles its response, so a request and its
     * handler must use the same string or the result is not delivered here.
     */
    private static final String ARG_HOME_PAGE_CHECK_SOON_START = "ARG_HOME_PAGE_CHECK_SOON_START";
    private static final String TAG_NOTICE_NEW_NUM = "TAG_NOTICE_NEW_NUM";
    private static final String TAG_AWARD_RANK = "TAG_AWARD_RANK";
    private static final String TAG_HOT_MATCH = "TAG_HOT_MATCH";
    private static final String TAG_SIGN_POINT = "TAG_SIGN_POINT";
    private static final String TAG_GET_PRACTICE_MATCH = "TAG_GET_PRACTICE_MATCH";
    private static final String TAG = "HomePageFragment";
    private ListView lvHotMatch;
    private HomepageAdapter adapter;
    /**
     * Stored as 1 or 0 by get_sign_point and sent to SignInActivity as an int extra; it stays 0
     * until the first successful response.
     */
    private int is_signed;
    private int sign_point;
    /**
     * Set from the first entry of the special-match list in getPracticeMatch and passed as the
     * match id when the honor shortcut is tapped; it stays null until that response succeeds.
     */
    private Long practice_match_id;
    private TextLoopSwitchView textLoopSwitchView;
    /**
     * Static, so every instance shares it; initData copies the user-visible hint into it, and
     * onPause and a hidden hint clear it, so it decides whether the soon-start jump may open a
     * page.
     */
    public static boolean is_open;
    /**
     * Latest hot-match list; the touch listener changes the toolbar only when this holds more than
     * three entries.
     */
    private ArrayList<ResponseBean.CompetitionInfo> match_list;
    private LinearLayout ll_center_bar;
    private LinearLayout llHomePageToolbar;
    private PullToRefreshScrollView svPullToRefresh;
    private ImageView message_icon;
    /**
     * Carousel models in display order; onItemClick indexes this list with the tapped position, so
     * its order must match the title choice made there.
     */
    private List<LoopModel> data;

    // 倒计时Handler和Runnable
    private Handler countDownhandler = new Handler();
    /**
     * Reposts itself every second, so after onCreate starts it, it keeps running until onDestroy
     * removes it; it needs adapter and lvHotMatch, which initView creates.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            //刷新页面
            adapter.updateView(lvHotMatch);
            countDownhandler.postDelayed(this, 1000);
        }
    };


    // 以下是首页即将开场时倒计时跳转使用的变量
    // 倒计时跳转的ID
    private Long soonStartMatchId;

    // 本地截止时间
    private long localDeadLine = 0;


    // 倒计时Handler和Runnable
    private Handler soonStartCountDownHandler = new Handler();
    /**
     * Reposts itself each second while the deadline is still ahead; once the deadline passes it
     * stops reposting, so it tries the jump at most once per deadline. Example: a deadline 5000 ms
     * away gives about four reposts, then the jump check on the fifth tick.
     */
    private Runnable soonStartCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // A zero deadline means checkSoonStart has not stored one yet; in that case the loop
            // ends without reposting.
            if (0 != localDeadLine) { // 已经收到服务器数据了
                // 判断是否超时
                long timeDiff = localDeadLine - System.currentTimeMillis();
                if (timeDiff > 0) {
                    soonStartCountDownHandler.postDelayed(soonStartCountDownRunnable, 1000);
                } else { // 超时
                    // A jump needs a non-zero match id from the same response that set the
                    // deadline.
                    if (0 != soonStartMatchId) { //收到了matchID
                        // Jump to the detail page only while the static is_open flag is true;
                        // initData sets it while the tab is shown; leaving the tab clears it.
                        if (is_open) {
                            Intent it = new Intent(getActivity(), MatchDetailActivity.class);
                            it.putExtra("ARG_MATCH_ID", soonStartMatchId);
                            startActivity(it);
                        }
                    }
                }
            }
        }
    };

    /**
     * Takes no arguments; all content is loaded after the view is created.
     */
    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop means responses that arrive while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Starts the list countdown loop; its first tick comes one second later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 开始倒计时
        countDownhandler.postDelayed(countDownRunnable, 1000);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // 停止倒计时
        countDownhandler.removeCallbacks(countDownRunnable);
        // Both loops repost themselves, so they must be removed here or they keep running after
        // the fragment is destroyed.
        soonStartCountDownHandler.removeCallbacks(soonStartCountDownRunnable);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // 初始化各View
        initView(view);
        return view;
    }

    /**
     * Registers the touch listener only when this tab is the visible one, then refreshes the
     * header data and the hot-match list on every resume.
     */
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            ((MainActivity) getActivity()).registerMyOnTouchListener(onTouchListener);
        }

        //初始化数据
        initData();
        //ListView 初始化数据
        getData();
    }

    /**
     * Clearing is_open here stops a pending soon-start deadline from opening the detail page while
     * the fragment is paused.
     */
    public void onPause() {
        super.onPause();
        is_open = false;
        ((MainActivity) getActivity()).unregisterMyOnTouchListener(onTouchListener);
    }

    /**
     * Showing the tab requests header data again, while hiding it clears is_open; initData only
     * sends requests, so it can run before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            initData();
        } else {
            is_open = false;
        }
    }

    /**
     * is_open is set first so the soon-start loop sees the current visibility; each of the five
     * requests that follow is answered by the subscriber with the same tag.
     */
    private void initData() {
        is_open = getUserVisibleHint();
        /** 获取未读消息数*/
        NoticeRequest.get_new_num(TAG_NOTICE_NEW_NUM);
        // 请求奖励排行内容
        AwardRequest.get_award_rank_list("", 0, TAG_AWARD_RANK);

        // 获取练习赛数据
        MatchRequest.getSpecialList("", 0, 1, TAG_GET_PRACTICE_MATCH);

        //我的签到数据
        UserRequest.get_mine_page_info(TAG_SIGN_POINT);

        //是否即将开场数据
        MatchRequest.checkSoonStart(ARG_HOME_PAGE_CHECK_SOON_START);
    }

    /**
     * 获取列表数据
     */
    private void getData() {
        int type = 7;  //非限时赛
        // The response arrives in getCompetitionList, which also ends the pull-to-refresh
        // animation.
        MatchRequest.getCompetitionList("", 0, type, TAG_HOT_MATCH);
    }

    /**
     * Y position of the last ACTION_DOWN; the touch listener reads it on ACTION_UP to measure the
     * length of the swipe.
     */
    private float y1;

    /**
     * 初始化各View
     */
    private void initView(View view) {
        // Subscribers and the touch listener use the views cached in fields here, so initView must
        // run before they can update the screen.
        svPullToRefresh = (PullToRefreshScrollView) view.findViewById(R.id.sv_pull_to_refresh);
        lvHotMatch = (ListView) view.findViewById(R.id.lv_hot_match);


        /**
         * 中间四个快捷键栏，包含荣誉榜、签到、我的报名、红包
         */
        ll_center_bar = (LinearLayout) view.findViewById(R.id.ll_center_bar);

        /**
         * 中间四个快捷键栏的下方，是 奖励排名 的轮显
         */
        LinearLayout bonusRankingBar = (LinearLayout) view.findViewById(R.id.bonusRankingBar);
        // The ticker gets its texts later, in textLoopSwitch, when award-rank data arrives.
        textLoopSwitchView = (TextLoopSwitchView) bonusRankingBar.findViewById(R.id.text_loop_switch);

        /**
         * toolbar 区域
         */
        LinearLayout toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        //修改 paddingView 的高度到状态栏的高度
        View paddingView = (View) toolbar.findViewById(R.id.paddingView);
        // The padding view's height is set to the status bar height so the toolbar content sits
        // below the status bar.
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        //toolbar 背景随滑动变色
        llHomePageToolbar = (LinearLayout) toolbar.findViewById(R.id.llHomePageToolbar);
        //初始透明度为0
        llHomePageToolbar.getBackground().setAlpha(0);
        //设置消息键
        FrameLayout rl_message = (FrameLayout) toolbar.findViewById(R.id.rl_message);
        // The message container is handled by onClick under the rl_message id.
        rl_message.setOnClickListener(this);
        message_icon = (ImageView) toolbar.findViewById(R.id.message_icon);
        //添加轮显广告
        AutoSwitchView mAutoSwitchView = (AutoSwitchView) view.findViewById(R.id.loop_switch_view);

        //定义放图片的数据
        data = new ArrayList<>();
        String url;
        // The first carousel target depends on the debug flag; the second target does not change.
        if (ConfigUtil.isDebug()) {
            url = "https://debug.quizapp.example/merchant/login";
        } else {
            url = "https://www.quizapp.example/merchant/login";
        }
        // LoopModel holds the target URL and an image; onItemClick reads the URL back through
        // getTitle.
        LoopModel merchantModel = new LoopModel(url, R.mipmap.icon_home_page_carousel_figure_one);
        data.add(merchantModel);
        LoopModel articleModel = new LoopModel("http://mp.weixin.qq.com/s/Pkn4SUDp1UX8pliTMUzrzQ", R.mipmap.icon_home_page_carousel_figure_two);
        data.add(articleModel);
        // Passing this as the listener sends carousel taps to onItemClick with their position in
        // data.
        AutoSwitchAdapter mAdapter = new AutoSwitchAdapter(getContext(), data, this);
        mAutoSwitchView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        /**
         * 中间四个快捷键
         */
        LinearLayout homepageCenterBar = (LinearLayout) view.findViewById(R.id.homepageCenterBar);
        // The same ids appear in the center bar and in homepageShortcutBars, so each lookup is
        // scoped to its parent layout.
        LinearLayout llHonor = (LinearLayout) homepageCenterBar.findViewById(R.id.ll_honor);
        llHonor.setOnClickListener(this);
        LinearLayout llSignIn = (LinearLayout) homepageCenterBar.findViewById(R.id.ll_sign_in);
        llSignIn.setOnClickListener(this);
        LinearLayout llMyApply = (LinearLayout) homepageCenterBar.findViewById(R.id.ll_my_apply);
        llMyApply.setOnClickListener(this);
        LinearLayout llPacket = (LinearLayout) homepageCenterBar.findViewById(R.id.ll_packet);
        llPacket.setOnClickListener(this);
        TextView tvMoreMatch = (TextView) homepageCenterBar.findViewById(R.id.tv_more_match);
        tvMoreMatch.setOnClickListener(this);

        // Second copy of the shortcut bar; because onClick switches on the view id, both copies
        // open the same screens.
        LinearLayout homepageShortcutBars = (LinearLayout) view.findViewById(R.id.homepageShortcutBars);
        LinearLayout homepageShortcutBarsHonor = (LinearLayout) homepageShortcutBars.findViewById(R.id.ll_honor);
        homepageShortcutBarsHonor.setOnClickListener(this);
        LinearLayout homepageShortcutBarsSignIn = (LinearLayout) homepageShortcutBars.findViewById(R.id.ll_sign_in);
        homepageShortcutBarsSignIn.setOnClickListener(this);
        LinearLayout homepageShortcutBarsMyApply = (LinearLayout) homepageShortcutBars.findViewById(R.id.ll_my_apply);
        homepageShortcutBarsMyApply.setOnClickListener(this);
        LinearLayout homepageShortcutBarsPacket = (LinearLayout) homepageShortcutBars.findViewById(R.id.ll_packet);
        homepageShortcutBarsPacket.setOnClickListener(this);
        /**
         * 最热赛事文字
         */
        LinearLayout homepageHotMatchTitle = (LinearLayout) view.findViewById(R.id.homepageHotMatchTitle);
        //最热赛事文字右边给的更多赛事按钮，单击打开赛事
        TextView homepageHotMatchTitleMoreMatch = (TextView) homepageHotMatchTitle.findViewById(R.id.tv_more_match);
        // This tv_more_match and the one in the center bar both open AllMatchActivity.
        homepageHotMatchTitleMoreMatch.setOnClickListener(this);

        //pullToRefreshScroll 的设置
        svPullToRefresh.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        svPullToRefresh.getLoadingLayoutProxy().setReleaseLabel("松手刷新");
        svPullToRefresh.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        // 设置仅可下拉刷新
        svPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // A pull reloads only the hot-match list, not the header data that initData requests.
        svPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }
        });

        // Routing: a started match the user has applied for opens AnswerActivity with id, title,
        // question count and type; a started match without an application, or any match not yet
        // started, opens the detail page with its id.
        lvHotMatch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getAdapter().getItem(i);
                if (item != null && item instanceof ResponseBean.CompetitionInfo) {
                    ResponseBean.CompetitionInfo info = (ResponseBean.CompetitionInfo) item;

                    Intent intent;
                    // startTimestamp is the local start time that getCompetitionList derives from
                    // each entry's count_down.
                    if (CommonUtil.isMatchStarted(info.startTimestamp)) {
                        // 已开赛
                        if (info.is_applyed) {
                            // 已报名，打开答题页
                            intent = new Intent(getActivity(), AnswerActivity.class);
                            intent.putExtra("ARG_MATCH_ID", info.summary.match_id);
                            intent.putExtra("ARG_TITLE", info.summary.title);
                            intent.putExtra("ARG_QUESTION_NUM", info.summary.question_num);
                            intent.putExtra("ARG_MATCH_TYPE", info.summary.type);
                        } else {
                            // 未报名，跳到详情页
                            intent = new Intent(getActivity(), MatchDetailActivity.class);
                            intent.putExtra("ARG_MATCH_ID", info.summary.match_id);
                        }
                    } else {
                        // 未开赛，打开赛事详情页
                        intent = new Intent(getActivity(), MatchDetailActivity.class);
                        intent.putExtra("ARG_MATCH_ID", info.summary.match_id);
                    }
                    startActivity(intent);
                }
            }
        });
        // The adapter is attached to the list only when the first successful list response
        // arrives.
        adapter = new HomepageAdapter(getContext());

    }

    /**
     * 中间的主赛道下方的文字轮显代码，嵌入一个自定义的类
     *
     * @param awardRankList
     */
    private void textLoopSwitch(List<TextEntity> awardRankList) {
        // Runs on each successful rank response, so the texts and click listener are replaced
        // every time; a tap on the ticker opens the full ranking.
        Log.d(TAG, "lz fragment awardRankList = " + awardRankList);
        textLoopSwitchView.setmTexts(awardRankList);
        textLoopSwitchView.setmDuration(1000);
        textLoopSwitchView.setmInterval(1000);
        textLoopSwitchView.setOnClickListener(new TextLoopSwitchView.onClickListener() {
            @Override
            public void onClick() {
                startActivity(new Intent(getActivity(), AwardRankActivity.class));
            }
        });
    }

    /**
     * 接收是否即将开场的事件
     *
     * @param result
     */
    @Subscriber(tag = ARG_HOME_PAGE_CHECK_SOON_START)
    private void checkSoonStart(BaseResponse<ResponseBean.CheckSoonStart> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) { // success
            // A zero or negative countdown leaves any earlier deadline and loop as they were.
            if (result.data.jump_countdown > 0) {
                soonStartMatchId = result.data.match_id;
                // The deadline is moved back by the reported network delay so it matches server
                // time. Example: now 100000 ms, delay 200, countdown 5000 gives deadline 104800.
                long localStartTime = System.currentTimeMillis() - result.data.network_delay;
                localDeadLine = localStartTime + result.data.jump_countdown;
                // Removing the pending run first means repeated responses keep only one loop
                // running.
                soonStartCountDownHandler.removeCallbacks(soonStartCountDownRunnable);
                soonStartCountDownHandler.postDelayed(soonStartCountDownRunnable, 1000);
            }
        } else {
            // On failure the server's message is shown as a toast.
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 更新是否有未读消息的ICON界面
     *
     * @param result
     */
    @Subscriber(tag = TAG_NOTICE_NEW_NUM)
    private void getNoticeNewNum(BaseResponse<ResponseBean.NewNoticeNum> result) {
        Log.d(TAG, "result_code = " + result.result_code);
        // 判断正常返回
        if (result.result_code == ResponseCode.RESULT_OK) {
            // The badge is shown for a positive count and hidden otherwise; a failed response
            // leaves it unchanged.
            if (result.data.new_num > 0) {
                message_icon.setVisibility(View.VISIBLE);
            } else {
                message_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取练习赛ID
     */
    @Subscriber(tag = TAG_GET_PRACTICE_MATCH)
    private void getPracticeMatch(BaseResponse<ResponseBean.CompetitionList> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // Only the first entry is used; a failure or an empty list keeps the previous id.
        if (result.result_code == ResponseCode.RESULT_OK && !result.data.match_list.isEmpty()) {
            practice_match_id = result.data.match_list.get(0).summary.match_id;
        }

    }

    /**
     * Other code posts a boolean under this tag to turn the toolbar touch handling on or off.
     */
    @Subscriber(tag = "ARG_IS_LISTEN_TOUCH_EVENT")
    private void setOnTouchListener(boolean isListen) {
        if (isListen) {
            ((MainActivity) getActivity()).registerMyOnTouchListener(onTouchListener);
        } else {

            ((MainActivity) getActivity()).unregisterMyOnTouchListener(onTouchListener);
        }
    }

    /**
     * 获取奖励排行榜滚动显示
     */
    @Subscriber(tag = TAG_AWARD_RANK)
    private void getAwardRank(BaseResponse<ResponseBean.AwardRank> result) {
        Log.d(TAG, "result_code = " + result.result_code);

        // 判断正常返回
        if (result.result_code == ResponseCode.RESULT_OK) {
            // The rank entries go straight to the ticker with no filtering.
            List<TextEntity> awardRankList = result.data.award_rank_list;
            textLoopSwitch(awardRankList); // 轮显设置
        }
    }

    @Subscriber(tag = TAG_HOT_MATCH)
    private void getCompetitionList(BaseResponse<ResponseBean.CompetitionList> event) {
        Log.d(TAG, "resultCode = " + event.result_code);

        // Each entry gets a local start time of now minus network delay plus count_down. Example:
        // now 1000000, delay 300, count_down 60000 gives 1059700, which the item-click routing
        // then checks.
        if (event.result_code == ResponseCode.RESULT_OK) {
            // 更新时间偏差
            Long timestamp = System.currentTimeMillis();
            for (ResponseBean.CompetitionInfo info : event.data.match_list) {
                info.startTimestamp = timestamp - event.data.network_delay + info.summary.count_down;
            }
            match_list = event.data.match_list;

            //刷新数据到listView
            adapter.setData(event.data.match_list);
            lvHotMatch.setAdapter(adapter);
        }
        // Runs on failure as well, so the refresh spinner always stops.
        svPullToRefresh.onRefreshComplete();
    }

    /*
     * 获取我的签到状态和签到积分
     */
    @Subscriber(tag = TAG_SIGN_POINT)
    private void get_sign_point(BaseResponse<ResponseBean.MyFragmentInfo> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // Stored as an int because it is passed to SignInActivity as an int extra.
            if (result.data.is_signed) {
                is_signed = 1;
            } else {
                is_signed = 0;
            }
            sign_point = result.data.sign_point;
        }
    }

    /*
     * 轮显广告的点击事件，跳转网页
     */
    @Override
    public void onItemClick(int position) {
        // Position 0 gets the app name as its title and every other position gets the store label;
        // the page URL is the model's getTitle value.
        LoopModel model = data.get(position);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        //根据具体使用到的data[]数据进行修改
        if (position == 0) {
            intent.putExtra("ARG_TITLE", getResources().getString(R.string.app_name));

        } else {
            intent.putExtra("ARG_TITLE", "示例商店");

        }
        intent.putExtra("ARG_URL", model.getTitle());
        startActivity(intent);
    }

    /*
     * 处理toolbar变色的触屏事件
     */
    MainActivity.MyOnTouchListener onTouchListener = new MainActivity.MyOnTouchListener() {
        @Override
        public boolean onTouch(MotionEvent ev) {
            // Always returns false, so the event is not consumed and still reaches the views.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y1 = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Needs at least four matches. Example: down at 900 and up at 600 is a 300 px
                    // upward swipe, above 250, so the bar is shown and the toolbar made opaque; up
                    // at 980 is an 80 px downward swipe, under 100, so nothing changes.
                    if (match_list != null && 3 < match_list.size()) {
                        float y2 = ev.getY();
                        if (y1 - y2 > 250) {  //向上滑动250像素以上，显示中间快捷栏，toolbar的背景不透明
                            ll_center_bar.setVisibility(View.VISIBLE);
                            llHomePageToolbar.getBackground().setAlpha(255);
                        } else if (y2 - y1 > 100) {  //向下滑动100像素的距离，toolbar的背景是透明的
                            ll_center_bar.setVisibility(View.GONE);
                            llHomePageToolbar.getBackground().setAlpha(0);
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

            }
            return false;
        }
    };

    /**
     * 四个快捷键以及查看更多比赛按钮的点击跳转
     *
     * @param v
     */
    public void onClick(View v) {
        // The cases switch on view id, so the duplicated shortcut views share one case each.
        switch (v.getId()) {
            //全部赛事跳转
            case R.id.tv_more_match:
                startActivity(new Intent(getActivity(), AllMatchActivity.class));
                break;
            //荣誉榜跳转
            case R.id.ll_honor:
                Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
                // Sends practice_match_id, which is null if getPracticeMatch has not succeeded
                // yet.
                intent.putExtra("ARG_MATCH_ID", practice_match_id);
                startActivity(intent);
                break;
            //签到跳转
            case R.id.ll_sign_in:
                Intent signIn = new Intent(getActivity(), SignInActivity.class);
                // Sends the last values from get_sign_point, which are 0 before the first success.
                signIn.putExtra("ARG_IS_SIGNED", is_signed);
                signIn.putExtra("ARG_SIGN_POINT", sign_point);
                startActivity(signIn);
                break;
            //我的报名跳转
            case R.id.ll_my_apply:
                startActivity(new Intent(getActivity(), MyApplyActivity.class));
                break;
            //我的钱包跳转
            case R.id.ll_packet:
                startActivity(new Intent(getActivity(), MyMoneyActivity.class));
                break;
            //通知按钮跳转
            case R.id.rl_message:
                startActivity(new Intent(getActivity(), NoticeActivity.class));
                break;
        }
    }
}
