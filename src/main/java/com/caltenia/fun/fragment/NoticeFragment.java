/*
 * Shows a pull-to-refresh list of notices with an unread counter and a mark-all-read action. Pages
 * are fetched with NoticeRequest.get_list using a page number and a sequence token, and replies
 * come back through EventBus under ARG_NOTICE_LIST. Each reply replaces the stored page and
 * sequence, so pulling up asks for the page after the one last received. A page-0 reply replaces
 * the list and acknowledges its newest timestamp, and later pages are appended unless the server
 * forces a refresh. Marking all as read sends the first entry's timestamp and reloads from page 0
 * on success.
 */
package com.caltenia.fun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.CommentDetailActivity;
import com.caltenia.fun.adapter.NoticeAdapter;
import com.caltenia.fun.annotation.AnnotationUtil;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.NoticeRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class NoticeFragment extends Fragment {
    private static final String TAG = "NoticeFragment";
    private static final String ARG_NOTICE_LIST = "ARG_NOTICE_LIST";
    /**
     * Paging state: it is reset to an empty sequence and page 0 by initData and overwritten by
     * every successful list reply.
     */
    private String sequence = "";
    private int mPage = 0;
    private static final String ARG_SET_READ_BY_TIMESTAMP = "ARG_SET_READ_BY_TIMESTAMP";
    private static final String ARG_ACK_INITIAL_NOTICE_LIST = "ARG_ACK_INITIAL_NOTICE_LIST";
    @Id
    private PullToRefreshListView lvNotice;
    @Id
    private TextView tvUnreadNum;
    @Id
    private TextView tvMarkAsRead;
    @Id
    private LinearLayout llUnread;
    private NoticeAdapter adapter;
    /**
     * Holds the same entries as the adapter. Mark-as-read uses only its first element.
     */
    private ArrayList<ResponseBean.NoticeInfo> noticeList  = new ArrayList<>();

    public static NoticeFragment newInstance() {
        return new NoticeFragment();
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are injected before initView, because initView sets listeners on them straight
        // away.
        AnnotationUtil.initAnnotation(this);
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Both resume and becoming visible reload from page 0, so a fragment that is resumed and
        // visible can send two list requests.
        initData();
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView() {
        lvNotice.setMode(PullToRefreshBase.Mode.BOTH);
        lvNotice.setOnRefreshListener(mOnRefreshListener2);
        //全部标记为已读
        tvMarkAsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list nothing is sent, so no timestamp exists to mark up to.
                if (!noticeList.isEmpty()) {
                    NoticeRequest.set_read_by_timestamp(noticeList.get(0).timestamp, ARG_SET_READ_BY_TIMESTAMP);
                }
            }
        });
        lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions here are one ahead of adapter indexes, so the code subtracts 1. For
                // example, tapping the first notice gives position 1, which reads item 0.
                ResponseBean.NoticeInfo info = (ResponseBean.NoticeInfo) adapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                intent.putExtra("ARG_COMMENT_ID", info.data0);
                intent.putExtra("ARG_NOTICE_ID", info.id);
                intent.putExtra("ARG_IS_READ", info.is_read);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts over from page 0 with an empty sequence, and the reply handler then treats the result
     * as a full refresh.
     */
    private void initData() {
        sequence = "";
        mPage = 0;
        getData(mPage, sequence);
    }
    private void getData(int page, String sequence) {
        NoticeRequest.get_list(sequence, page, ARG_NOTICE_LIST);
    }

    @Subscriber(tag = ARG_ACK_INITIAL_NOTICE_LIST)
    private void getAckInitialGetList(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code.intValue() != ResponseCode.RESULT_OK) {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }
    @Subscriber(tag = ARG_NOTICE_LIST)
    private void getNoticeList(BaseResponse<ResponseBean.Notice> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            // The server's page and sequence are stored, and the next pull-up requests the stored
            // page plus 1 with this sequence.
            sequence = result.data.sequence;
            mPage = result.data.page;
            Log.d(TAG, "page = " + mPage );
            if (result.data.page == 0) {
                updateListView(true, result.data.notice_list);
                if (!result.data.notice_list.isEmpty()) {
                    // Only page 0 is acknowledged, using the timestamp of its first entry; an
                    // empty page sends no acknowledgement.
                    NoticeRequest.ack_initial_get_list(result.data.notice_list.get(0).timestamp, ARG_ACK_INITIAL_NOTICE_LIST);
                }
            } else {
                // A later page can still ask to replace the whole list instead of being appended.
                if (result.data.is_force_refresh) {
                    updateListView(true, result.data.notice_list);
                } else {
                    updateListView(false, result.data.notice_list);
                }
            }
            tvUnreadNum.setText(String.valueOf(result.data.unread_num));
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
        // Runs for success and error alike, so the pull indicator always stops and both pull
        // directions are enabled again.
        lvNotice.setMode(PullToRefreshBase.Mode.BOTH);
        lvNotice.onRefreshComplete();
    }
    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.NoticeInfo> noticeInfo) {
        // A refresh replaces the list, so the first entry stays the newest one
        if (isRefresh) {
            noticeList.clear();
        }
        noticeList.addAll(noticeInfo);
        // Created once and reused; it is attached to the list view again only on refreshes.
        if (adapter == null) {
            adapter = new NoticeAdapter(getContext());
        }
        // A refresh hands the adapter the new page and sets it on the list again, and an append
        // only adds the new rows.
        if (isRefresh) {
            adapter.setData(noticeInfo);
            lvNotice.setAdapter(adapter);
        } else {
            adapter.addData(noticeInfo);
        }
    }


    @Subscriber(tag = ARG_SET_READ_BY_TIMESTAMP)
    private void setReadByTimestamp(BaseResponse<ResponseBean.UnreadNum> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.setting_success, Toast.LENGTH_SHORT);
            tvUnreadNum.setText(String.valueOf(result.data.unread_num));
            // After a successful mark-as-read the list reloads from page 0, so the read state of
            // the rows is fetched again.
            initData();
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }

    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            initData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for the page after the last one received, using the stored sequence;
            // pull-down restarts from page 0.
            getData(mPage+1, sequence);
        }

    };

}
