/*
 * Shows one match's red packet with its promoter, total amount and a paged list of award records.
 * Each onResume asks for the packet header through get_own_award_detail when the caller marks the
 * packet opened, otherwise through openPacket, and reloads the first list page. Replies arrive
 * through EventBus tags and fill the header views and the adapter. Paging state (sequence and
 * mPage) comes from each list reply, and pulling from the end asks for the next page, while a
 * second total bar outside the list appears once both list headers scroll off.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.MyMoneyActivity;
import com.caltenia.fun.adapter.AwardRecordListAdapter;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class RedPacketDetailActivity extends BaseActivity {
    private static final String TAG = "RedPacketDetailActivity";
    private static final String ARG_PACKET_AWARD_RECORD_LIST = "ARG_PACKET_AWARD_RECORD_LIST";
    public static final String ARG_RED_PACKET_DETAIL = "ARG_RED_PACKET_DETAIL";
    private static final String ARG_OPEN_PACKET = "ARG_OPEN_PACKET";
    /**
     * Extras keys read by init; ARG_MATCH_ID holds a long match id and ARG_IS_OPENED_PACKET one of
     * the two int values below.
     */
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";
    // 是否已开过红包
    public static final String ARG_IS_OPENED_PACKET = "ARG_IS_OPENED_PACKET";
    // 已经打开红包
    public static final int ARG_OPENED_PACKET = 0;
    // 未打开红包
    public static final int ARG_NOT_OPENED_PACKET = 1;
    private static final int ARG_OPENED_RED_PACKET = 10125;

    /**
     * Paging cursor from the server: initData resets both to "" and 0, each successful list reply
     * overwrites them, and next-page requests send sequence with mPage + 1.
     */
    private String sequence = "";
    private int mPage = 0;
    /**
     * Read once in init; a missing extra gives 0.
     */
    private Long matchId;
    /**
     * A missing extra gives -1, which onResume treats like not opened because only
     * ARG_OPENED_PACKET selects the detail request.
     */
    private int isOpenedPacket;
    private PullToRefreshListView lvRedPacket;
    private LinearLayout totalMoneyHead;
    private RoundedImageView ivHeadImage;
    private TextView tvName;
    private TextView tvMatchTitle;
    private TextView tvRedPacket;
    private TextView tvTotalMoney;
    /**
     * spinedTotalMoney sits in the header inside the list and tvTotalMoney in the pinned bar
     * outside it; both always receive the same text.
     */
    private TextView spinedTotalMoney;
    private ListView mActualListView;
    private AwardRecordListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_detail);
        init();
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

    /**
     * Runs on first show and on every return, e.g. from MyMoneyActivity, so the header and the
     * first list page are requested again each time.
     */
    @Override
    public void onResume() {
        if (isOpenedPacket == ARG_OPENED_PACKET) {
            UserRequest.get_own_award_detail(matchId, ARG_RED_PACKET_DETAIL);
        } else {
            MatchRequest.openPacket(matchId, ARG_OPEN_PACKET);
        }
        initData();
        super.onResume();
    }

    /**
     * Starting from an empty sequence and page 0 makes the reply take the replace path in
     * getAwardRecordList.
     */
    private void initData() {
        sequence = "";
        mPage = 0;
        getData(sequence, mPage);
    }

    /**
     * 按序列号(sequence)和页码(page)拉取列表数据
     * @param sequence
     * @param page
     */
    private void getData(final String sequence, final int page) {
        // The reply comes back to getAwardRecordList through the ARG_PACKET_AWARD_RECORD_LIST tag.
        MatchRequest.getAwardRecordList(matchId, sequence, page, ARG_PACKET_AWARD_RECORD_LIST);
    }

    private void init() {
        // 状态栏
        View paddingView = findViewById(R.id.paddingView);
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // Matches the spacer's height to the status bar so the toolbar starts under it.
        params.height = CommonUtil.getStatusBarHeight();

        Intent intent = getIntent();
        matchId = intent.getLongExtra(ARG_MATCH_ID, 0);

        // 是否已开过红包
        isOpenedPacket = intent.getIntExtra(ARG_IS_OPENED_PACKET, -1);

        Toolbar red_packet_detail_toolbar = (Toolbar) findViewById(R.id.red_packet_detail_toolbar);
        // 设置左上角关闭按钮
        TextView close = (TextView) red_packet_detail_toolbar.findViewById(R.id.tvClose);
        close.setTextColor(getResources().getColor(R.color.color_FACB41));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 设置标题
        TextView tvTitle = (TextView) red_packet_detail_toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.red_packet_detail);
        tvTitle.setTextColor(getResources().getColor(R.color.color_FACB41));

        // 设置headView
        AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // 加载总金额头布局
        View llTotalMoneyHead = LayoutInflater.from(this).inflate(R.layout.total_money_head, null, false);
        // Both headers share lParams, so they fill the list's width and wrap their content's
        // height.
        llTotalMoneyHead.setLayoutParams(lParams);
        spinedTotalMoney = (TextView) llTotalMoneyHead.findViewById(R.id.tvTotalMoney);
        // This tvTotalMoney lookup is scoped to the bar in the activity layout, while the one
        // above searches the inflated header; the same id names two different views.
        totalMoneyHead = (LinearLayout) findViewById(R.id.totalMoneyHead);
        tvTotalMoney = (TextView) totalMoneyHead.findViewById(R.id.tvTotalMoney);

        // 加载红包信息的头布局
        View llRedPacketDetailHead = LayoutInflater.from(this).inflate(R.layout.red_packet_detail_head, null, false);
        llRedPacketDetailHead.setLayoutParams(lParams);
        ivHeadImage = (RoundedImageView) llRedPacketDetailHead.findViewById(R.id.ivHeadImage);
        tvName = (TextView) llRedPacketDetailHead.findViewById(R.id.tvName);
        tvMatchTitle = (TextView) llRedPacketDetailHead.findViewById(R.id.tvMatchTitle);
        tvRedPacket = (TextView) llRedPacketDetailHead.findViewById(R.id.tvRedPacket);
        TextView tvHint = (TextView) llRedPacketDetailHead.findViewById(R.id.tvHint);
        tvHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到我的赛币
                Intent intent = new Intent(RedPacketDetailActivity.this, MyMoneyActivity.class);
                startActivity(intent);
            }
        });

        // 获取拉取列表控件实例
        lvRedPacket = (PullToRefreshListView)findViewById(R.id.lvRedPacket);
        // Pulling only from the end makes the gesture load more rather than reload; the mode is
        // set again after every list reply.
        lvRedPacket.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lvRedPacket.setOnRefreshListener(onRefreshListener);
        mActualListView = lvRedPacket.getRefreshableView();
        mActualListView.addHeaderView(llRedPacketDetailHead);
        mActualListView.addHeaderView(llTotalMoneyHead);
        mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The two headers added above take list positions 0 and 1. Once the first
                // visible position reaches 2, both have scrolled off and the pinned total bar
                // outside the list is shown instead.
                if (i >= 2) {
                    totalMoneyHead.setVisibility(View.VISIBLE);
                } else {
                    totalMoneyHead.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取红包详情
     * @param result
     */
    @Subscriber(tag = ARG_OPEN_PACKET)
    private void openPacket(BaseResponse<ResponseBean.GetRedPacketInfo> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // Same header fill as getRedPacketDetail; only this path shows result_msg on failure.
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            CommonUtil.loadImage(ivHeadImage, result.data.promoter_avatar, "");
            tvName.setText(result.data.promoter_name);
            tvMatchTitle.setText(result.data.match_title);
            tvRedPacket.setText(result.data.value);
            // The label joins a fixed prefix, the server's total_packet and the currency string
            // from resources.
            tvTotalMoney.setText("红包总金额 " + result.data.total_packet + getResources().getString(R.string.rmb));
            spinedTotalMoney.setText("红包总金额 " + result.data.total_packet + getResources().getString(R.string.rmb));
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取已开红包的信息
     * @param result
     */
    @Subscriber(tag = ARG_RED_PACKET_DETAIL)
    private void getRedPacketDetail(BaseResponse<ResponseBean.GetRedPacketInfo> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // On failure the header keeps what it showed before and no message appears.
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            CommonUtil.loadImage(ivHeadImage, result.data.promoter_avatar, "");
            tvName.setText(result.data.promoter_name);
            tvMatchTitle.setText(result.data.match_title);
            tvRedPacket.setText(result.data.value);
            tvTotalMoney.setText("红包总金额 " + result.data.total_packet + getResources().getString(R.string.rmb));
            spinedTotalMoney.setText("红包总金额 " + result.data.total_packet + getResources().getString(R.string.rmb));
        }
    }

    /**
     * 获取拉取列表的监听器，在这里拉去数据
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // mPage changes only when a reply arrives, so pulls made before then request the same
            // page again.
            getData(sequence, mPage + 1);
        }
    };

    /**
     * 拉去完成并判断是否需要刷新
     * @param result
     */
    @Subscriber(tag = ARG_PACKET_AWARD_RECORD_LIST)
    private void getAwardRecordList(BaseResponse<ResponseBean.GetAwardRecordList> result) {
        // The mode reset and onRefreshComplete below run for every reply, failed ones included, so
        // the refresh indicator stops either way.
        Log.d(TAG, "resultCode = " + result.result_code);
        // 拉取请求已完成，并保存序列号还有页数
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            // The reply's page and sequence become the cursor for the next pull.
            sequence = result.data.sequence;
            mPage = result.data.page;
            // 第一页时一定要强制刷新
            if (result.data.page == 0) {
                // After initData asks for page 0 the list is replaced; a later page 1 is appended
                // unless is_force_refresh is set.
                updateListView(true, result.data.award_record_list);
                // 不是第一页时则根据后台传回的结果判断是否要强制刷新
            } else {
                if (result.data.is_force_refresh) {
                    updateListView(true, result.data.award_record_list);
                } else {
                    updateListView(false, result.data.award_record_list);
                }
            }
        }

        // 设置列表为上拉加载
        lvRedPacket.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 控件停止刷新
        lvRedPacket.onRefreshComplete();
    }

    /**
     * 更新列表
     */
    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.GetAwardRecordListInfo> awardRecordLists) {
        // The adapter is created once and kept; a refresh sets its data and attaches it to the
        // list again, while an append only adds to the data it already holds.
        if (adapter == null) {
            adapter = new AwardRecordListAdapter(this);
        }

        // 是否强制刷新
        if (isRefresh) {
            adapter.setData(awardRecordLists);
            mActualListView.setAdapter(adapter);
        } else {
            adapter.addData(awardRecordLists);
        }
    }
}
