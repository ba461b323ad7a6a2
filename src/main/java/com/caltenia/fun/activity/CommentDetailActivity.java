/*
 * Shows one comment's detail and lets the user like it, reply to it, delete it, open its
 * conversation or replies, report it, or jump to its match. Each action is a request through
 * CommentRequest or NoticeRequest tagged with one of the ARG_ constants. The result comes back to
 * the @Subscriber method with that tag, which the EventBus reaches only between onStart and
 * onStop. The detail response is the hub: it fills the views and sets the fields that the click
 * handlers and the bottom sheet then use. onResume and any successful reply or delete request the
 * detail again.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.CommentRequest;
import com.caltenia.fun.network.NoticeRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommentDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CommentDetailActivity";
    /**
     * Event tags pairing each request with its subscriber; ARG_REPORT_COMMENT carries replies,
     * while reports are made in ReportActivity.
     */
    private static final String ARG_COMMENT_DETAIL = "ARG_COMMENT_DETAIL";
    private static final String ARG_DOING_LIKE = "ARG_DOING_LIKE";
    private static final String ARG_REPORT_COMMENT = "ARG_REPORT_COMMENT";
    private static final String ARG_DELETE_COMMENT = "ARG_DELETE_COMMENT";
    private static final String ARG_SET_READ = "ARG_SET_READ";
    /**
     * Public keys under which callers pass the comment id, the notice id and the notice's read
     * state.
     */
    public static final String ARG_COMMENT_ID = "ARG_COMMENT_ID";
    public static final String ARG_NOTICE_ID = "ARG_NOTICE_ID";
    public static final String ARG_IS_READ = "ARG_IS_READ";
    /**
     * Filled only by a successful detail response. Until one arrives they are null; the like and
     * more actions then do nothing, the other click handlers use them as they are.
     */
    private Long id;
    private Long matchId;
    private Long from_uid;

    @Id
    private RoundedImageView ivUserPhoto;
    @Id
    private TextView tvUserName;
    @Id
    private TextView tvTime;
    @Id
    private TextView tvCommentContent;
    @Id
    private TextView tvLikeNum;
    @Id
    private LinearLayout llToName;
    @Id
    private TextView tvToName;
    @Id
    private TextView tvRightBtn;
    @Id
    private ImageView ivLike;
    @Id
    private LinearLayout llLike;
    @Id
    private LinearLayout llCommentDetail;
    @Id
    private EditText etContent;
    @Id
    private ImageView ivSend;
    @Id
    private View paddingView;

    @Extra(name = ARG_COMMENT_ID)
    private Long commentId;

    /**
     * The delete confirmation dialog; its confirm button routes back to onClick as tvConfirm,
     * which dismisses it.
     */
    private SelectDialog dialog;

    //通知的已读状态
    @Extra(name = ARG_IS_READ)
    private int isRead;
    /**
     * Used only by the set_read call in onCreate.
     */
    @Extra(name = ARG_NOTICE_ID)
    private Long noticeId;
    /**
     * Last successful detail response; the action sheet opens only once it is set.
     */
    private BaseResponse<ResponseBean.CommentDetail> detail;
    /**
     * Like state per comment id. Each detail response fills it, and a successful like sets it to
     * true.
     */
    private Map<Long, Boolean> isLiked = new HashMap<>();

    @Override
    public void onStart() {
        // Subscribers receive responses only between this call and the unregister in onStop, so an
        // answer that arrives after onStop is not handled here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        ToolBarUtil.setToolBar(this, true, R.string.go_to_match, ToolBarUtil.TAG_TEXT);
        init();
        //如果没读过
        if (isRead == 0) {
            // Marks the notice read on open when the extra says it is unread; setRead only shows a
            // toast on failure.
            NoticeRequest.set_read(noticeId, ARG_SET_READ);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from the match, conversation or report screens
        // fetches the comment again.
        initData();
        super.onResume();
    }

    private void initData() {
        CommentRequest.get(commentId, ARG_COMMENT_DETAIL);
    }

    private void init() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        tvRightBtn.setTextColor(getResources().getColor(R.color.app_primary_color_red));
        tvRightBtn.setOnClickListener(this);
        llLike.setOnClickListener(this);
        llCommentDetail.setOnClickListener(this);
        ivSend.setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit; whitespace-only input counts as empty, so "  "
                // disables the send button.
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
        // The enabled state and the icon change together, so a gray icon means taps on send are
        // not delivered.
        ivSend.setEnabled(enable);
        if (enable) {
            ivSend.setImageDrawable(getResources().getDrawable(R.mipmap.icon_comment_send_light));
        } else {
            ivSend.setImageDrawable(getResources().getDrawable(R.mipmap.icon_comment_send_gray));
        }
    }

    @Subscriber(tag = ARG_COMMENT_DETAIL)
    private void get(BaseResponse<ResponseBean.CommentDetail> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            //点赞 和评论用的match_id
            id = result.data.comment.id;
            matchId = result.data.match_id;
            from_uid = result.data.comment.from_uid;
            detail = result;
            //加载图片
            CommonUtil.loadImage(ivUserPhoto, result.data.comment.avatar, "");
            tvUserName.setText(result.data.comment.name);
            tvTime.setText(result.data.comment.publish_time);
            tvCommentContent.setText(result.data.comment.content);
            // An empty to_name hides the addressee row; otherwise the row shows the name.
            if (result.data.comment.to_name.isEmpty()) {
                llToName.setVisibility(View.GONE);
            } else {
                llToName.setVisibility(View.VISIBLE);
                tvToName.setText(result.data.comment.to_name);
            }
            // A like count of 0 hides the number instead of showing 0.
            if (result.data.comment.like_count != 0) {
                tvLikeNum.setVisibility(View.VISIBLE);
                tvLikeNum.setText(String.valueOf(result.data.comment.like_count));
            } else {
                tvLikeNum.setVisibility(View.GONE);
            }
            // Any nonzero is_liked records the comment as liked, which stops onClick from sending
            // another like.
            if (result.data.comment.is_liked == 0) {
                isLiked.put(result.data.comment.id, false);
            } else {
                isLiked.put(result.data.comment.id, true);
            }
            if (1 == result.data.comment.is_liked) {
                ivLike.setImageDrawable(getResources().getDrawable(R.mipmap.icon_like_light));
            } else {
                ivLike.setImageDrawable(getResources().getDrawable(R.mipmap.icon_like));
            }
        }
    }

    @Subscriber(tag = ARG_DOING_LIKE)
    private void like(BaseResponse<ResponseBean.Like> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // On success the displayed count comes from the response. The current user's id is
            // compared with from_uid: for the user's own comment only a toast is shown, and the
            // icon and count stay as they were.
            Long uid = MyApplication.getInstance().getAccount().getUserId();
            if (uid.equals(from_uid)) {
                CommonUtil.showToast(R.string.can_not_like_yourself, Toast.LENGTH_SHORT);
            } else {
                // Marks commentId as liked and lights the icon; the count shown is the server's
                // like_count.
                isLiked.put(commentId, true);
                ivLike.setImageDrawable(getResources().getDrawable(R.mipmap.icon_like_light));
                tvLikeNum.setVisibility(View.VISIBLE);
                tvLikeNum.setText(String.valueOf(result.data.like_count));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRightBtn:
                // The top-right button opens the comment's match, using matchId from the last
                // detail response.
                Intent intent = new Intent(this, MatchDetailActivity.class);
                intent.putExtra("ARG_MATCH_ID", matchId);
                startActivity(intent);
                break;
            case R.id.llLike:
                // A like is sent only while the comment is known and not liked. There is no unlike
                // path here.
                if (Boolean.FALSE.equals(isLiked.get(id))) {
                    CommentRequest.like(matchId, id, ARG_DOING_LIKE);
                }
                break;
            case R.id.ivSend:
                // The trimmed text is both checked and sent, so leading and trailing spaces are
                // dropped.
                String content = etContent.getText().toString().trim();
                if(content.isEmpty()){
                    CommonUtil.showToast(R.string.comment_can_not_empty,Toast.LENGTH_SHORT);
                }
                else {
                    // The reply is addressed to this comment's author. The input is cleared later
                    // in replyComment, whether the reply succeeds or fails.
                    CommentRequest.reply(matchId, id, from_uid, content, ARG_REPORT_COMMENT);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard right after sending, before the response arrives.
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.llCommentDetail:
                // Tapping the comment body hides the keyboard and opens the action sheet, but only
                // after a detail has loaded.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (detail != null) {
                    showMore(detail);
                }
                break;
            case R.id.tvConfirm:
                // Requests deletion of the loaded comment id; the result is handled in delete().
                CommentRequest.delete(matchId,id,ARG_DELETE_COMMENT);
                dialog.dismiss();
                break;
        }
    }

    @Subscriber(tag = ARG_REPORT_COMMENT)
    private void replyComment(BaseResponse<ResponseBean.AddComment> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // On success a toast is shown and the detail is reloaded so new counts and flags appear;
        // on failure the server's message is shown.
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.comment_success,Toast.LENGTH_SHORT);
            initData();
        } else {
            CommonUtil.showToast(result.result_msg,Toast.LENGTH_SHORT);
        }
        etContent.setText("");
        // Restores the default hint after the text is cleared.
        etContent.setHint(getResources().getString(R.string.say_something));
    }

    //弹出下方弹出layout
    private void showMore(final BaseResponse<ResponseBean.CommentDetail> detail) {
        // A new bottom sheet is built for each tap. This local dialog shadows the field, which
        // holds only the delete confirmation.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.edit_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom gravity with full width and wrapped height makes the dialog sit as a sheet along
        // the screen's lower edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        dialogWindow.setAttributes(lp);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //回复
        TextView reply = (TextView) dialog.findViewById(R.id.tvTop);
        Long uid = MyApplication.getInstance().getAccount().getUserId();
        // The reply row is hidden when the comment is the user's own; its click listener is still
        // set below.
        if (uid.equals(from_uid)) {
            reply.setVisibility(View.GONE);
        }
        reply.setText(R.string.reply);
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Focuses the input and toggles the soft keyboard; the reply itself is sent later
                // from ivSend.
                etContent.setFocusable(true);
                etContent.setFocusableInTouchMode(true);
                etContent.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        //删除
        TextView delete = (TextView) dialog.findViewById(R.id.tvCenter);
        LinearLayout llDelete = (LinearLayout) dialog.findViewById(R.id.llCenter);
        // Each row follows its server flag: 0 hides it and any other value shows it. The same rule
        // holds for the conversation and reply-list rows below.
        if (detail.data.comment.delete_flag == 0) {
            llDelete.setVisibility(View.GONE);
        } else {
            llDelete.setVisibility(View.VISIBLE);
        }
        delete.setText(R.string.delete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation and closes this sheet; the delete request is sent only
                // from the confirm button in onClick.
                showDeleteDialog();
                dialog.dismiss();
            }
        });

        //大家都说
        LinearLayout conversation = (LinearLayout) dialog.findViewById(R.id.llConversation);
        if (detail.data.comment.see_conversation_flag == 0) {
            conversation.setVisibility(View.GONE);
        } else {
            conversation.setVisibility(View.VISIBLE);
        }
        conversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conversation and reply-list rows open the same screen, told apart by
                // ARG_CONVERSATION versus ARG_REPLY.
                Intent intent = new Intent(CommentDetailActivity.this, ConversationActivity.class);
                intent.putExtra("ARG_MATCH_ID", matchId);
                intent.putExtra("ARG_COMMENT_ID", detail.data.comment.id);
                intent.putExtra("ARG_CONVERSATION_OR_REPLY", ConversationActivity.ARG_CONVERSATION);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        //查看回复
        LinearLayout replyList = (LinearLayout) dialog.findViewById(R.id.llReplyList);
        if (detail.data.comment.see_reply_flag == 0) {
            replyList.setVisibility(View.GONE);
        } else {
            replyList.setVisibility(View.VISIBLE);
        }
        replyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentDetailActivity.this, ConversationActivity.class);
                intent.putExtra("ARG_MATCH_ID", matchId);
                intent.putExtra("ARG_COMMENT_ID", detail.data.comment.id);
                intent.putExtra("ARG_CONVERSATION_OR_REPLY", ConversationActivity.ARG_REPLY);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        //举报
        LinearLayout report = (LinearLayout) dialog.findViewById(R.id.llReport);
        // Report is always shown, whatever the flags and whoever wrote the comment.
        report.setVisibility(View.VISIBLE);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report itself is made in ReportActivity; this passes the match, the comment
                // id and a comment-report flag.
                Intent intent = new Intent(CommentDetailActivity.this, ReportActivity.class);
                intent.putExtra("ARG_MATCH_ID", matchId);
                intent.putExtra("ARG_REPORT_FLAG", ReportActivity.ARG_REPORT_COMMENT);
                intent.putExtra("ARG_COMMENT_ID", detail.data.comment.id);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeleteDialog() {
        // Kept in the field so that onClick's tvConfirm case can dismiss it.
        dialog = SelectDialog.showDialog(this);
        dialog.setDescription(R.string.make_sure_delete);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getCancel().setTextColor(getResources().getColor(R.color.app_font_black_2));
        TextView tvConfirm = dialog.getConfirm();
        tvConfirm.setTextColor(getResources().getColor(R.color.app_primary_color_red));
        // The confirm button uses this activity as its listener, so its tap arrives in onClick
        // under R.id.tvConfirm.
        tvConfirm.setOnClickListener(this);
        dialog.show();
    }

    @Subscriber(tag = ARG_DELETE_COMMENT)
    private void delete(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // Only a success is acted on: a toast, then the detail is requested again.
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
            initData();
        }
    }

    @Subscriber(tag = ARG_SET_READ)
    private void setRead(BaseResponse<ResponseBean.UnreadNum> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // Only failures are shown; the unread count in a successful response is not used here.
        if (result.result_code != ResponseCode.RESULT_OK) {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }
}
