/*
 * Completes a pay-password reset in two server round trips: the user asks for an SMS code, types
 * it with the new password twice, and Finish first checks the code, and only an accepted code
 * leads to the request that sets the password. Each request carries a string tag, and its reply
 * comes back through EventBus to the @Subscriber method with the same tag, so replies are received
 * only while the activity is registered between onStart and onStop. A Timer ticks once per second
 * on its own thread and passes each remaining value to a Handler, which updates the resend button
 * on the main thread.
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

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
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
 * 忘记密码第二步
 */
public class ForgetPasswordSecondStepActivity extends BaseActivity implements View.OnClickListener{

    @Id
    private View paddingView;
    @Id
    private TextView btnFinish;
    @Id
    private EditText etEditNewPwd,etMakeSureNewPwd,etVerifyCode;
    @Id
    private TextView tv_acquire_verify_code;
    /**
     * Seconds left before a new code may be requested; decremented on the Timer thread and shown
     * through handler messages.
     */
    private int reSendCodeTime;
    /**
     * The countdown currently running; replaced on every init and cancelled in onDestroy, where it
     * is never null because onCreate already called init.
     */
    private Timer timer;
    /**
     * Trimmed copies of the three inputs, refreshed by getText after every edit and on Finish.
     */
    private String verifyCode,newPassword,makeSureNewPwd;

    private static final String TAG = "ForgetPasswordSecondStepActivity";
    /**
     * Tags that pair each request with the subscriber method below that handles its reply.
     */
    private static final String ARG_CHECK_PAY_PASS_WORD = "ARG_CHECK_PAY_PASS_WORD";
    private static final String ARG_SET_NEW_PASSWORD = "ARG_SET_NEW_PASSWORD";
    private static final String ARG_GET_RESET_PASS_WORD_CODE = "ARG_GET_RESET_PASS_WORD_CODE";
    /**
     * The one failure code for which the code-check reply shows the server's message.
     */
    private static final int ARG_VERIFY_CODE_ERROR = 24;

    @Override
    protected void onStart() {
        // Replies posted while the activity is stopped are not delivered to it.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_second_step);
        ToolBarUtil.setToolBar(this);
        init();
        setListener();
    }

    /**
     * Adds status-bar padding, disables the code button and starts a fresh 60-second countdown. A
     * successful resend calls this again, and the countdown it starts replaces the running one.
     */
    private void init(){
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        setIdentifyingCodeBtnEnable(false);
        reSendCodeTime = 60;
        MyTimerTask timerTask = new MyTimerTask();
        // Without cancelling, the old and new tasks would both decrement reSendCodeTime and the
        // label would drop two seconds per tick.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after one second, so the first value shown is 59.
        timer.schedule(timerTask , 1000 ,1000);
    }

    /**
     * 获取输入框中的内容
     */
    private void getText(){
        // Trimming makes input of only spaces count as empty, which keeps Finish disabled.
        verifyCode = etVerifyCode.getText().toString().trim();
        newPassword = etEditNewPwd.getText().toString().trim();
        makeSureNewPwd = etMakeSureNewPwd.getText().toString().trim();
    }

    private void setListener(){
        tv_acquire_verify_code.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        CommonUtil.setOnFocusChangeListener(etVerifyCode);
        CommonUtil.setOnFocusChangeListener(etEditNewPwd);
        CommonUtil.setOnFocusChangeListener(etMakeSureNewPwd);
        textChangedListener(etVerifyCode);
        textChangedListener(etEditNewPwd);
        textChangedListener(etMakeSureNewPwd);
    }

