/*
 * Collects feedback text and a contact string and submits them through FeedBackRequest. The
 * contact field is prefilled with the current user's mobile number. The submit button checks both
 * fields and then sends them with the ARG_FEED_BACK tag. The reply arrives over EventBus at add,
 * which closes the screen on success or shows the server message otherwise. The activity is
 * registered with EventBus only from onStart to onStop.
 */
package com.caltenia.fun.activity.myfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.FeedBackRequest;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FeedBackActivity extends BaseActivity {
    private static final String TAG = "FeedBackActivity";// log分析

    private static final String ARG_FEED_BACK = "ARG_FEED_BACK";//意见反馈


    @Id
    private View paddingView;

    @Id
    private EditText etEditFeedback, etContact;

    @Id
    private TextView tvRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        ToolBarUtil.setToolBar(this);

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 订阅事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 取消订阅事件
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        final User user = MyApplication.getInstance().getAccount().getCurrentUser();

        etContact.setText(user.getMobile());
        // getMobile must return non-null here; with an empty number the cursor is not moved.
        if (!user.getMobile().isEmpty()) {
            etContact.setSelection(user.getMobile().length());// 设置光标移至文字末端
        }

        tvRightBtn.setText(R.string.submit);
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String contact = etContact.getText().toString().trim();
                final String content = etEditFeedback.getText().toString().trim();
                // Checks run in order, so with both fields empty only the contact toast appears.
                if (contact.isEmpty()) {// 未输入联系方式
                    CommonUtil.showToast(R.string.contact, Toast.LENGTH_SHORT);
                } else if (content.isEmpty()) {// 未输入内容
                    CommonUtil.showToast(R.string.edit_feedback, Toast.LENGTH_SHORT);
                } else {
                    // 提交数据
                    FeedBackRequest.add(contact,content,ARG_FEED_BACK);
                }
            }
        });

    }
    @Subscriber(tag = ARG_FEED_BACK)
    private void add(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // Success only shows a toast and finishes; no result intent is set for the caller.
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {// 提交成功
           CommonUtil.showToast(R.string.feed_back_success, Toast.LENGTH_SHORT);
            finish();// 如果点击成功关闭当前页面
        } else {// 提交失败
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }
}
