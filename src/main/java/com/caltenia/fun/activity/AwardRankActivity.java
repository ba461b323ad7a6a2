/*
 * Shows a trophy leaderboard with the current user's own standing in a list header. Each resume
 * resets paging and requests the first page of the ranking and the user's own rank through
 * AwardRequest. The answers come back on EventBus subscribers matched by tag, and the activity is
 * registered only between onStart and onStop. The paging state sequence and mPage is shared
 * between the list response handler and the pull-to-refresh listener. The response stores the
 * server's cursor and page, pull-down resets them to "" and 0, and pull-up asks for mPage + 1.
 */
package com.caltenia.fun.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.adapter.AwardRankAdapter;
import com.caltenia.fun.annotation.AnnotationUtil;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.AwardRequest;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;
import com.caltenia.fun.view.textloopswitch.TextEntity;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 奖杯榜
 */
public class AwardRankActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AwardRankActivity";
    private static final String ARG_PERSONAL_AWARD_INFO = "ARG_PERSONAL_AWARD_INFO";
    private static final String ARG_AWARD_RANK_INFO = "ARG_AWARD_RANK_INFO";

    /**
     * Paging cursor returned by the server with each list page; empty together with page 0 means
     * start from the top.
     */
    private String sequence = "";
    /**
     * Index of the last page received; pull-up requests mPage + 1.
     */
    private int mPage = 0;

    @Id
    private View paddingView;
    @Id
    private ImageView ivReturn;
    @Id
    private LinearLayout awardRankCenterLayout;
    @Id
    private PullToRefreshListView lv_award_rank;
    private TextView tv_user_name;
    private TextView tv_ranking;
    private TextView tv_award;
    private RoundedImageView ivUserAvatar;

    private AwardRankAdapter adapter;


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_rank);
        // Binds the @Id fields from the content view, so it must follow setContentView and precede
        // initView, which uses paddingView and lv_award_rank.
        AnnotationUtil.initAnnotation(this);
        ToolBarUtil.addSwipeBack(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means every return to the screen reloads from the first page and replaces
        // the list rather than appending to it.
        sequence = "";
        mPage = 0;
        getData(sequence,mPage);
        AwardRequest.get_award_rank(ARG_PERSONAL_AWARD_INFO);
        // Avatar and name come from the locally held account, not from a response.
        User user = MyApplication.getInstance().getAccount().getCurrentUser();
        CommonUtil.loadImage(ivUserAvatar,user.getAvatar(),"");
        tv_user_name.setText(String.valueOf(user.getName()));
    }

    private void getData(String sequence,int page){
        AwardRequest.get_award_rank_list(sequence,page,ARG_AWARD_RANK_INFO);
    }

    /**
     * 初始化界面
     */
    private void initView(){
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // Sizes the top spacer to the status bar height so the content starts below it.
        params.height = CommonUtil.getStatusBarHeight();

        //添加点击事件
        ivReturn.setOnClickListener(this);
        //设置布局参数
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        //添加头部布局
        View awardRankHead = LayoutInflater.from(this).inflate(R.layout.award_rank_head_layout,null,false);
        // Both headers share one AbsListView.LayoutParams, so they fill the list width and wrap
        // their height.
        awardRankHead.setLayoutParams(layoutParams);
        ivUserAvatar = (RoundedImageView) awardRankHead.findViewById(R.id.ivUserAvatar);
        tv_ranking = (TextView) awardRankHead.findViewById(R.id.tv_ranking);
        tv_award = (TextView) awardRankHead.findViewById(R.id.tv_award);
        tv_user_name = (TextView) awardRankHead.findViewById(R.id.tv_user_name);
        //添加中间布局
        View awardRankCenter = LayoutInflater.from(this).inflate(R.layout.award_rank_center_layout,null,false);
        awardRankCenter.setLayoutParams(layoutParams);
        //listview 添加上拉刷新
        lv_award_rank.setMode(PullToRefreshBase.Mode.BOTH);
        lv_award_rank.setOnRefreshListener(onRefreshListener);
        //listView添加header
        ListView listView = lv_award_rank.getRefreshableView();
        // Both headers are added as non-selectable and take list positions 0 and 1, which the
        // scroll listener below relies on.
        listView.addHeaderView(awardRankHead,null,false);
        listView.addHeaderView(awardRankCenter,null,false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With the two headers at positions 0 and 1, a firstVisibleItem of 2 means both
                // have scrolled off. The overlay awardRankCenterLayout then stands in for the
                // center header that is out of sight.
                if (firstVisibleItem >= 2){
                    awardRankCenterLayout.setVisibility(View.VISIBLE);
                }else {
                    awardRankCenterLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Subscriber(tag = ARG_PERSONAL_AWARD_INFO)
    private void get_award_rank(BaseResponse<ResponseBean.UserAwardRank> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // An amount of exactly 0.0 counts as not ranked, so the rank number is replaced by a
            // not-on-list text; the amount itself is still shown below.
            if (0.0 == result.data.awardRank.amount){
                tv_ranking.setText(getResources().getString(R.string.not_on_award_list));
            }else{
                tv_ranking.setText(String.valueOf(result.data.awardRank.rank));
            }

            tv_award.setText(String.valueOf(result.data.awardRank.amount));
        }
    }

    /**
     * 获取奖杯榜
     * @param result
     */
    @Subscriber(tag = ARG_AWARD_RANK_INFO)
    private void getAwardRankList(BaseResponse<ResponseBean.AwardRank> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // Stores the server's cursor and page so the next pull-up continues from them.
            sequence = result.data.sequence;
            mPage = result.data.page;
            // Page 0 or a server-forced refresh replaces the list, and any other page is appended.
            // For example, page 3 with is_force_refresh false appends.
            if (result.data.page == 0) {
                updateListView(true,result.data.award_rank_list);
            } else {
                if (result.data.is_force_refresh) {
                    updateListView(true,result.data.award_rank_list);
                } else {
                    updateListView(false,result.data.award_rank_list);
                }
            }

        }
        // Runs whatever the result code is, so the pull indicator always stops, and the mode is
        // restored to BOTH each time.
        lv_award_rank.setMode(PullToRefreshBase.Mode.BOTH);
        lv_award_rank.onRefreshComplete();
    }

    private void updateListView(boolean isRefresh, ArrayList<TextEntity> awardRankInfo) {
        // The adapter is created on the first response and reused for all later pages.
        if (adapter == null) {
            adapter = new AwardRankAdapter(this);
        }
        if (isRefresh) {
            // A refresh replaces the data and reattaches the adapter to the list; an append only
            // adds to the existing adapter.
            adapter.setData(awardRankInfo);
            lv_award_rank.setAdapter(adapter);
        } else {
            adapter.addData(awardRankInfo);
        }
    }

    /**
     * 下拉刷新 监听器
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down resets the cursor, so the answer arrives as page 0 and replaces the list.
            sequence = "";
            mPage = 0;
            getData(sequence,mPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // mPage is not advanced here; it changes only when the response's page is stored.
            getData(sequence,mPage+1);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivReturn:
                finish();
                break;
        }
    }
}
