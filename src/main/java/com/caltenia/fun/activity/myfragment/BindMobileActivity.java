/*
 * Binds a mobile number to the current user, starting with the number already on the account. The
 * send-code button requests an SMS; on success a Timer thread counts 60 seconds down and posts
 * each value to a main-thread Handler that updates the button label. Bind sends
 * UserRequest.bindMobile with the not-confirmed flag. A 10036 reply shows a SelectDialog whose
 * confirm button resends with the confirmed flag through onClick. Success stores the number on the
 * user and returns it under ARG_MOBILE with RESULT_OK.
 */
package com.caltenia.fun.activity.myfragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.SmsRequest;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 绑定手机号码
 *
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "BindMobileActivity";

    /**
     * EventBus tag for replies to both bind requests, the first attempt and the confirmed one.
     */
    private static final String ARG_BIND_MOBILE = "ARG_BIND_MOBILE";

    /**
     * Result extra key under which the newly bound number is returned to the caller.
     */
    public static final String ARG_MOBILE = "ARG_MOBILE";
    private static final String ARG_GET_VERIFY_CODE = "ARG_GET_VERIFY_CODE";
    /**
     * Flag values for bindMobile: 0 on the first attempt, 1 after the user accepts the
     * confirmation dialog.
     */
    private static final int ARG_IS_CONFIRMED = 1;
    private static final int ARG_NOT_CONFIRMED = 0;
    /**
     * Server result code that makes bindMobile() ask the user to confirm instead of failing.
     */
    private static final int ARG_IS_BIND_THIS_MOBILE = 10036;

    @Id
    private View paddingView;
    @Id
    private EditText etMobile;//手机号码
    @Id
    private EditText etVerifyCode;//验证码
    @Id
    private TextView tv_acquire_verify_code;//发送验证码
    @Id
    private TextView btnBind;//绑定

    /**
     * A single Timer is created in setListener and cancelled in onDestroy; timerTask is replaced
     * each time a code is sent successfully.
     */
    private Timer timer;
    private MyTimerTask timerTask;
    //重新发送验证码的时间
    private int reSendCodeTime = 0;
    private String mobile;//手机号码
    private String verifyCode;//验证码
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ToolBarUtil.setToolBar(this);
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        user = MyApplication.getInstance().getAccount().getCurrentUser();
        etMobile.setText(user.getMobile());
        // getMobile() must not return null here; a non-empty number gets its cursor placed at the
        // end.
        if (!user.getMobile().isEmpty()){
            etMobile.setSelection(user.getMobile().length());
        }

        setListener();
        textChangedListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer and any pending countdown task; the timer is never null here because
        // onCreate always calls setListener.
        timer.cancel();
        super.onDestroy();
    }

    // 获取输入框的内容
    private void getText(){
        mobile = etMobile.getText().toString().trim();
        verifyCode = etVerifyCode.getText().toString().trim();
    }

    private void setListener(){
        timer = new Timer();
        tv_acquire_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getText();
                // Sends the trimmed number as typed; the reply arrives at getVerifyCode() under
                // ARG_GET_VERIFY_CODE.
                SmsRequest.sendBindMobile(mobile,ARG_GET_VERIFY_CODE);
            }
        });

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getText();//绑定
                // Always the unconfirmed attempt; the confirmed retry is sent only from onClick
                // after the dialog.
                UserRequest.bindMobile(mobile,verifyCode,ARG_NOT_CONFIRMED,ARG_BIND_MOBILE);
            }
        });

        //输入框边框被选中变色
        CommonUtil.setOnFocusChangeListener(etMobile);
        CommonUtil.setOnFocusChangeListener(etVerifyCode);
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can touch views; msg.what carries the seconds left.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // For example, what 59 shows "59" followed by the resend text and keeps the button
            // disabled. At 0 the label is restored, and the button is enabled only if the current
            // number passes isMobile.
            if (what > 0){
                tv_acquire_verify_code.setText(what + getResources().getString(R.string.send_verify_code_again));
                setIdentifyingCodeBtnEnable(false);
            }else{
                tv_acquire_verify_code.setText(getResources().getString(R.string.acquire_login_verify_code));
                getText();
                if (CommonUtil.isMobile(mobile)){
                    setIdentifyingCodeBtnEnable(true);
                }else{//手机号码格式错误
                    setIdentifyingCodeBtnEnable(false);
                }
            }
        }
    };

    //监听手机格式
    private void textChangedListener(){
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                getText();
                // While the countdown runs, the button stays disabled even for a valid number; the
                // handler re-enables it at 0.
                if (CommonUtil.isMobile(mobile) && reSendCodeTime == 0){//手机号码格式无误,且到了重新发送验证码时间
                    setIdentifyingCodeBtnEnable(true);
                }else{//手机号码错误或倒计时未结束
                    setIdentifyingCodeBtnEnable(false);
                }

                // Bind is enabled once both fields are non-empty; the number format is not checked
                // for this button.
                if (mobile.length() == 0 || verifyCode.length() == 0 ){
                    setBindBtnEnable(false);
                }else{
                    setBindBtnEnable(true);
                }
            }
        });

        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                getText();
                if (mobile.length() == 0 || verifyCode.length() == 0 ){
                    setBindBtnEnable(false);
                }else{
                    setBindBtnEnable(true);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setIdentifyingCodeBtnEnable(boolean enable){//设置按钮的颜色
        if (enable){
            tv_acquire_verify_code.setEnabled(true);
            tv_acquire_verify_code.setBackground(getResources().getDrawable(R.drawable.bg_resend_verify_code));
        }else{
            tv_acquire_verify_code.setEnabled(false);
            tv_acquire_verify_code.setBackground(getResources().getDrawable(R.drawable.bg_btn_not_enable_radius_50));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBindBtnEnable(boolean enable){//设置绑定按钮的颜色
        if (enable){
            btnBind.setEnabled(true);
            btnBind.setBackground(getResources().getDrawable(R.drawable.bg_btn_red_radius_5));
        }else{
            btnBind.setEnabled(false);
            btnBind.setBackground(getResources().getDrawable(R.drawable.bg_red_radius_5_opacity_50));
        }
    }

    @Subscriber(tag = ARG_GET_VERIFY_CODE)
    private void getVerifyCode(BaseResponse result){
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK){//获取验证码成功
            CommonUtil.showToast(R.string.send_verify_code_success, Toast.LENGTH_LONG);
            setIdentifyingCodeBtnEnable(false);
            // Starts a 60-second countdown; any earlier task is cancelled first so two tasks never
            // decrement the counter together, and the first tick comes after one second.
            reSendCodeTime = 60;
            //启用定时器
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new MyTimerTask();
            timer.schedule(timerTask,1000,1000);
        }else{//获取验证码失败
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_LONG);
            }
    }

    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            // Each tick decrements and posts the new value: 60 becomes 59 on the first tick, and
            // on the 60th tick 0 is posted and the task cancels itself.
            reSendCodeTime --;
            handler.sendEmptyMessage(reSendCodeTime);//1s发一次handler，what值一直减一，延迟60秒。
            if (reSendCodeTime <= 0){
                reSendCodeTime = 0;
                //停止Timer
                cancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // tvConfirm is the SelectDialog confirm button wired to this activity in bindMobile();
            // it resends using the mobile and verifyCode from the last getText().
            case R.id.tvConfirm :
                UserRequest.bindMobile(mobile,verifyCode,ARG_IS_CONFIRMED,ARG_BIND_MOBILE);
                break;
            default:
                break;
        }
    }

    @Subscriber(tag = ARG_BIND_MOBILE)
    private void bindMobile(BaseResponse result){
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // Updates the in-memory current user so that other screens reading it see the new
            // number.
            user.setMobile(mobile);
            Intent intent = new Intent();
            intent.putExtra(ARG_MOBILE, mobile);
            setResult(RESULT_OK, intent);
            finish();
        }else if (ARG_IS_BIND_THIS_MOBILE == result.result_code){
            SelectDialog dialog = SelectDialog.showDialog(this);
            dialog.setDescription(result.result_msg);
            dialog.getConfirm().setOnClickListener(this);
            dialog.show();
        }else{
            CommonUtil.showToast(result.result_msg,Toast.LENGTH_SHORT);
        }
    }
}
