/*
 * Logs in with a mobile number and an SMS verification code. Text watchers enable the code button
 * only when CommonUtil.isMobile accepts the number and no countdown is running, and enable the
 * login button when both fields are non-empty. Button clicks send SmsRequest calls tagged with
 * string keys; the responses come back through EventBus subscribers that match those tags. The
 * activity only receives them while it is registered, between onStart and onStop. A successful
 * code send starts a 60-second countdown: a Timer task counts down on a background thread and
 * posts each value to a Handler, which updates the button on the UI thread. A successful login
 * saves the account and token, registers for push in the main process, and opens MainActivity.
 */
package com.caltenia.fun.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.Account;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.SmsRequest;
import com.caltenia.fun.push.PushManager;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_acquire_verify_code,btnLogin;//获取验证码、登陆
    private EditText etMobile,etVerifyCode;
    /**
     * Snapshots of the two fields. They are refreshed by getText() before every use.
     */
    private String mobile,verifyCode;

    private static final String ARG_SEND_LOGIN_CODE = "ARG_SEND_LOGIN_CODE";
    private static final String ARG_LOGIN="ARG_LOGIN";
    /**
     * 0 means no countdown is running; a successful code send sets it to 60. It is decremented on
     * the Timer thread and read on the UI thread by the mobile-number watcher.
     */
    private int reSendCodeTime=0;//短信验证码重新发送的时间

    /**
     * A single Timer created in initView and cancelled in onDestroy. Every countdown task is
     * scheduled on it.
     */
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initView();
        setListener();
        textChangedListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so responses are only handled while the activity
        // is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any countdown task still running, so it no longer feeds the handler after the
        // activity is gone.
        timer.cancel();
    }

    private void initView(){
        timer = new Timer();

        etMobile= (EditText) findViewById(R.id.etMobile);
        etVerifyCode= (EditText) findViewById(R.id.etVerifyCode);
        btnLogin= (TextView) findViewById(R.id.btnLogin);

        tv_acquire_verify_code= (TextView) findViewById(R.id.tv_acquire_verify_code);
    }

    private void getText(){
        mobile=etMobile.getText().toString().trim();
        verifyCode=etVerifyCode.getText().toString().trim();
    }

    private void setListener(){
        tv_acquire_verify_code.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        //设置EditText监听器
        CommonUtil.setOnFocusChangeListener(etMobile);
        CommonUtil.setOnFocusChangeListener(etVerifyCode);
    }

    /**
     * 输入框监听
     */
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

                // A valid number alone is not enough; the button stays disabled while a countdown
                // is still running.
                if (CommonUtil.isMobile(mobile) && reSendCodeTime == 0){
                    setIdentifyingCodeBtnEnable(true);
                }else {
                    setIdentifyingCodeBtnEnable(false);
                }
                // The non-short-circuit | evaluates both length checks, giving the same result as
                // ||. Only emptiness is checked here, not the number's format.
                if (mobile.length() == 0 | verifyCode.length() == 0) {
                    setLoginBtnEnable(false);
                }else {
                    setLoginBtnEnable(true);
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

                // The else-if condition is the exact complement of the if, so one of the two
                // branches always runs.
                if (mobile.length() != 0 & verifyCode.length() != 0) {
                    setLoginBtnEnable(true);
                } else if (mobile.length() == 0 | verifyCode.length() == 0) {
                    setLoginBtnEnable(false);
                }
            }
        });
    }

    /**
     * setBackground needs API 16. The annotation only silences the lint warning and adds no
     * runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setIdentifyingCodeBtnEnable(boolean result){
        if (result) {
            tv_acquire_verify_code.setEnabled(true);
            tv_acquire_verify_code.setBackground(getResources().getDrawable(R.drawable.bg_resend_verify_code));
        }else {
            tv_acquire_verify_code.setEnabled(false);
            tv_acquire_verify_code.setBackground(getResources().getDrawable(R.drawable.bg_btn_not_enable_radius_50));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setLoginBtnEnable(boolean result){
        if (result) {
            btnLogin.setEnabled(true);
            btnLogin.setBackground(getResources().getDrawable(R.drawable.bg_resend_verify_code));
        }else {
            btnLogin.setEnabled(false);
            btnLogin.setBackground(getResources().getDrawable(R.drawable.bg_btn_not_enable_radius_50));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_acquire_verify_code:
                getText();
                // The tag comes back on the response event and routes it to getLoginCode.
                SmsRequest.send_login_code(mobile, ARG_SEND_LOGIN_CODE);
                break;

            case R.id.btnLogin:
                getText();
                SmsRequest.sms(mobile, verifyCode, ARG_LOGIN);
                break;
        }
    }

    /**
     * The tag must match the one passed to send_login_code, or the response never reaches this
     * method.
     */
    @Subscriber(tag = ARG_SEND_LOGIN_CODE)
    private void getLoginCode(BaseResponse result){
        if (result.result_code==ResponseCode.RESULT_OK){
            CommonUtil.showToast(R.string.send_verify_code_success, Toast.LENGTH_LONG);

            setIdentifyingCodeBtnEnable(false);
            // The first tick comes after 1000 ms and repeats every 1000 ms, so the counter runs
            // 59, 58, … 0 over 60 seconds.
            reSendCodeTime=60;
            MyTimerTask timerTask = new MyTimerTask();
            timer.schedule(timerTask,1000,1000);
        }else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_LONG);
        }
    }

    @Subscriber(tag = ARG_LOGIN)
    private void loginResult(BaseResponse<ResponseBean.LoginData> event){
        LogUtil.d("resultCode = " + event.result_code);
        if (event.result_code==ResponseCode.RESULT_OK){
            CommonUtil.showToast(R.string.login_success, Toast.LENGTH_LONG);

            //保存登陆信息
            Account account = MyApplication.getInstance().getAccount();
            account.saveUser(event);
            // Assumes event.data is present whenever result_code is RESULT_OK.
            account.setToken(event.data.token, event.data.token_expire_time);

            // Push registration is limited to the app's main process.
            if (CommonUtil.isMainProcess(LoginActivity.this)) {
                PushManager.register(LoginActivity.this);
            }

            // This activity is not finished here.
            Intent intent=new Intent(LoginActivity.this,MainActivity.class);
            startActivity(intent);
        }else {
            CommonUtil.showToast(event.result_msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Runs on the Timer's background thread, so it does not touch views and hands each value to
     * the handler.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // For example, 60 becomes 59 and 59 is posted. On the tick that reaches 0, 0 is posted
            // and the task cancels itself, so the counter is never left below 0.
            reSendCodeTime--;
            handler.sendEmptyMessage(reSendCodeTime);

            if (reSendCodeTime<=0){
                reSendCodeTime=0;
                this.cancel();
            }
        }
    }

    /**
     * Created during construction on the UI thread, so handleMessage runs there. msg.what carries
     * the remaining seconds.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int time=msg.what;
            if (time>0) {
                // The number is prefixed to the resource text, for example 59 followed by
                // send_verify_code_again.
                tv_acquire_verify_code.setText(time + getResources().getString(R.string.send_verify_code_again));
                setIdentifyingCodeBtnEnable(false);
            }else {
                // At 0 the original label is restored, and the button is re-enabled only if the
                // field currently holds a valid number.
                tv_acquire_verify_code.setText(getResources().getString(R.string.acquire_login_verify_code));
                getText();
                if (CommonUtil.isMobile(mobile)){
                    setIdentifyingCodeBtnEnable(true);
                }else {
                    setIdentifyingCodeBtnEnable(false);
                }
            }
        }
    };
}
