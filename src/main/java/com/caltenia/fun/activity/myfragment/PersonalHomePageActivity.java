/*
 * Shows one user's home page: a profile header and a timeline of the events they took part in,
 * loaded a page at a time. Requests go out through UserRequest with a tag. The answers come back
 * over EventBus to the two tagged subscriber methods, and only while the activity is between
 * onStart and onStop. Each timeline answer stores the sequence and page that the next request must
 * send, and pulling at the list end asks for the following page. Page 0 or a forced refresh
 * replaces the adapter's rows; any other page appends them.
 */
package com.caltenia.fun.activity.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.adapter.PersonalHomePageAdapter;
import com.caltenia.fun.annotation.Extra;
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

public class PersonalHomePageActivity extends BaseActivity{
    private final static String TAG = PersonalHomePageActivity.class.getSimpleName();
    private static final String ARG_HOME_PAGE_INFO = "ARG_HOME_PAGE_INFO";
    private static final String ARG_EVENT_TIME_LINE_INFO = "ARG_EVENT_TIME_LINE_INFO";
    /**
     * Intent extra key for the user whose page is shown; it is read into uid and sent with both
     * requests.
     */
    public static final String ARG_USER_ID = "ARG_USER_ID";

    @Id
    private View paddingView;
    @Id
    private PullToRefreshListView lvMatchComment;
    /**
     * A heading that is not part of the list; it is shown only once the in-list second header has
     * scrolled off, so the section title stays on screen.
     */
    @Id
    private LinearLayout secondHead;
    @Extra(name = ARG_USER_ID)
    private Long uid;

    private PersonalHomePageAdapter adapter;
    /**
     * Used only to decide whether the two no-comment hints show; the rows on screen are held by
     * the adapter.
     */
    private ArrayList<ResponseBean.EventTraceInfo> eventTraceList;
    /**
     * Paging cursor sent with the next timeline request; each successful timeline answer
     * overwrites both values.
     */
    private String sequence = "";
    private int mPage = 0;
    private TextView tvHeadNoComment, tvNoComment;
    private RoundedImageView ivUserPhoto;
    private ImageView ivSex;
    private TextView tvName, tvRank, tvPrize, tvRedPacket;
    /**
     * Avatar from the timeline answer; only the value held when the adapter is first built reaches
     * it.
     */
    private String avatar;

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and dropped in onStop, so answers that arrive while the activity is
        // stopped do not reach the subscribers or touch the views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_home_page);
        ToolBarUtil.setToolBar(this);