    /**
     * After each edit all three fields are re-read, so Finish is enabled only while none of them
     * is empty; whether the two passwords match is left to the click handler.
     */
    private void textChangedListener(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence,int i,int i1,int i2){}
            @Override
            public void onTextChanged(CharSequence charSequence,int i,int i1,int i2){}
            @Override
            public void afterTextChanged(Editable editable) {
                getText();
                if (!verifyCode.isEmpty() && !newPassword.isEmpty() && !makeSureNewPwd.isEmpty()){
                    setFinishBtnEnable(true);
                } else {
                    setFinishBtnEnable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_acquire_verify_code:
                // The reply goes to getResetPayPassCode, which restarts the countdown only on
                // success; while counting down the button is disabled and cannot be clicked.
                SmsRequest.sendResetPayPassCode(ARG_GET_RESET_PASS_WORD_CODE);
                break;
            case R.id.btnFinish:
                getText();
                // Matching passwords go to the code check first; the password itself is sent only
                // from getCheckPassWordResult.
                if (!newPassword.equals(makeSureNewPwd)){
                    CommonUtil.showToast(R.string.password_difference, Toast.LENGTH_SHORT);
                } else {
                    UserRequest.check_paypass_captcha(verifyCode,ARG_CHECK_PAY_PASS_WORD);
                }
                break;
        }
    }

    /**
     * View.setBackground exists only from API 16, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setIdentifyingCodeBtnEnable(boolean enable){
        if (enable){
            tv_acquire_verify_code.setEnabled(true);
            tv_acquire_verify_code.setBackground(getResources().getDrawable(R.drawable.bg_resend_verify_code));
        } else {
            tv_acquire_verify_code.setEnabled(false);
            tv_acquire_verify_code.setBackground(getResources().getDrawable(R.drawable.bg_btn_not_enable_radius_50));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setFinishBtnEnable(boolean enable){
        if (enable){
            btnFinish.setEnabled(true);
            btnFinish.setBackground(getResources().getDrawable(R.drawable.bg_resend_verify_code));
        } else {
            btnFinish.setEnabled(false);
            btnFinish.setBackground(getResources().getDrawable(R.drawable.bg_btn_not_enable_radius_50));
        }
    }

    @Subscriber(tag = ARG_GET_RESET_PASS_WORD_CODE)
    private void getResetPayPassCode(BaseResponse result){
        if (result.result_code == ResponseCode.RESULT_OK){
            // Restarting via init also re-applies the status-bar padding and disables the button
            // until the new countdown ends.
            init();
        } else {
            CommonUtil.showToast(R.string.send_verify_code_fail,Toast.LENGTH_SHORT);
        }
    }

    @Subscriber(tag = ARG_CHECK_PAY_PASS_WORD)
    private void getCheckPassWordResult(BaseResponse result){
        if (result.result_code == ResponseCode.RESULT_OK){
            // Sends whatever newPassword holds when this reply arrives, which is the last value
            // read by getText.
            UserRequest.setPayPassword(newPassword,ARG_SET_NEW_PASSWORD);
        } else if (ARG_VERIFY_CODE_ERROR == result.result_code){
            CommonUtil.showToast(result.result_msg,Toast.LENGTH_SHORT);
        }
    }

    @Subscriber(tag = ARG_SET_NEW_PASSWORD)
    private void setPayPassword(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        hideLoadingDialog();
        if (result.result_code == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(R.string.amend_success , Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            // The caller receives RESULT_OK with an empty intent before this screen closes.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CommonUtil.showToast(R.string.setting_password_failed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs once per second on the Timer thread and never touches views itself. Starting from 60 it
     * sends 59, 58 … 0 as the message code, then cancels itself, so the last message always
     * re-enables the button.
     */
    private class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            reSendCodeTime--;
            handler.sendEmptyMessage(reSendCodeTime);
            if (reSendCodeTime <= 0) {
                // Clamping keeps the value from going below zero if a tick arrives after the task
                // is cancelled.
                reSendCodeTime = 0;
                cancel();
            }
        }
    }

    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread, so
     * handleMessage may change views. A positive value shows the seconds before the resend text
     * and keeps the button disabled; zero restores the original label and enables it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int time = msg.what;
            if (time > 0) {
                tv_acquire_verify_code.setText(time + getResources().getString(R.string.send_verify_code_again));
                setIdentifyingCodeBtnEnable(false);
            } else {
                tv_acquire_verify_code.setText(getResources().getString(R.string.acquire_login_verify_code));
                setIdentifyingCodeBtnEnable(true);
            }
        }
    };
}
