/*
 * Shows the award ranking for one match: a paged list of award records plus a header holding the
 * current user's avatar, name, rank, prize and time. onResume resets the paging cursor and fires
 * two tagged MatchRequest calls. Their responses come back through the two @Subscriber methods,
 * which are registered with EventBus only between onStart and onStop. Pull-down starts again at
 * page 0, and pull-up asks for the page after the stored one. Once the two list headers scroll out
 * of view, a pinned copy of the centre layout is shown.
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
import com.caltenia.fun.adapter.AnyTimeMatchAwardRankAdapter;
import com.caltenia.fun.annotation.AnnotationUtil;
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

public class AnyTimeMatchAwardRankActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AnyTimeMatchAwardRankActivity";
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";
    private static final String ARG_ANY_TIME_MATCH_PERSONAL_AWARD_INFO = "ARG_ANY_TIME_MATCH_PERSONAL_AWARD_INFO";
    private static final String ARG_ANY_TIME_MATCH_AWARD_RANK_INFO = "ARG_ANY_TIME_MATCH_AWARD_RANK_INFO";


    @Id
    private ImageView ivReturn;
    @Id
    private View paddingView;
    @Id
    private PullToRefreshListView lv_award_rank;
    private RoundedImageView ivUserAvatar;
    private TextView tv_award, tv_ranking, tv_user_name, tv_time;

    @Id
    private LinearLayout awardRankCenterLayout;

    private AnyTimeMatchAwardRankAdapter adapter;
    /**
     * Injected from the launching Intent by AnnotationUtil and passed to both requests.
     */
    @Extra(name = ARG_MATCH_ID)
    private Long matchId;

    /**
     * Paging cursor taken from the last successful list response; onResume and pull-down reset it
     * to "" and 0.
     */
    private String sequence = "";
    private int mPage = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart means the subscriber already exists when onResume sends its
        // requests.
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
        setContentView(R.layout.activity_any_time_match_award_rank);
        AnnotationUtil.initAnnotation(this);
        ToolBarUtil.addSwipeBack(this);
        initView();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads the list from the first page, dropping pages
        // loaded by pull-up.
        sequence = "";
        mPage = 0;
        getData(sequence, mPage);
        MatchRequest.get_award_record(matchId, ARG_ANY_TIME_MATCH_PERSONAL_AWARD_INFO);
        User user = MyApplication.getInstance().getAccount().getCurrentUser();
        CommonUtil.loadImage(ivUserAvatar, user.getAvatar(), "");
        // String.valueOf shows the text "null" rather than throwing when the user has no name.
        tv_user_name.setText(String.valueOf(user.getName()));

    }

    private void getData(String sequence, int page) {
        MatchRequest.getAwardRecordList(matchId, sequence, page, ARG_ANY_TIME_MATCH_AWARD_RANK_INFO);

    }


    private void initView() {
        //状态栏
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // The height is changed on the existing params object so the spacer matches the status bar
        // height.
        params.height = CommonUtil.getStatusBarHeight();

        ivReturn.setOnClickListener(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The view is inflated without a parent, so AbsListView.LayoutParams are set explicitly
        // for use as a ListView header.
        View awardRankHead = LayoutInflater.from(this).inflate(R.layout.any_time_match_award_rank_head_layout, null, false);
        awardRankHead.setLayoutParams(layoutParams);
        ivUserAvatar = (RoundedImageView) awardRankHead.findViewById(R.id.ivUserAvatar);
        tv_ranking = (TextView) awardRankHead.findViewById(R.id.tv_ranking);
        tv_award = (TextView) awardRankHead.findViewById(R.id.tv_award);
        tv_user_name = (TextView) awardRankHead.findViewById(R.id.tv_user_name);
        tv_time = (TextView) awardRankHead.findViewById(R.id.tv_time);

        View awardRankCenter = LayoutInflater.from(this).inflate(R.layout.any_time_match_award_rank_center_layout, null, false);
        awardRankCenter.setLayoutParams(layoutParams);

        //刷新：全刷
        lv_award_rank.setMode(PullToRefreshBase.Mode.BOTH);
        lv_award_rank.setOnRefreshListener(onRefreshListener);
        ListView listView = lv_award_rank.getRefreshableView();
        // The two non-selectable headers take adapter positions 0 and 1, so data rows start at
        // position 2.
        listView.addHeaderView(awardRankHead, null, false);
        listView.addHeaderView(awardRankCenter, null, false);
        //添加滚动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts headers, so a value of 2 means the first data row is at
                // the top. Both headers are then off screen, and the pinned centre layout takes
                // their place.
                if (firstVisibleItem >= 2) {
                    awardRankCenterLayout.setVisibility(View.VISIBLE);
                } else {
                    awardRankCenterLayout.setVisibility(View.GONE);
                }


            }

        });

    }
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            sequence = "";
            mPage = 0;
            getData(sequence, mPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // mPage is not advanced here; the response's page value replaces it only on success,
            // so a failed load retries the same page.
            getData(sequence, mPage+1 );
        }
    };


    /**
     * The tag matches the one passed to get_award_record in onResume, which routes that response
     * here.
     */
    @Subscriber(tag = ARG_ANY_TIME_MATCH_PERSONAL_AWARD_INFO)
    private void get_award_record(BaseResponse<ResponseBean.GetAwardRecordListInfo> result){
        Log.d(TAG, "resultCode = " + result.result_code);
        // On any other result code the header keeps its previous values.
        if(result.result_code == ResponseCode.RESULT_OK) {
           tv_ranking.setText(String.valueOf(result.data.awardRank.rank));
           tv_award.setText(String.valueOf(result.data.awardRank.prize));
           tv_time.setText(result.data.awardRank.time);
        }
    }
    @Subscriber(tag = ARG_ANY_TIME_MATCH_AWARD_RANK_INFO)
    private void getAwardRecordList(BaseResponse<ResponseBean.GetAwardRecordList> result){
        Log.d(TAG, "resultCode = " + result.result_code);
        if(result.result_code == ResponseCode.RESULT_OK) {
            // The server's sequence and page become the cursor for the next pull-up.
            sequence = result.data.sequence;
            mPage = result.data.page;
            // Page 0 or a forced refresh replaces the list; any other page is appended. For
            // example, page 3 with is_force_refresh false is added after the rows already shown.
            if(result.data.page == 0) {
                updateListView(true, result.data.award_record_list);
            } else {
                if(result.data.is_force_refresh) {
                    updateListView(true, result.data.award_record_list);
                } else {
                    updateListView(false, result.data.award_record_list);
                }
            }
        }
        // Runs whatever the result code, so the refresh indicator stops even after a failed load.
        lv_award_rank.setMode(PullToRefreshBase.Mode.BOTH);
        lv_award_rank.onRefreshComplete();
    }

    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.GetAwardRecordListInfo> awardRankInfo) {
        // The adapter is created lazily on the first response and reused afterwards.
        if(adapter == null) {
            adapter = new AnyTimeMatchAwardRankAdapter(this);
        }
        if(isRefresh) {
            adapter.setData(awardRankInfo);
            // Re-setting the adapter on a replace makes the ListView redraw from the new data.
            lv_award_rank.setAdapter(adapter);
        } else {
            adapter.addData(awardRankInfo);
        }

    }

    /**
     * 视图点击事件
     * @param view
     */
    @Override
    public void onClick(View view){
        // Only the return arrow is wired to this listener; it closes the screen.
        switch (view.getId()){
            case R.id.ivReturn:
                this.finish();
                break;
            default:
                break;
        }
    }

}
