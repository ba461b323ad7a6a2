/*
 * Shows a paged list of notices with pull-down reload, pull-up load-more, an unread count and a
 * mark-all-as-read action. Requests go out through NoticeRequest with a tag, and the responses
 * return through EventBus to the @Subscriber method with the same tag. sequence and mPage hold the
 * paging position from the last list response. initData resets them and asks for page 0, and
 * pull-up asks for the next page with the stored sequence. noticeList mirrors the adapter's rows,
 * and its first entry supplies the timestamps sent for acknowledging and marking as read.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.adapter.NoticeAdapter;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.NoticeRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class NoticeActivity extends BaseActivity {
    final private static String TAG = "NoticeFragment";
    /**
     * EventBus tags that route each request's response to the subscriber method declaring the same
     * tag.
     */
    private final static String ARG_ACK_INITIAL_NOTICE_LIST = "ARG_ACK_INITIAL_NOTICE_LIST";
    private final static String ARG_NOTICE_LIST = "ARG_NOTICE_LIST";
    private final static String ARG_SET_READ_BY_TIMESTAMP = "ARG_SET_READ_BY_TIMESTAMP";

    @Id private PullToRefreshListView lvNotice;
    @Id private TextView tvMarkAsRead;
    @Id private TextView tvUnreadNum;
    @Id private LinearLayout llUnread;
    @Id private View paddingView;


    private NoticeAdapter adapter;
    /**
     * Taken from each list response and sent back with the next-page request. initData resets it
     * together with mPage.
     */
    private String sequence = "";
    /**
     * This is the page number reported by the last response, not the last request. Pull-up asks
     * for mPage + 1.
     */
    private int mPage = 0;
    /**
     * Cleared on refresh and extended on load-more, so it holds the same rows as the adapter.
     */
    private ArrayList<ResponseBean.NoticeInfo> noticeList = new ArrayList<ResponseBean.NoticeInfo>();

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            initData();
        }

        @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            getData(mPage + 1, sequence);
        }
    };

    @Override public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ToolBarUtil.setToolBar(this);

        initView();
    }

    @Override public void onResume() {
        // Every resume reloads from page 0, including the return from CommentDetailActivity.
        initData();
        super.onResume();
    }

    private void initView() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        lvNotice.setMode(PullToRefreshBase.Mode.BOTH);
        lvNotice.setOnRefreshListener(mOnRefreshListener2);

        tvMarkAsRead.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With nothing loaded, nothing is sent. Otherwise the first row's timestamp is the
                // mark point.
                if (!noticeList.isEmpty()) {
                    NoticeRequest.set_read_by_timestamp(noticeList.get(0).timestamp, ARG_SET_READ_BY_TIMESTAMP);
                }
            }
        });
        lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indices, so position 1 opens the first
                // notice.
                ResponseBean.NoticeInfo noticeInfo = (ResponseBean.NoticeInfo) adapter.getItem(position - 1);
                Intent intent = new Intent(NoticeActivity.this, CommentDetailActivity.class);
                intent.putExtra("ARG_COMMENT_ID", noticeInfo.data0);
                intent.putExtra("ARG_NOTICE_ID", noticeInfo.id);
                intent.putExtra("ARG_IS_READ", noticeInfo.is_read);
                startActivity(intent);
            }
        });
    }

    /**
     * Resets the paging state so the next response starts a fresh list.
     */
    private void initData() {
        sequence = "";
        mPage = 0;
        getData(mPage, sequence);
    }

    private void getData(int page, String sequence) {
        NoticeRequest.get_list(sequence, page, ARG_NOTICE_LIST);
    }


    /**
     * A success needs no action; only failures show the server's message.
     */
    @Subscriber(tag = ARG_ACK_INITIAL_NOTICE_LIST) private void getAckInitialGetList(BaseResponse response) {
        Log.d(TAG, "resultCode = " + response.result_code);
        if (response.result_code != ResponseCode.RESULT_OK) {
            CommonUtil.showToast(response.result_msg, Toast.LENGTH_SHORT);
        }
    }

    @Subscriber(tag = ARG_NOTICE_LIST) private void getNoticeList(BaseResponse<ResponseBean.Notice> response) {
        Log.d(TAG, "resultCode = " + response.result_code);
        if (response.result_code == ResponseCode.RESULT_OK) {
            sequence = response.data.sequence;
            //加载更多所需
            mPage = response.data.page;
            Log.d(TAG, "page = " + mPage);
            // Example: page 0 with 20 notices replaces the list with those 20 and acknowledges the
            // first one's timestamp. A following pull-up requests page 1, and that answer appends
            // 20 more to make 40.
            if (response.data.page == 0) {
                updateListView(true, response.data.notice_list);
                if (!response.data.notice_list.isEmpty()) {
                    NoticeRequest.ack_initial_get_list(response.data.notice_list.get(0).timestamp, ARG_ACK_INITIAL_NOTICE_LIST);
                }
            } else {
                // A later page flagged is_force_refresh replaces the list instead of appending.
                if (response.data.is_force_refresh) {
                    updateListView(true, response.data.notice_list);
                } else {
                    updateListView(false, response.data.notice_list);
                }
            }
            // The unread count is updated on every successful response, whether the page was
            // replaced or appended.
            tvUnreadNum.setText(String.valueOf(response.data.unread_num));
        } else {
            CommonUtil.showToast(response.result_msg, Toast.LENGTH_SHORT);
        }
        // Runs for errors too, so the pull indicator always stops and both pull directions stay
        // available.
        lvNotice.setMode(PullToRefreshBase.Mode.BOTH);
        lvNotice.onRefreshComplete();
    }

    /**
     * Keeps noticeList and the adapter in step. A refresh clears noticeList, gives the adapter the
     * new rows and reattaches it, while a load-more appends to both. The adapter is created once
     * and then reused.
     */
    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.NoticeInfo> noticeInfo) {
        if (isRefresh) {
            noticeList.clear();
        }
        noticeList.addAll(noticeInfo);
        if (adapter == null) {
            adapter = new NoticeAdapter(this);
        }
        if (isRefresh) {
            adapter.setData(noticeInfo);
            lvNotice.setAdapter(adapter);

        } else {
            adapter.addData(noticeInfo);
        }
    }

    @Subscriber(tag = ARG_SET_READ_BY_TIMESTAMP) private void setReadByTimestamp(BaseResponse<ResponseBean.UnreadNum> response) {
        Log.d(TAG, "resultCode = " + response.result_code);
        if (response.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.setting_success, Toast.LENGTH_SHORT);
            tvUnreadNum.setText(String.valueOf(response.data.unread_num));
            // Reloads from page 0, and that response sets the unread count again from the list
            // data.
            initData();
        } else {
            CommonUtil.showToast(response.result_msg, Toast.LENGTH_SHORT);
        }
    }
}
