/*
 * First step of resetting the payment password: it shows the user's mobile number and, on click,
 * asks the server to send a reset verification code. The reply arrives over EventBus at
 * getResetPayPassCode and picks one of three paths. Success opens ForgetPasswordSecondStepActivity
 * for a result, ARG_BIND_MOBILE_FIRST opens BindMobileActivity, and any other code shows the
 * server message. When the second step returns RESULT_OK, this screen finishes as well. The text
 * in etMobile only decides whether the next button is enabled.
 */
package com.caltenia.fun.activity.myfragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.SmsRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

//找回密码activity
public class ForgetPasswordActivity extends BaseActivity  {
    private static final String ARG_GET_RESET_PAY_PASS_CODE = "ARG_GET_RESET_PAY_PASS_CODE";//重置支付密码
    private static final int ARG_RESULT_FOR_RESET_PAY_PASS_CODE = 0;
    private static final int ARG_BIND_MOBILE_FIRST = 10129;//未绑定过手机号
    @Id
    private View paddingView;
    @Id
    private EditText etMobile;
    @Id
    private TextView btnNextStep;

    /**
     * Registering before super.onStart and unregistering before super.onStop limits reply delivery
     * to the period while the activity is started.
     */
    @Override
    protected void onStart() {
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
        setContentView(R.layout.activity_forget_password);

        ToolBarUtil.setToolBar(this);

        init();


    }


    private void init() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        //获取用户手机号
        User user = MyApplication.getInstance().getAccount().getCurrentUser();

        // The button is enabled here only when a number is prefilled; otherwise it keeps its
        // layout state until the watcher first fires.
        if (!user.getMobile().isEmpty()) {
            etMobile.setText(user.getMobile());
            setBtnNextStep(true);
        }
        CommonUtil.setOnFocusChangeListener(etMobile);
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputPhone = etMobile.getText().toString().trim();
                // Any non-blank text enables the button; e.g. "  " trims to empty and disables it.
                if (inputPhone.length() != 0) {
                    setBtnNextStep(true);
                } else {
                    setBtnNextStep(false);
                }

            }
        });
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmsRequest.sendResetPayPassCode(ARG_GET_RESET_PAY_PASS_CODE);
            }
        });

    }

    /**
     *
     * @param isEnabled 设置 btnNextStep 点击状态
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBtnNextStep(boolean isEnabled) {
        // Enabled state and background are switched together, so the button's look matches whether
        // it can be clicked.
        if (isEnabled) {
            btnNextStep.setEnabled(true);
            btnNextStep.setBackground(getResources().getDrawable(R.drawable.bg_resend_verify_code));
        } else {
            btnNextStep.setEnabled(false);
            btnNextStep.setBackground(getResources().getDrawable(R.drawable.bg_btn_not_enable_radius_50));
        }
    }
    //重置支付密码——返回
    @Subscriber(tag = ARG_GET_RESET_PAY_PASS_CODE)
    private void getResetPayPassCode(BaseResponse result) {
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {//验证码发送成功 跳到下一步界面


            Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordSecondStepActivity.class);
            startActivityForResult(intent, ARG_RESULT_FOR_RESET_PAY_PASS_CODE);
        } else if (ARG_BIND_MOBILE_FIRST == result.result_code.intValue()) {//未绑定过电话
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
            Intent intent = new Intent(ForgetPasswordActivity.this, BindMobileActivity.class);
            startActivity(intent);

        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the second-step request is handled; a cancelled or failed second step leaves this
        // screen open so the user can ask for another code.
        if (requestCode == ARG_RESULT_FOR_RESET_PAY_PASS_CODE) {
            if (Activity.RESULT_OK == resultCode) {//下一步完成-关闭
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


}
