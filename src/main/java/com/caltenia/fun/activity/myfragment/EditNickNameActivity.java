/*
 * Edits either the user's real name or nickname, chosen by the ARG_EDIT_NAME extra, and saves it
 * on the server. Clicking the right toolbar button sends the trimmed text through
 * UserRequest.set_real_name or User.updateUserInfo with a private response tag. The reply comes
 * back over EventBus to the method subscribed with that tag. On success the cached current User is
 * updated, RESULT_OK is set and the screen closes; otherwise the server message is shown. The
 * activity is registered with EventBus only between onStart and onStop, so replies posted outside
 * that window are not delivered here.
 */
package com.caltenia.fun.activity.myfragment;

import android.app.Activity;
import android.content.Intent;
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
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class EditNickNameActivity extends BaseActivity {
    public static final String ARG_NICK_NAME = "ARG_NICK_NAME";// 上次存储的昵称
    public static final String ARG_EDIT_NAME = "ARG_EDIT_NAME";// 编辑姓名/昵称
    private static final String TAG = "EditNickNameActivity";// log分析

    public static final int ARG_EDIT_REAL_NAME = 0;// 编辑姓名
    public static final int ARG_EDIT_NICK_NAME = 1;// 编辑昵称

    private static final String ARG_UPDATE_USER_NAME = "ARG_UPDATE_USER_NAME";// 更新用户姓名
    private static final String ARG_UPDATE_USER_REAL_NAME =  "ARG_UPDATE_USER_REAL_NAME"; //更新真实姓名

    @Id
    private View paddingView;

    @Id
    private EditText etNickName;

    @Id
    private TextView tvEditHint, tvRightBtn, tvTitle;

    @Extra(name = ARG_EDIT_NAME)// 默认值为编辑姓名
    private int type;

    @Extra(name = ARG_NICK_NAME)
    private String nickName = "";

    private User mUser;

    /**
     * Holds the submitted text between the click and the asynchronous reply, which copies it into
     * mUser; a second click before the reply overwrites it.
     */
    private String updateNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nick_name);

        ToolBarUtil.setToolBar(this);

        mUser = MyApplication.getInstance().getAccount().getCurrentUser();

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
        // Only real-name mode changes the title and hint; nickname mode keeps the texts from the
        // layout.
        if (type == EditNickNameActivity.ARG_EDIT_REAL_NAME) {
            tvTitle.setText(R.string.edit_real_name);
            tvEditHint.setText(R.string.input_real_name);
        }
        etNickName.setText(nickName);
        if (!"".equals(nickName)) {
            etNickName.setSelection(nickName.length());// 设置光标移至文字末端
        }

        tvRightBtn.setText(R.string.finish);
        tvRightBtn.setTextColor(getResources().getColor(R.color.app_primary_color_red));
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNickName = etNickName.getText().toString().trim();
                // 修改用户昵称/姓名
                if (1 > updateNickName.length()) {
                    CommonUtil.showToast(R.string.nick_name_number_limit, Toast.LENGTH_LONG);
                    etNickName.setFocusable(true);
                } else if (type == ARG_EDIT_REAL_NAME) {
                    UserRequest.set_real_name(updateNickName, ARG_UPDATE_USER_REAL_NAME);
                } else if (type == ARG_EDIT_NICK_NAME) {
                    // Only the name changes; empty strings go in the two middle fields and the
                    // user's current sex is passed unchanged.
                    User.updateUserInfo(updateNickName, "", "", mUser.getSex(), ARG_UPDATE_USER_NAME);
                }

            }
        });
    }

    @Subscriber(tag = ARG_UPDATE_USER_NAME)
    private void updateUserName(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {// 保存成功
            // Nickname success also marks the profile as complete and returns the new name to the
            // caller under ARG_NICK_NAME.
            mUser.setName(updateNickName);
            mUser.setIs_info_complete(true);
            CommonUtil.showToast(R.string.user_info_save_success, Toast.LENGTH_SHORT);


            Intent intent = new Intent();
            intent.putExtra(ARG_NICK_NAME, updateNickName);
            setResult(Activity.RESULT_OK, intent);// OK表示数据没问题。
            finish();// 如果点击成功关闭当前页面
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }
    @Subscriber(tag = ARG_UPDATE_USER_REAL_NAME)
    private void set_real_name(BaseResponse result){
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {// 保存成功
            mUser.setReal_name(updateNickName);
            CommonUtil.showToast(R.string.user_info_save_success, Toast.LENGTH_SHORT);


            // Unlike the nickname path, this result intent carries no extra, so the caller
            // receives only RESULT_OK.
            Intent intent = new Intent();
             setResult(Activity.RESULT_OK, intent);// OK表示数据没问题。
            finish();// 如果点击成功关闭当前页面
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }
}
