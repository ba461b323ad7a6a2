/*
 * Lets the user set a payment password or, if one is already set, change it. The current user's
 * is_pay_password_setted flag decides three things: whether the old-password row is shown, how
 * many fields must be filled before the finish button is enabled, and which request the button
 * sends. Text watchers on the fields copy their trimmed contents into the fields of this class and
 * switch the button on or off. The finish click checks length and confirmation, shows a loading
 * dialog and sends a tagged request. The matching @Subscriber handler hides the dialog, and on
 * success it updates the user flag, sets the activity result and closes the screen.
 */
package com.caltenia.fun.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.activity.myfragment.ForgetPasswordActivity;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SettingPasswordActivity extends BaseActivity {
    private static final String TAG = "SettingPasswordActivity";
    // 修改与设置密码订阅TAG,区分以两种方式操作
    private static final String ARG_AMEND_SET_PASSWORD = "ARG_AMEND_SET_PASSWORD";
    private static final String ARG_SET_PASSWORD = "ARG_SET_PASSWORD";

    /**
     * Only the first-time set path puts this extra on the result Intent; the change path returns
     * an Intent without it.
     */
    public static final String ARG_PASSWORD = "ARG_PASSWORD"; // 设置成功后返回的密码

    @Id
    private View paddingView;
    @Id
    private LinearLayout llOldPassword; // 旧密码Layout
    @Id
    private TextView btnFinish; // 完成按钮
    @Id
    private EditText etEditOldPwd; // 旧密码
    @Id
    private EditText etEditPwd; // 新密码
    @Id
    private EditText etMakeSurePwd; // 确认密码
    @Id
    private TextView tv_forgetPwd; // 忘记密码

    /**
     * These hold snapshots taken by getText(), which runs on every edit and again on the finish
     * click, so they match the boxes at the time of the last edit or click.
     */
    private String oldPwd; // 旧密码
    private String newPwd; // 新密码
    private String makeSurePwd; // 确认密码

    private User user;// 当前账户信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);

        ToolBarUtil.setToolBar(SettingPasswordActivity.this);

        /** 获取状态栏高度 */
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        // Read once at creation; the same object is checked in the watchers and the click, and it
        // is updated in place when a request succeeds.
        user = MyApplication.getInstance().getAccount().getCurrentUser();
        setBtnClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from the first start until destroy (registering again is ignored), so a reply
        // that arrives while the screen is stopped is still handled.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取编辑框文本信息
     */
    private void getText() {
        // Leading and trailing spaces are dropped before both the length check and the equality
        // check.
        oldPwd = etEditOldPwd.getText().toString().trim();
        newPwd = etEditPwd.getText().toString().trim();
        makeSurePwd = etMakeSurePwd.getText().toString().trim();
    }

    /**
     * 初始化View
     */
    private void setBtnClick() {
        if (user.is_pay_password_setted()) {
            llOldPassword.setVisibility(View.VISIBLE); // 如果已设置过密码，显示“旧密码”
        } else {
            llOldPassword.setVisibility(View.GONE);
        }

        // All three boxes share the same watcher, including the old-password box; when no password
        // is set that box is hidden and its content does not affect the button.
        setOnTextChangedListener(etEditOldPwd);
        setOnTextChangedListener(etEditPwd);
        setOnTextChangedListener(etMakeSurePwd);

        /** 【忘记密码】 */
        tv_forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingPasswordActivity.this, ForgetPasswordActivity.class);
                SettingPasswordActivity.this.startActivity(intent);
            }
        });

        /** 完成 */
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getText();
                // The trimmed new password must be exactly 6 characters: "12345" gets the length
                // toast, while "123456" with confirmation "123457" goes on to the mismatch branch.
                if (!(6 == newPwd.length())) {
                    CommonUtil.showToast(R.string.setting_password, Toast.LENGTH_SHORT);
                } else if (newPwd.equals(makeSurePwd)) {
                    // 提交密码
                    showLoadingDialog(R.string.setting_pwd);

                    // The same flag that showed the old-password row chooses the request, so
                    // oldPwd is sent only when that row was visible.
                    if (user.is_pay_password_setted()) {
                        // 修改密码
                        UserRequest.amendPayPassword(oldPwd, newPwd, ARG_AMEND_SET_PASSWORD);
                    } else {
                        // 设置密码
                        UserRequest.setPayPassword(newPwd, ARG_SET_PASSWORD);
                    }
                } else {
                    // On a mismatch both new-password boxes are cleared, which also sets the
                    // button state again through their watchers.
                    CommonUtil.showToast(R.string.password_difference, Toast.LENGTH_SHORT);
                    etEditPwd.setText("");
                    etMakeSurePwd.setText("");
                }
            }
        });
    }

    /**
     * 监听编辑框内容改变事件
     *
     * @param editText 编辑框
     */
    private void setOnTextChangedListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getText();

                // Example: with a password already set, filling only the new and confirm boxes
                // leaves the button disabled until the old-password box also has non-space text.
                if (user.is_pay_password_setted()) {
                    // 如果原密码已设置，有三个输入框
                    if (!(oldPwd.length() == 0) && !(newPwd.length() == 0) && !(makeSurePwd.length() == 0)) {
                        setFinishBtnEnable(true);
                    } else {
                        setFinishBtnEnable(false);
                    }
                } else {
                    // 如果原密码未设置 只有两个输入框
                    if (!(newPwd.length() == 0) && !(makeSurePwd.length() == 0)) {
                        setFinishBtnEnable(true);
                    } else {
                        setFinishBtnEnable(false);
                    }
                }
            }
        });
    }

    /**
     * 设置完成按钮状态
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setFinishBtnEnable(boolean isEnable) {
        if (isEnable) {
            btnFinish.setEnabled(true);
            btnFinish.setBackground(getResources().getDrawable(R.drawable.bg_btn_red_radius_5));
        } else {
            btnFinish.setEnabled(false);
            btnFinish.setBackground(getResources().getDrawable(R.drawable.bg_red_radius_5_opacity_50));
        }
    }

    /**
     * 设置密码
     */
    @Subscriber(tag = ARG_SET_PASSWORD)
    private void setPayPassword(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // The dialog opened in the finish click is hidden before the result is checked, so it also
        // closes when the request fails.
        hideLoadingDialog();
        if (result.result_code == ResponseCode.RESULT_OK) {
            // Setting the in-memory flag means screens that read this user afterwards treat the
            // password as set.
            user.setIs_pay_password_setted(true);
            Intent intent = new Intent();
            // makeSurePwd is the confirmation text captured at the last edit or click, which
            // passed the equality check before the request was sent.
            intent.putExtra(ARG_PASSWORD, makeSurePwd);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 修改密码
     */
    @Subscriber(tag = ARG_AMEND_SET_PASSWORD)
    private void amendPayPassword(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        hideLoadingDialog();
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.amend_success, Toast.LENGTH_SHORT);
            user.setIs_pay_password_setted(true);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // On failure the server's own message is shown and the screen stays open for another
            // try.
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

}
