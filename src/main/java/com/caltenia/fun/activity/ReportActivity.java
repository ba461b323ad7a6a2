/*
 * Shows a report screen for either a match or a comment, chosen by the ARG_REPORT_FLAG extra, and
 * sends the chosen reason to the server. On each resume it asks for the list of reasons for that
 * kind of report, and the tagged reply fills the list. Tapping a listed reason submits it at once.
 * The "other reason" row instead opens a free-text box together with the toolbar submit button.
 * Each request carries an EventBus tag, and the reply arrives at the @Subscriber method with the
 * same tag; a successful report shows a toast and closes the screen.
 */
package com.caltenia.fun.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.adapter.ReportAdapter;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ReportRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;
import com.caltenia.fun.view.NonScrollListView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 举报界面
 */
public class ReportActivity extends BaseActivity {
    private static final String TAG = "ReportActivity";

    // 当前举报的类型(ARG_REPORT_COMPETITION, ARG_REPORT_COMMENT)
    public static final String ARG_REPORT_FLAG = "ARG_REPORT_FLAG";

    public static final int ARG_REPORT_COMPETITION = 0; // 举报竞猜
    public static final int ARG_REPORT_COMMENT = 1; // 举报评论

    // 竞猜ID
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";

    // 评论ID
    public static final String ARG_COMMENT_ID = "ARG_COMMENT_ID";

    @Id
    private ImageView ivOtherReason; // 其他原因箭头
    @Id
    private EditText etOtherReason; // 其他原因文本框
    @Id
    private LinearLayout llOtherReason; // 其他原因
    @Id
    private LinearLayout llOtherReportReason;
    @Id
    private View paddingView;
    @Id
    private TextView tvRightBtn;
    @Id
    private NonScrollListView lvReportReason;

    /**
     * Rebuilt by every reason-list reply, so item clicks always read from the most recent list.
     */
    private ReportAdapter adapter;// 举报理由列表Adapter

    @Extra(name = ARG_MATCH_ID)
    private Long matchId;

    @Extra(name = ARG_COMMENT_ID)
    private Long commentId;

    @Extra(name = ARG_REPORT_FLAG)
    private int reportFlag;

    // 请求举报理由订阅的TAG (举报竞猜)
    private static final String ARG_REPORT_REASON = "ARG_REPORT_REASON";
    private static final String ARG_REPORT_COMMENT_REASON = "ARG_REPORT_COMMENT_REASON"; // 请求举报理由订阅的TAG(举报评论)

    private static final String ARG_REPORT_FOR_COMMENT = "ARG_REPORT_FOR_COMMENT"; // 请求举报评论订阅的TAG(举报评论)
    private static final String ARG_REPORT_MATCH = "ARG_REPORT_MATCH"; // 请求举报竞猜订阅的TAG(举报竞猜)

    @Override
    protected void onStart() {
        // Registration lasts from onStart to onStop, so the screen handles replies only while it
        // is started, and it is already registered when onResume sends the reason-list request.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ToolBarUtil.setToolBar(ReportActivity.this, true, R.string.submit, ToolBarUtil.TAG_TEXT);
        init();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to this screen fetches the reasons again and
        // replaces the list adapter.
        if (reportFlag == ARG_REPORT_COMPETITION) {
            ReportRequest.get_match_reason_list(ARG_REPORT_REASON);
        } else if (ARG_REPORT_COMMENT == reportFlag) {
            ReportRequest.get_comment_reason_list(matchId,ARG_REPORT_COMMENT_REASON);
        }
        super.onResume();
    }



    /**
     * 初始化方法
     */
    private void init() {
        /** 获取状态栏高度 */
        View paddingView = findViewById(R.id.paddingView);
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        // The submit button stays hidden until the other-reason panel is opened, and the toggle
        // below shows and hides the two together.
        tvRightBtn.setVisibility(View.GONE);

        /**【提交】按钮 */
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = etOtherReason.getText().toString().trim();

                // The text is trimmed first, so a box holding only spaces counts as empty and
                // shows the toast instead of sending a report.
                if (reason.isEmpty()) {
                    CommonUtil.showToast(R.string.edit_reason, Toast.LENGTH_SHORT);

                } else {
                     if (reportFlag == ARG_REPORT_COMPETITION) {
                        // 举报竞猜
                        ReportRequest.report_match(matchId, reason, ARG_REPORT_MATCH);
                    } else if (ARG_REPORT_COMMENT == reportFlag) {
                        // 举报评论
                        ReportRequest.report_comment(commentId, reason, ARG_REPORT_FOR_COMMENT);
                    }
                }
            }
        });

        /** listView点击事件 */
        lvReportReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped row's string is sent as the reason straight away, with no confirmation
            // step and without the text box.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 举报理由
                String reason = (String) adapter.getItem(position);
                if (reportFlag == ARG_REPORT_COMPETITION) {
                    ReportRequest.report_match(matchId, reason, ARG_REPORT_MATCH);
                } else if (ARG_REPORT_COMMENT == reportFlag) {
                    ReportRequest.report_comment(commentId, reason, ARG_REPORT_FOR_COMMENT);
                }
            }
        });

        /** 【其他理由】点击事件 */
        llOtherReportReason.setOnClickListener(new View.OnClickListener() {
            // The arrow's visibility serves as the open/closed state: VISIBLE hides the arrow, the
            // panel and the submit button, and GONE shows all three, so a tap always swaps between
            // the two states.
            @Override
            public void onClick(View v) {
                // 点击切换显示与隐藏
                if (ivOtherReason.getVisibility() == View.VISIBLE) {
                    ivOtherReason.setVisibility(View.GONE);
                    llOtherReason.setVisibility(View.GONE);
                    tvRightBtn.setVisibility(View.GONE);
                } else if (ivOtherReason.getVisibility() == View.GONE) {
                    ivOtherReason.setVisibility(View.VISIBLE);
                    llOtherReason.setVisibility(View.VISIBLE);
                    tvRightBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取举报竞猜理由列表
     */
    @Subscriber(tag = ARG_REPORT_REASON)
    private void getMatchReasonList(BaseResponse<ResponseBean.ReportContent> result) {
        Log.d(TAG, "resultCode = " + result.result_code);

        // A failed result is only logged, and the list keeps whatever adapter it had before.
        if (result.result_code == ResponseCode.RESULT_OK) {
            adapter = new ReportAdapter(this, result.data.reason_list);
            lvReportReason.setAdapter(adapter);
        }
    }

    /**
     * 举报竞猜
     */
    @Subscriber(tag = ARG_REPORT_MATCH)
    private void reportMatch(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);

        // The screen closes only on success; on any other code it stays open and the user can
        // report again.
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.report_success, Toast.LENGTH_SHORT);
            this.finish();
        }
    }

    /**
     * 获取举报评论理由列表
     */
    @Subscriber(tag = ARG_REPORT_COMMENT_REASON)
    private void getCommentReasonList(BaseResponse<ResponseBean.ReportContent> result) {
        Log.d(TAG, "resultCode = " + result.result_code);

        if (result.result_code == ResponseCode.RESULT_OK) {
            adapter = new ReportAdapter(this, result.data.reason_list);
            lvReportReason.setAdapter(adapter);
        }
    }

    /**
     * 举报评论
     */
    @Subscriber(tag = ARG_REPORT_FOR_COMMENT)
    private void reportComment(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);

        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.report_success, Toast.LENGTH_SHORT);
            this.finish();
        }
    }
}