        initView();
    }


    @Override
    protected void onResume() {
        // Runs on every resume. The timeline is asked for again from page 0, which replaces the
        // list.
        UserRequest.get_home_page_data(uid, ARG_HOME_PAGE_INFO);
        getData("", 0);
        super.onResume();
    }

    /**
     * 获取数据
     */
    private void getData(String sequence, int mPage) {
        // The answer is not returned here; it reaches getEventTimeLine through the tag. An empty
        // sequence with page 0 is what onResume sends.
        UserRequest.get_event_timeline(uid, sequence, mPage, ARG_EVENT_TIME_LINE_INFO);
    }


    private void initView() {
        //设置paddingView的高度为状态栏高度
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // Sizes the spacer to the status bar so content starts below it; the params object is
        // edited in place before the first layout pass.
        params.height = CommonUtil.getStatusBarHeight();
        eventTraceList = new ArrayList<>();

        //个人首页展示信息
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Header views in a ListView need AbsListView params, and views inflated with a null
        // parent have none, so both headers get these.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(w, h);
        View personalHomePageHead = LayoutInflater.from(this).inflate(R.layout.personal_home_page_head, null, false);
        personalHomePageHead.setLayoutParams(layoutParams);
        ivUserPhoto = (RoundedImageView) personalHomePageHead.findViewById(R.id.ivUserPhoto);
        ivSex = (ImageView) personalHomePageHead.findViewById(R.id.ivSex);
        tvName = (TextView) personalHomePageHead.findViewById(R.id.tvName);
        tvRank = (TextView) personalHomePageHead.findViewById(R.id.tvRank);
        tvPrize = (TextView) personalHomePageHead.findViewById(R.id.tvPrize);
        tvRedPacket = (TextView) personalHomePageHead.findViewById(R.id.tvRedPacket);

        //头部列表
        View personalHomePageSecondHead = LayoutInflater.from(this).inflate(R.layout.personal_home_page_second_head, null, false);
        personalHomePageSecondHead.setLayoutParams(layoutParams);
        tvNoComment = (TextView) personalHomePageSecondHead.findViewById(R.id.tvNoComment);
        // There are two no-comment hints, one inside the in-list header and one inside the outside
        // heading; updateListView toggles both together.
        tvHeadNoComment = (TextView) secondHead.findViewById(R.id.tvNoComment);

        // Only a pull at the list end triggers loading, and it fetches the next page; this list
        // has no pull-down refresh.
        lvMatchComment.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lvMatchComment.setOnRefreshListener(onRefreshListener);
        ListView listView = lvMatchComment.getRefreshableView();
        // Headers are added as non-selectable, so taps on them do not reach the item click
        // listener.
        listView.addHeaderView(personalHomePageHead, null, false);
        listView.addHeaderView(personalHomePageSecondHead, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Positions 0 and 1 are the two headers. Once the first visible row is past them,
                // e.g. firstVisibleItem 2, the outside heading shows.
                if (firstVisibleItem >= 2) {
                    secondHead.setVisibility(View.VISIBLE);
                } else {
                    secondHead.setVisibility(View.GONE);
                }
            }
        });

        lvMatchComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts rows placed ahead of the adapter's items, so it is
                // shifted by 3; position 3 maps to adapter item 0.
                ResponseBean.EventTraceInfo eventTraceInfo = (ResponseBean.EventTraceInfo) adapter.getItem(position - 3);
                //进入对应的赛事
                Intent intent = new Intent(PersonalHomePageActivity.this, MatchDetailActivity.class);
                intent.putExtra("ARG_MATCH_ID", eventTraceInfo.match_id);
                startActivity(intent);
            }
        });

    }


    @Subscriber(tag = ARG_HOME_PAGE_INFO)
    private void getHomePageData(BaseResponse<ResponseBean.HomePageData> result) {
        Log.d(TAG, "resultCode = " + result.result_code);

        if (result.result_code == ResponseCode.RESULT_OK) {
            // The profile header is filled only on success; on failure it keeps whatever it showed
            // before.
            CommonUtil.loadImage(ivUserPhoto, result.data.avatar, "");
            // Sex 1 and 2 each pick an icon; any other value leaves the icon as it was.
            if (1 == result.data.sex) {
                ivSex.setImageResource(R.mipmap.sex_man);
            } else if (2 == result.data.sex) {
                ivSex.setImageResource(R.mipmap.sex_woman);
            }
            tvName.setText(result.data.name);
            tvRank.setText(result.data.match_count);
            tvPrize.setText(result.data.award);
            tvRedPacket.setText(result.data.packet);

        }
    }

    @Subscriber(tag = ARG_EVENT_TIME_LINE_INFO)
    private void getEventTimeLine(BaseResponse<ResponseBean.PersonalEventTrace> result) {
        Log.d(TAG, "resultCode = " + result.result_code);

        if (result.result_code == ResponseCode.RESULT_OK) {
            // Saves the cursor from the answer so the next pull continues after it; e.g. an answer
            // with page 2 makes the next pull request page 3.
            sequence = result.data.sequence;
            mPage = result.data.page;
            avatar = result.data.avatar;
            // Page 0, or a later page flagged as a forced refresh, replaces the rows; any other
            // page is appended.
            if (result.data.page == 0) {
                updateListView(true, result.data.timeline_event_list);
            } else {
                if (result.data.is_force_refresh) {
                    //强制刷新时重新设置列表数据
                    updateListView(true, result.data.timeline_event_list);
                } else {
                    updateListView(false, result.data.timeline_event_list);
                }
            }
        }

        // Runs on failure too, so the loading indicator stops and pull-from-end stays enabled.
        lvMatchComment.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lvMatchComment.onRefreshComplete();
    }

    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.EventTraceInfo> eventTraceInfo) {
        eventTraceList.addAll(eventTraceInfo);
        if (eventTraceList.isEmpty()) {
            tvHeadNoComment.setVisibility(View.VISIBLE);
            tvNoComment.setVisibility(View.VISIBLE);
        } else {
            tvHeadNoComment.setVisibility(View.GONE);
            tvNoComment.setVisibility(View.GONE);
        }

        // The adapter is built once and reused, so its avatar is fixed at that point.
        if (adapter == null) {
            adapter = new PersonalHomePageAdapter(this, avatar);
        }
        // A refresh resets the adapter's rows and sets the adapter on the list again; otherwise
        // the rows are only added to the adapter.
        if (isRefresh) {
            adapter.setData(eventTraceInfo);
            lvMatchComment.setAdapter(adapter);

        } else {
            adapter.addData(eventTraceInfo);
        }

    }

    /**
     * Fires only for a pull at the list end, the mode set in initView. It asks for the page after
     * the last one received, using that answer's sequence.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(sequence, mPage + 1);
        }
    };

}
