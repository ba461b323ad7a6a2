/*
 * Shows either the conversation thread or the reply list for one comment of a match, chosen by the
 * listFlag extra, and lets the user reply to, delete or report an entry. Loading is asynchronous:
 * getData sends a CommentRequest call with a string tag, and the @Subscriber method carrying the
 * same tag receives the BaseResponse and rebuilds the list. Tapping an item opens a bottom sheet
 * built in showMore, which stores the tapped item in commentInfo. The send button and the delete
 * confirmation then act on that stored item, so they depend on showMore having run first. The
 * activity is registered with EventBus only between onStart and onStop.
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
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ConversationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ConversationActivity";

    /**
     * Match id, passed into every request made here and forwarded to the report screen.
     */
    @Extra(name = ARG_MATCH_ID)
    private Long matchId;

    /**
     * 评论id
     */
    @Extra(name = ARG_COMMENT_ID)
    private Long commentId;

    /**
     * 判断请求对话列表或回复列表的标志
     */
    @Extra(name = ARG_CONVERSATION_OR_REPLY)
    private int listFlag;

    @Id
    private ListView lvConversation;

    @Id
    private View paddingView;

    /**
     * 消息发送控件及内容输入控件
     */
    @Id
    private ImageView ivSend;
    @Id
    private EditText etContent;
    @Id
    private LinearLayout llEditTool;

    /**
     * 适配器
     */
    private CommentAdapter adapter;
    /**
     * The item last opened by showMore. onClick reads its id and from_uid for both reply and
     * delete, so it stays null until an item has been tapped.
     */
    private ResponseBean.AllCommentInfo commentInfo;

    /**
     * Conversation：对话列表的标识符
     */
    public static final int ARG_CONVERSATION = 0;
    /**
     * Reply：回复列表的标识符
     */
    public static final int ARG_REPLY = 1;
    public static final String ARG_CONVERSATION_OR_REPLY = "ARG_CONVERSATION_OR_REPLY";

    public static final String ARG_COMMENT_ID = "ARG_COMMENT_ID";
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";
    /**
     * 获取对话列表标识符
     */
    private static final String ARG_CONVERSATION_LIST = "ARG_CONVERSATION_LIST";
    /**
     * 获取回复列表标识符
     */
    private static final String ARG_REPLY_LIST = "ARG_REPLY_LIST";
    /**
     * 发送消息标识符
     */
    private static final String ARG_REPLY_CONVERSATION = "ARG_REPLY_CONVERSATION";
    /**
     * 删除评论标识符
     */
    private static final String ARG_DELETE_CONVERSATION = "ARG_DELETE_CONVERSATION";
    /**
     * 删除评论确认对话框
     */
    private SelectDialog dialog;

    @Override
    protected void onStart() {
        // Registration is what lets the tagged @Subscriber methods receive responses; onStop
        // removes it.
        EventBus.getDefault().register(ConversationActivity.this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(ConversationActivity.this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        ToolBarUtil.setToolBar(this);
        init();
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so the list is refreshed again after returning from the report
        // screen.
        getData();
        super.onResume();
    }

    private void getData() {
        // Picks the request by mode; both requests take the match and comment id and answer on
        // different tags.
        if (listFlag == ARG_CONVERSATION) {
            CommentRequest.get_conversation(matchId, commentId, ARG_CONVERSATION_LIST);
        } else if (ARG_REPLY == listFlag) {
            CommentRequest.get_reply_list(matchId, commentId, ARG_REPLY_LIST);
        }
    }

    private void init() {

        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // Sizes the spacer view to the status bar height by changing its existing layout params
        // object.
        params.height = CommonUtil.getStatusBarHeight();

        if (listFlag == ARG_CONVERSATION) {
            ToolBarUtil.setTitle(this, getResources().getString(R.string.conversation_list));
        } else if (ARG_REPLY == listFlag) {
            ToolBarUtil.setTitle(this, getResources().getString(R.string.reply_list));
        }

        ivSend.setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed, so input of only spaces leaves send disabled: "  " trims to
                // "" and calls sendBtn(false).
                String content = etContent.getText().toString().trim();
                if (content.isEmpty()) {
                    sendBtn(false);
                } else {
                    sendBtn(true);
                }
            }
        });

        lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard and the input bar on any tap, so the input bar only comes
                // back through the sheet's reply button.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                llEditTool.setVisibility(View.GONE);

                ResponseBean.AllCommentInfo info = (ResponseBean.AllCommentInfo) adapter.getItem(position);

                // Entries with a nonzero is_deleted open no action sheet.
                if (0 == info.is_deleted) {
                    showMore(info);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendBtn(boolean enable) {
        // Enables or disables the send icon and swaps between its light and gray images to match.
        ivSend.setEnabled(enable);
        if (enable) {
            ivSend.setImageDrawable(getResources().getDrawable(R.mipmap.icon_comment_send_light));
        } else {
            ivSend.setImageDrawable(getResources().getDrawable(R.mipmap.icon_comment_send_gray));
        }
    }

    /**
     * 获取对话列表
     * @param result
     */
    @Subscriber(tag = ARG_CONVERSATION_LIST)
    private void getConversation(BaseResponse<ResponseBean.ConversationList> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // Both list handlers build a new adapter on each successful response and replace the
            // whole list instead of updating the old adapter.
            adapter = new CommentAdapter(this, CommentAdapter.ARG_ALL_COMMENT, matchId, 2);
            adapter.setData(result.data.comment_list);
            lvConversation.setAdapter(adapter);
        }
    }

    /**
     * 获取回复列表
     * @param result
     */
    @Subscriber(tag = ARG_REPLY_LIST)
    private void getReply(BaseResponse<ResponseBean.ConversationList> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            adapter = new CommentAdapter(this, CommentAdapter.ARG_ALL_COMMENT, matchId, 2);
            adapter.setData(result.data.comment_list);
            lvConversation.setAdapter(adapter);
        }
    }

    /**
     * 删除评论
     * @param result
     */
    @Subscriber(tag = ARG_DELETE_CONVERSATION)
    private void delete(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // After a successful delete the current list is requested again so the removed entry
        // disappears.
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
            getData();
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    private void showMore(final ResponseBean.AllCommentInfo info) {
        // Kept so that onClick can send a reply to, or delete, this entry later.
        commentInfo = info;

        // This local dialog hides the SelectDialog field of the same name inside this method; the
        // field is only set by showDeleteDialog.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.edit_dialog);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchors the sheet to the bottom of the screen at full width and content height.
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        TextView reply = (TextView) dialog.findViewById(R.id.tvTop);
        // Reply is offered only in conversation mode. The author check below runs afterwards so it
        // can still hide the button.
        if (listFlag == ARG_CONVERSATION) {
            reply.setVisibility(View.VISIBLE);
        } else if (ARG_REPLY == listFlag) {
            reply.setVisibility(View.GONE);
        }

        /**
         * 判断是否为自己的评论,是则不显示   回复   按钮
         */
        Long uid = MyApplication.getInstance().getAccount().getUserId();
        // getUserId must not return null here, because equals is called on it.
        if (uid.equals(info.from_uid)) {
            reply.setVisibility(View.GONE);
        }
        reply.setText(R.string.reply);
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                llEditTool.setVisibility(View.VISIBLE);
                // The hint joins the reply string, the author's name and the whose_comment string,
                // with spaces between them.
                etContent.setHint(getResources().getString(R.string.reply) + " " + info.name + " " +
                        getResources().getString(R.string.whose_comment));

                etContent.setFocusable(true);
                etContent.setFocusableInTouchMode(true);
                etContent.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opens the keyboard for the field that has just taken focus.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        TextView delete = (TextView) dialog.findViewById(R.id.tvCenter);
        LinearLayout llDelete = (LinearLayout) dialog.findViewById(R.id.llCenter);

        // The delete row is shown only when delete_flag is nonzero.
        if (info.delete_flag == 0) {
            llDelete.setVisibility(View.GONE);
        } else {
            llDelete.setVisibility(View.VISIBLE);
        }
        delete.setText(R.string.delete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button of the new dialog is wired to this activity's onClick, which
                // handles it under R.id.tvConfirm.
                showDeleteDialog();
                dialog.dismiss();
            }
        });

        LinearLayout report = (LinearLayout) dialog.findViewById(R.id.llReport);
        report.setVisibility(View.VISIBLE);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConversationActivity.this, ReportActivity.class);
                intent.putExtra(ARG_MATCH_ID, matchId);
                intent.putExtra("ARG_REPORT_FLAG", ReportActivity.ARG_REPORT_COMMENT);
                // The report screen gets the match, a comment-report flag and the tapped entry's
                // id.
                intent.putExtra(ARG_COMMENT_ID, info.id);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSend:
                // The text is checked again here, so the empty toast covers any path where send is
                // clicked with blank text.
                String content = etContent.getText().toString().trim();

                if (content.isEmpty()) {
                    CommonUtil.showToast(R.string.comment_can_not_empty, Toast.LENGTH_SHORT);
                } else {
                    // The reply targets the stored entry's id and its author from_uid. The result
                    // comes back to replyComment.
                    CommentRequest.reply_in_conversation(matchId, commentInfo.id, commentInfo.from_uid, content, ARG_REPLY_CONVERSATION);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    llEditTool.setVisibility(View.GONE);
                }
                break;
            case R.id.tvConfirm:
                // Deletes the stored entry and closes the SelectDialog field; the result arrives
                // in delete.
                CommentRequest.delete(matchId, commentInfo.id, ARG_DELETE_CONVERSATION);
                dialog.dismiss();
                break;
        }
    }

    /**
     * 展示删除评论dialog
     */
    private void showDeleteDialog() {
        // Kept in the field so onClick can dismiss it after confirming.
        dialog = SelectDialog.showDialog(this);
        dialog.setDescription(R.string.make_sure_delete);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getCancel().setTextColor(getResources().getColor(R.color.app_font_black_2));
        TextView tvConfirm = dialog.getConfirm();
        tvConfirm.setTextColor(getResources().getColor(R.color.app_primary_color_red));
        tvConfirm.setOnClickListener(this);
        dialog.show();
    }

    /**
     * 回复成功处理函数
     * @param result
     */
    @Subscriber(tag = ARG_REPLY_CONVERSATION)
    private void replyComment(BaseResponse<ResponseBean.AddComment> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.comment_success, Toast.LENGTH_SHORT);
            getData();
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }

        // Runs on success and on failure alike; clearing the text also fires the watcher, which
        // disables send.
        etContent.setText("");
        etContent.setHint(getResources().getString(R.string.say_something));
    }

}
