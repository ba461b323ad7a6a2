/*
 * Shows a password pad for paying the order named by ARG_ORDER_ID from the wallet balance. When
 * input is finished, the pad's password goes out through WalletRequest.pay tagged TAG_BALANCE_PAY,
 * and the reply comes back over EventBus to pay(), which is registered only between onStart and
 * onStop. If the current user has no pay password, SettingPasswordActivity is opened on creation,
 * and again when the server answers 10125. A reply of 0 sets RESULT_OK and closes the screen.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.activity.myfragment.ForgetPasswordActivity;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.WalletRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.view.PassWordView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 钱包余额支付界面
 *
 */
public class WalletPayActivity extends BaseActivity {

    /**
     * Intent extra key the caller sets to the order id; onCreate reads it, and if it is absent
     * orderId is null and is sent as is.
     */
    public static final String ARG_ORDER_ID = "ARG_ORDER_ID";

    /**
     * 余额不足：103
     */
    private static final int ARG_ACCOUNT_INSUFFICIENT = 103;

    /**
     * 账号被冻结
     * 10301
     */
    private static final int ARG_ACCOUNT_FREEZED = 10301;

    /**
     * 账号被锁定
     * 10305
     */

    private static final int ARG_ACCOUNT_ACCOUNT_LOCKED = 10305;

    /**
     * 请设置支付密码
     * 10125
     */
    private static final int ARG_SETTING_PASSWORD = 10125;

    /**
     * Request code for SettingPasswordActivity; onActivityResult takes no action for it.
     */
    private static final int ARG_SETTING_PASSWORD_RESULT = 0;

    /**
     * 密码错误
     * 10406
     */
    private static final int ARG_PAY_PASSWORD_ERROR = 10406;//密码错误


    /**
     * 连续输错三次
     * 10409
     */
    private static final int ARG_PAY_PASSWORD_THREE = 10409;//密码输错三次

    private static final String TAG = "WalletPayActivity";

    /**
     * EventBus tag that links the request sent in inputFinish to the pay() subscriber, so both
     * places must use the same string.
     */
    private static final String TAG_BALANCE_PAY = "TAG_BALANCE_PAY";

    private User mUser;
    private String orderId;
    /**
     * Holds the entered password until the reply arrives; it is reset to an empty string on
     * cancel, on forgot-password and on every reply.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pay);
        mUser = MyApplication.getInstance().getAccount().getCurrentUser();
        orderId = getIntent().getStringExtra(ARG_ORDER_ID);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so a pay reply posted while this screen is stopped
        // does not reach pay().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        final PassWordView pwdView = (PassWordView) findViewById(R.id.pwd_view);

        pwdView.setOnFinishInput(new PassWordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // The loading dialog stays up until pay() hides it as its first step when the
                // reply arrives.
                showLoadingDialog(R.string.paying);
                password = pwdView.getStrPassword();
                WalletRequest.pay(orderId,password,TAG_BALANCE_PAY);
            }
        });
        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = "";
                finish();
            }
        });
        pwdView.getForgetTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = "";
                Intent intent = new Intent(WalletPayActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        // Checked once at setup: a user without a pay password is sent to set one before paying.
        if (!mUser.is_pay_password_setted()){
            settingPassword();
        }
    }


    private void settingPassword(){
        Intent intent = new Intent(this, SettingPasswordActivity.class);
        startActivityForResult(intent, ARG_SETTING_PASSWORD_RESULT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ARG_SETTING_PASSWORD_RESULT:
                break;
            default:
                break;
        }
    }

    /**
     * Branches on result_code: 0 finishes with RESULT_OK, 10125 opens password setup, 103 shows
     * the local insufficient-balance text, and any other code shows the server's result_msg.
     */
    @Subscriber(tag = TAG_BALANCE_PAY)
    private void pay(BaseResponse result){
        hideLoadingDialog();
        Log.d(TAG, "resultCode = " + result.result_code);
        password = "";
        if (result.result_code == 0) {
            setResult(RESULT_OK);
            finish();
        } else if (ARG_SETTING_PASSWORD == result.result_code){
            settingPassword();
        } else if (ARG_ACCOUNT_INSUFFICIENT == result.result_code){
            CommonUtil.showToast(R.string.balance_not_enough,Toast.LENGTH_SHORT);
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }
}
