/*
 * Shows the paged comment list for one match, lets the user post a comment or a reply, and offers
 * actions for each comment. Each server call goes through CommentRequest with a string tag, and
 * its result comes back to the @Subscriber method carrying the same tag, so a result reaches this
 * activity only while it is registered with EventBus between onStart and onStop. The paging state
 * in sequence and mPage is reset by initData and overwritten by each successful list response:
 * pull-down reloads from page 0, and pull-up asks for the next page. Reply mode lives in flag and
 * replyCommentInfo between the item dialog and the send button, and the comment picked in the
 * dialog stays in allCommentInfo until a delete is confirmed.
 */
package com.caltenia.fun.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.adapter.CommentAdapter;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.CommentRequest;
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
 * Serves as the click listener for both the send icon and the delete dialog's confirm button, and
 * onClick tells them apart by view id.
 */
public class AllCommentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AllCommentActivity";

    /**
     * Tag for list responses, used by the request in getData and by the subscriber getCommentList.
     */
    private static final String ARG_ALL_COMMENT_LIST = "ARG_ALL_COMMENT_LIST";

    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";

    private static final String ARG_ADD_COMMENT = "ARG_ADD_COMMENT";

    /**
     * Tag under which reply responses are delivered to replyComment; the send button passes it to
     * CommentRequest.reply.
     */
    private static final String ARG_REPORT = "ARG_REPORT";

    /**
     * Value of flag that marks reply mode; at any other time flag is -1.
     */
    private static final int ARG_REPLY_FLAG = 0;

    private static final String ARG_DELETE = "ARG_DELETE";

    @Id
    private ImageView ivSend;

    @Id
    private EditText etContent;    //评论内容

    /**
     * Delete confirmation dialog, kept as a field so onClick can dismiss it after the confirm
     * press.
     */
    private SelectDialog dialog;

    /**
     * Read from the intent extra ARG_MATCH_ID, passed to every CommentRequest call and forwarded
     * to the screens opened from the item dialog.
     */
    @Extra(name = ARG_MATCH_ID)
    private Long matchId;

    private CommentAdapter adapter;

    @Id
    private PullToRefreshListView lvAllComment;

    @Id
    private View paddingView;

    /**
     * Ordering value from the last successful list response, sent back unchanged with the next
     * page request; a fresh load sends the empty string.
     */
    private String sequence = "";// 记录排列标识

    /**
     * Page number of the last successful list response; a pull-up requests mPage + 1.
     */
    private int mPage = 0;// 记录当前页数

    /**
     * Comment whose action dialog was opened most recently; a confirmed delete sends its id.
     */
    private ResponseBean.AllCommentInfo allCommentInfo;

    /**
     * Comment being replied to; the send button reads it only while flag equals ARG_REPLY_FLAG.
     */
    private ResponseBean.AllCommentInfo replyCommentInfo;

    /**
     * Set to ARG_REPLY_FLAG by the dialog's reply action and set back to -1 only in replyComment.
     */
    private int flag = -1;

    @Id
    private LinearLayout llNoComment;

    /**
     * Running list of every item loaded since the last refresh; it decides only whether the empty
     * view is visible.
     */
    private ArrayList<ResponseBean.AllCommentInfo> commentList = new ArrayList<>();

    /**
     * Because the list mode is BOTH, either callback can fire, one for a pull-down and one for a
     * pull-up.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            initData();
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // With mPage 0 and sequence s from the last response, this requests page 1 with s, and
            // getCommentList appends the result.
            getData(mPage + 1, sequence);
        }
    };

    @Override
    protected void onStart() {
        // Registration happens in onStart, which runs before onResume, so the subscribers exist
        // before initData sends the first list request.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Once unregistered, responses that arrive while the screen is stopped do not reach these
        // subscribers.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);
        ToolBarUtil.setToolBar(this);
        init();
    }

    @Override
    protected void onResume() {
        // The list reloads from page 0 every time the screen returns to the foreground, for
        // example when coming back from ConversationActivity or ReportActivity.
        initData();
        super.onResume();
    }

    /**
     * 网络请求获取数据
     */
    private void getData(int page, String sequence) {
        // Returns at once; the response arrives later in getCommentList through the
        // ARG_ALL_COMMENT_LIST tag.
        CommentRequest.get_list(matchId, sequence, page, ARG_ALL_COMMENT_LIST);
    }

    /**
     * Clearing sequence and setting the page to 0 makes the response count as a normal refresh, so
     * the list is replaced rather than appended.
     */
    private void initData() {
        sequence = "";
        mPage = 0;
        getData(mPage, sequence);
    }

    private void init() {
        /*设置contentView内边距*/
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // Gives the spacer view the height of the status bar so the content starts below it.
        params.height = CommonUtil.getStatusBarHeight();

        lvAllComment.setMode(PullToRefreshBase.Mode.BOTH);
        lvAllComment.setOnRefreshListener(mOnRefreshListener2);

        ivSend.setOnClickListener(this);

        lvAllComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The adapter index is the list position minus one, so the first data row, at
                // position 1, maps to item 0.
                ResponseBean.AllCommentInfo allCommentInfo = (ResponseBean.AllCommentInfo) adapter.getItem(position - 1);
                showMore(allCommentInfo);
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and leaves the send icon disabled and gray.
                String content = etContent.getText().toString().trim();
                if (content.isEmpty()) {
                    sendBtn(false);
                } else {
                    sendBtn(true);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendBtn(boolean enable) {
        // Enables or disables the icon and swaps its image between the light and gray versions.
        ivSend.setEnabled(enable);
        if (enable) {
            ivSend.setImageDrawable(getResources().getDrawable(R.mipmap.icon_comment_send_light));
        } else {
            ivSend.setImageDrawable(getResources().getDrawable(R.mipmap.icon_comment_send_gray));
        }
    }

    /**
     * 评论列表
     */
    @Subscriber(tag = ARG_ALL_COMMENT_LIST)
    private void getCommentList(BaseResponse<ResponseBean.AllCommentList> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // On a failed result, sequence and mPage keep their values, so the next pull-up asks for
        // the same page again.
        if (result.result_code == ResponseCode.RESULT_OK) {
            sequence = result.data.sequence;// 记录排列标识
            // mPage takes the page number reported by the server, not the one requested, and the
            // next pull-up builds on it.
            mPage = result.data.page;
            if (result.data.page == 0) {// 正常刷新
                updateListView(true, result.data.comment_list);
            } else {
                // A later page replaces the whole list when the server sets is_force_refresh;
                // otherwise it is appended.
                if (result.data.is_force_refresh) {// 强制刷新
                    updateListView(true, result.data.comment_list);
                } else {
                    updateListView(false, result.data.comment_list);
                }
            }
        }
        // Runs after failures as well, so the pull indicator always stops and both pull directions
        // stay available.
        lvAllComment.setMode(PullToRefreshBase.Mode.BOTH);
        lvAllComment.onRefreshComplete();
    }

    /**
     * 评论列表刷新,
     * isRefresh:true 设置刷新,false 加载更多
     */
    private void updateListView(boolean isRefresh, ArrayList<ResponseBean.AllCommentInfo> commentInfos) {
        if (isRefresh) {
            commentList.clear();
        }
        commentList.addAll(commentInfos);

        if (commentList.isEmpty()) {
            llNoComment.setVisibility(View.VISIBLE);
        } else {
            llNoComment.setVisibility(View.GONE);
        }

        // Created on the first response and reused afterwards; the last constructor argument is
        // passed as it stands.
        if (adapter == null) {
            adapter = new CommentAdapter(this, CommentAdapter.ARG_ALL_COMMENT, matchId, 3);
        }
        if (isRefresh) {
            // The adapter receives only this response's items. commentList keeps the running
            // total, which is used only to decide whether the empty view is shown.
            adapter.setData(commentInfos);
            lvAllComment.setAdapter(adapter);// 刷新
        } else {
            adapter.addData(commentInfos);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSend:
                // The empty check is repeated here, so a press with blank text shows a toast and
                // sends nothing.
                String content = etContent.getText().toString().trim();
                if (content.isEmpty()) {
                    CommonUtil.showToast(R.string.comment_can_not_empty, Toast.LENGTH_SHORT);
                } else {
                    // flag equals ARG_REPLY_FLAG only after the dialog's reply action.
                    // replyCommentInfo is then the comment whose reply action was chosen, and the
                    // text is sent as a reply to its author.
                    if (flag == ARG_REPLY_FLAG) {
                        CommentRequest.reply(matchId, replyCommentInfo.id, replyCommentInfo.from_uid, content, ARG_REPORT);
                    } else {
                        CommentRequest.add(matchId, content, ARG_ADD_COMMENT);
                    }
                    // Hides the keyboard right after sending; the response handler clears the text
                    // later.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.tvConfirm:
                // allCommentInfo was set by showMore when the item dialog opened, before the
                // confirmation dialog appeared.
                CommentRequest.delete(matchId, allCommentInfo.id, ARG_DELETE);
                dialog.dismiss();
                break;
        }
    }

    /**
     * 评论
     */
    @Subscriber(tag = ARG_ADD_COMMENT)
    private void addComment(BaseResponse<ResponseBean.AddComment> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.comment_success, Toast.LENGTH_SHORT);
            initData();
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
        // The input is cleared whether or not the comment was posted.
        etContent.setText("");
    }

    /**
     * 回复
     */
    @Subscriber(tag = ARG_REPORT)
    private void replyComment(BaseResponse<ResponseBean.AddComment> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.comment_success, Toast.LENGTH_SHORT);
            initData();
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
        etContent.setText("");
        // Restores the default hint and leaves reply mode even when the reply fails, so the next
        // send posts a new comment.
        etContent.setHint(getResources().getString(R.string.say_something));
        flag = -1;
    }

    private void showMore(final ResponseBean.AllCommentInfo info) {
        // Stored so the delete confirmation, handled later in onClick, knows which comment to
        // delete.
        allCommentInfo = info;
        // This local dialog shadows the field dialog, which holds only the delete confirmation.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.edit_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchors the sheet at the bottom of the screen at full width and with the height of its
        // content.
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        TextView reply = (TextView) dialog.findViewById(R.id.tvTop);
        Long uid = MyApplication.getInstance().getAccount().getUserId();
        // The reply action is hidden when the signed-in user wrote this comment.
        if (uid.equals(info.from_uid)) {
            reply.setVisibility(View.GONE);
        }
        reply.setText(R.string.reply);
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                etContent.setHint(getResources().getString(R.string.reply) + " " + info.name + " "
                        + getResources().getString(R.string.whose_comment));
                replyCommentInfo = info;
                // Enters reply mode: the next send posts the typed text as a reply to info's
                // author.
                flag = ARG_REPLY_FLAG;
                // Makes the input focusable, focuses it and toggles the soft keyboard so the user
                // can type the reply at once.
                etContent.setFocusable(true);
                etContent.setFocusableInTouchMode(true);
                etContent.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        final TextView delete = (TextView) dialog.findViewById(R.id.tvCenter);

        LinearLayout llDelete = (LinearLayout) dialog.findViewById(R.id.llCenter);
        // The delete, conversation and reply-list rows are each shown only when their flag from
        // the server is nonzero.
        if (info.delete_flag == 0) {
            llDelete.setVisibility(View.GONE);
        } else {
            llDelete.setVisibility(View.VISIBLE);
        }
        delete.setText(R.string.delete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation dialog before closing this sheet; the confirm press is
                // handled in onClick under R.id.tvConfirm.
                showDeleteDialog();
                dialog.dismiss();
            }
        });

        LinearLayout conversation = (LinearLayout) dialog.findViewById(R.id.llConversation);
        if (info.see_conversation_flag == 0) {
            conversation.setVisibility(View.GONE);
        } else {
            conversation.setVisibility(View.VISIBLE);
        }
        conversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the conversation view for this comment; the reply-list row below opens the
                // same activity with ARG_REPLY instead.
                Intent intent = new Intent(AllCommentActivity.this, ConversationActivity.class);
                intent.putExtra(ARG_MATCH_ID, matchId);
                intent.putExtra("ARG_COMMENT_ID", info.id);
                intent.putExtra("ARG_CONVERSATION_OR_REPLY", ConversationActivity.ARG_CONVERSATION);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        LinearLayout replyList = (LinearLayout) dialog.findViewById(R.id.llReplyList);
        if (info.see_reply_flag == 0) {
            replyList.setVisibility(View.GONE);
        } else {
            replyList.setVisibility(View.VISIBLE);
        }
        replyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllCommentActivity.this, ConversationActivity.class);
                intent.putExtra(ARG_MATCH_ID, matchId);
                intent.putExtra("ARG_COMMENT_ID", info.id);
                intent.putExtra("ARG_CONVERSATION_OR_REPLY", ConversationActivity.ARG_REPLY);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        LinearLayout report = (LinearLayout) dialog.findViewById(R.id.llReport);
        // The report row is shown for every comment, whatever flags the server sent.
        report.setVisibility(View.VISIBLE);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllCommentActivity.this, ReportActivity.class);
                intent.putExtra(ARG_MATCH_ID, matchId);
                intent.putExtra("ARG_REPORT_FLAG", ReportActivity.ARG_REPORT_COMMENT);
                intent.putExtra("ARG_COMMENT_ID", info.id);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showDeleteDialog() {
        // Each call replaces the field, so onClick always dismisses the most recent confirmation
        // dialog.
        dialog = SelectDialog.showDialog(this);
        dialog.setDescription(R.string.make_sure_delete);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvCancel = dialog.getCancel();
        tvCancel.setTextColor(getResources().getColor(R.color.app_font_black_2));
        TextView tvConfirm = dialog.getConfirm();
        tvConfirm.setTextColor(getResources().getColor(R.color.app_primary_color_red));
        // Routes the confirm press to this activity's onClick, which sends the delete request and
        // dismisses the dialog.
        tvConfirm.setOnClickListener(this);
        dialog.show();
    }

    @Subscriber(tag = ARG_DELETE)
    private void delete(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // A failed delete shows nothing and leaves the list as it is; a successful one reloads it
        // from page 0.
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
            initData();
        }
    }
}
