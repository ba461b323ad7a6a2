/*
 * Runs a withdrawal of wallet money to the user's WeChat account. On create it sends a precheck
 * request; its reply, delivered over EventBus under the ARG_WITH_DRAW_TO_WX tag, loads the
 * available balance and the per-withdrawal minimum and daily maximum. The withdraw button runs
 * save() to check name, amount and WeChat binding, then opens a bottom password dialog whose
 * finished input sends withdraw_to_weixin; that reply, also over EventBus, opens the finish
 * screen. Replies are handled only between onStart and onStop, while the activity is registered. A
 * 204 precheck code starts a mobile-binding and password-setup chain through onActivityResult that
 * ends by rerunning the precheck.
 */
package com.caltenia.fun.activity.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.activity.SettingPasswordActivity;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.LoadingDialog;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.WalletRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;
import com.caltenia.fun.view.PassWordView;
import com.caltenia.fun.wxapi.WxPresenter;

import java.math.BigDecimal;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WithDrawActivity extends BaseActivity {

    private static final String TAG = "WithDrawActivity";
    /**
     * Intent extra key for the starting balance, which is shown until a successful precheck
     * replaces it.
     */
    public static final String ARG_BALANCE = "ARG_BALANCE";
    /**
     * EventBus tag passed to pre_withdraw and matched by the precheck subscriber below, so request
     * and reply must use the same string.
     */
    public static final String ARG_WITH_DRAW_TO_WX = "ARG_WITH_DRAW_TO_WX";


    /**
     * Request codes for startActivityForResult, except ARG_SET_PASSWORD_FIRST, which is compared
     * with the precheck's result_code rather than a request code.
     */
    private static final int ARG_BIND_USER_MOBILE = 1;
    private static final int ARG_SET_PASSWORD_FIRST = 204;
    private static final int ARG_EDIT_REAL_NAME = 205;
    private static final int ARG_SET_PASSWORD_RESULT = 0;
    private static final String ARG_WITH_DRAW_DEPOSIT = "ARG_WITH_DRAW_DEPOSIT";
    public static final String ARG_WITH_DRAW_TO_WEI_XIN = "ARG_WITH_DRAW_TO_WEI_XIN";
    public static final String BANK_CARD_INFO = "BANK_CARD_INFO";

    /**
     * Filled by save() from the form and read later by the password dialog and the withdraw reply
     * handler.
     */
    private String cashAmount, pass_word, realName;// 输入金额和密码

    /**
     * Null until a precheck succeeds; "withdraw all" does nothing while it is null.
     */
    private BigDecimal available_balance;

    @Id
    private TextView btn_with_draw;
    @Id
    private TextView tvScope;
    @Id
    private TextView tvRealName;
    @Id
    private TextView tvBalance;
    @Id
    private TextView tvCanWithDraw;
    @Id
    private EditText edit_money;
    @Id
    private TextView tvAccount;
    @Id
    private View paddingView;
    @Id
    private TextView tvWithDrawAll;
    @Id
    private LinearLayout llEditRealName;
    @Extra(name = ARG_BALANCE)
    private double balance;

    private Long cardNum;
    private User user;
    private LoadingDialog mLoadingDialog;

    /**
     * Both stay 0 until a precheck succeeds, so before that any positive amount fails the range
     * check: with input 5, 5 > 0 gives the toast with the range 0~0.
     */
    private int single_withdraw_min, day_withdraw_max;

    @Id
    private TextView tvAmendAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw);
        ToolBarUtil.setToolBar(this);
        // 透明状态／导航栏
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // Sizing the spacer to the status bar height keeps the content below the translucent
        // status bar.
        params.height = CommonUtil.getStatusBarHeight();
        // Cached user object; it is swapped for a fresh one after a real-name edit and read by
        // save() and the withdraw reply.
        user = MyApplication.getInstance().getAccount().getCurrentUser();
        // A bound account disables the rebind button so the WeChat login flow cannot be started
        // again from here.
        if (user.is_weixin_binded()) {// 绑定微信成功了
            tvAmendAccount.setText(getResources().getString(R.string.have_bind));
            tvAmendAccount.setEnabled(false);
        }
        if (!user.getReal_name().isEmpty()) {// 真实姓名
            tvRealName.setText(user.getReal_name());
        } else {
            // Only a hint is set, so the text stays empty and save() blocks the withdrawal until a
            // real name is entered.
            tvRealName.setHint(getResources().getString(R.string.redact_real_name));
            tvRealName.setTextColor(getResources().getColor(R.color.app_font_black_2));
        }
        // The reply is handled by the ARG_WITH_DRAW_TO_WX subscriber, which fills the limits and
        // the balance text.
        WalletRequest.pre_withdraw(ARG_WITH_DRAW_TO_WX);// 提现到微信预检
        tvBalance.setText(getResources().getString(R.string.usable_num)
                + balance);
        setListener();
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

    private void setListener() {
        // 换绑微信
        tvAmendAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up while WeChat runs; onRestart dismisses it on return,
                // and the else branch dismisses it at once when WeChat is not installed.
                showLoadingDialog();
                WxPresenter wxPresenter = new WxPresenter(WithDrawActivity.this);
                if (wxPresenter.isWXAppInstalled()) {
                    wxPresenter.login(true);
                } else {
                    Toast.makeText(WithDrawActivity.this, R.string.install_wx, Toast.LENGTH_LONG).show();
                    mLoadingDialog.dismiss();
                }

            }
        });
        btn_with_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password dialog opens only after every form check passes.
                if (save()) {
                    showPaymentDialog();
                }
            }
        });
        tvWithDrawAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills in the balance from the last successful precheck; before one, nothing.
                if (available_balance != null) {
                    edit_money.setText(String.valueOf(available_balance));
                }
            }
        });
        llEditRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获得真实姓名
                Intent intentRealName = new Intent(WithDrawActivity.this, EditNickNameActivity.class);
                // The editor gets the current real name and the ARG_EDIT_REAL_NAME mode; its OK
                // result is handled in onActivityResult.
                intentRealName.putExtra("ARG_NICK_NAME", user.getReal_name());
                intentRealName.putExtra("ARG_EDIT_NAME", EditNickNameActivity.ARG_EDIT_REAL_NAME);
                startActivityForResult(intentRealName, ARG_EDIT_REAL_NAME);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and focuses the
     * field; the result is true only when all pass. It also stores the trimmed amount and name for
     * the later steps.
     */
    private boolean save() {
        boolean res = false;
        cashAmount = edit_money.getText().toString().trim();
        realName = tvRealName.getText().toString().trim();
        if (realName.length() == 0) {// 真实姓名必填
            CommonUtil.showToast(R.string.input_real_name, Toast.LENGTH_LONG);
            tvRealName.requestFocus();
        } else if (cashAmount.replace(".", "").isEmpty() || 0.0 == Double.valueOf(cashAmount)) {
            CommonUtil.showToast(R.string.edit_with_draw_num, Toast.LENGTH_LONG);
            edit_money.requestFocus();
        } else if ((Double.valueOf(cashAmount) < single_withdraw_min)
                || (Double.valueOf(cashAmount) > day_withdraw_max)) {
            CommonUtil.showToast("你的提现金额在" + single_withdraw_min + "~"
                    + day_withdraw_max + "之间", Toast.LENGTH_LONG);
            edit_money.requestFocus();
        } else if (!user.is_weixin_binded()) {
            CommonUtil.showToast(R.string.bind_wx_first, Toast.LENGTH_LONG);
        } else {
            res = true;
        }
        return res;
    }


    private void showLoadingDialog() {
        // A new dialog is created on each call and replaces the field, so later dismiss calls
        // reach only the newest one.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        mLoadingDialog.setTipInfo(getResources().getString(R.string.start_wx));
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onRestart() {
        // Runs when the user comes back from WeChat login; it closes the loading dialog and reads
        // the current user again to update the bind state.
        super.onRestart();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        User user = MyApplication.getInstance().getAccount().getCurrentUser();
        if (user.is_weixin_binded()) {// 绑定微信成功了
            tvAmendAccount.setText(getResources().getString(R.string.have_bind));
            tvAmendAccount.setEnabled(false);
        }
        Log.d(TAG, "isRebindingWeiXin = " + ResponseBean.isRebindingWeiXin);
        // A non-null shared message from the rebinding flow is shown in a confirmation dialog each
        // time this screen restarts.
        if (ResponseBean.isRebindingWeiXin != null) {
            showDialog(ResponseBean.isRebindingWeiXin);
        }
    }

    /**
     * Confirmation dialog for rebinding WeChat; confirm runs the same WeChat login flow as the
     * rebind button.
     */
    private void showDialog(String content) {
        final SelectDialog dialog = SelectDialog.showDialog(this);
        dialog.setDescription(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getCancel().setTextColor(getResources().getColor(R.color.app_font_black_2));
        dialog.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the shared message keeps the prompt from coming back on later restarts.
                ResponseBean.isRebindingWeiXin = null;
                dialog.dismiss();
            }
        });
        TextView tvConfirm = dialog.getConfirm();
        tvConfirm.setTextColor(getResources().getColor(R.color.app_primary_color_red));
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                WxPresenter wxPresenter = new WxPresenter(WithDrawActivity.this);
                if (wxPresenter.isWXAppInstalled()) {
                    wxPresenter.login(true);
                } else {
                    Toast.makeText(WithDrawActivity.this, R.string.install_wx, Toast.LENGTH_LONG).show();
                    mLoadingDialog.dismiss();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Subscriber(tag = ARG_WITH_DRAW_DEPOSIT)
    private void onWithDrawDeposit(BaseResponse baseResult) {
        if (baseResult.result_code.intValue() == ResponseCode.RESULT_OK) {
            Intent intent = new Intent(this, WithDrawFinishActivity.class);
            startActivity(intent);
            finish();
        } else {
            edit_money.requestFocus();
        }
    }

    /**
     * 获取bankcard信息
     */
    @Subscriber(tag = BANK_CARD_INFO)
    private void getBankCardInfo(BaseResponse<ResponseBean.GetBankCard> getBankCard) {
        if (getBankCard.result_code.intValue() == ResponseCode.RESULT_OK) {
            CommonUtil.showToast(getBankCard.result_msg, Toast.LENGTH_LONG);
            ResponseBean.BankCardInfo bankCardInfo = getBankCard.data.bank_card;
            cardNum = bankCardInfo.card_no;
            // Takes the last four characters of the decimal card number, so 6222020012345678 is
            // shown as "type(5678)".
            String cardLastFour = String.valueOf(bankCardInfo.card_no).substring(
                    String.valueOf(bankCardInfo.card_no).length() - 4,
                    String.valueOf(bankCardInfo.card_no).length());
            tvAccount.setText(bankCardInfo.card_type + "(" + cardLastFour + ")");
        } else {
            CommonUtil.showToast(getBankCard.result_msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * 提现到微信预检
     */
    @Subscriber(tag = ARG_WITH_DRAW_TO_WX)
    private void pre_withdraw(BaseResponse<ResponseBean.PreWithDraw> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            // A successful precheck replaces the starting balance, the limits used by save(), and
            // the range text.
            available_balance = result.data.available_balance;
            int today_available_balance = result.data.today_available_balance;
            single_withdraw_min = result.data.single_withdraw_min;
            day_withdraw_max = result.data.day_withdraw_max;
            tvCanWithDraw.setText(String.valueOf(today_available_balance));
            tvBalance.setText(getResources().getString(R.string.usable_num)
                    + available_balance);
            tvScope.setText("提现金额在" + single_withdraw_min + "~"
                    + day_withdraw_max + "之间");
        } else if (ARG_SET_PASSWORD_FIRST == result.result_code.intValue()) {
            // 未设置过密码，跳转到密码设置页面
            settingPassword();
        }
    }

    // 验证密码提现
    private void showPaymentDialog() {
        // The amount is parsed once when the dialog opens and captured, so later edits to the
        // field do not change what is sent.
        final double amount = Double.valueOf(cashAmount);// 提现金额
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_payment);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom-anchored, full-width dialog whose height wraps its content.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        final PassWordView pwdView = (PassWordView) dialog.findViewById(R.id.pwd_view);
        // 密码输完后触发
        pwdView.setOnFinishInput(new PassWordView.OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // The password is sent with the amount captured above, and the dialog closes right
                // away; the result comes back through the ARG_WITH_DRAW_TO_WEI_XIN subscriber.
                pass_word = pwdView.getStrPassword();
                showLoadingDialog(R.string.with_drawing);
                // 提现到微信
                WalletRequest.withdraw_to_weixin(pass_word, amount, ARG_WITH_DRAW_TO_WEI_XIN);
                dialog.dismiss();
            }
        });
        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pass_word = "";// 清空密码
                dialog.dismiss();
            }
        });
        // The dialog closes before the password screen opens, so the user must tap withdraw again
        // afterwards.
        pwdView.getForgetTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 忘记密码
                Intent intent = new Intent(WithDrawActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 设置交易密码
    private void settingPassword() {
        if (user.getMobile().isEmpty()) {
            // 绑定手机号
            Intent intent = new Intent(this, BindMobileActivity.class);
            startActivityForResult(intent, ARG_BIND_USER_MOBILE);
        } else {
            // 设置密码
            Intent intent = new Intent(this, SettingPasswordActivity.class);
            startActivityForResult(intent, ARG_SET_PASSWORD_RESULT);
        }
    }


    /**
     * 提现到微信
     */
    @Subscriber(tag = ARG_WITH_DRAW_TO_WEI_XIN)
    private void withdraw_to_weixin(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        hideLoadingDialog();
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            user.setReal_name(realName);
            Intent intent = new Intent(this, WithDrawFinishActivity.class);
            startActivity(intent);
            finish();
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Each branch acts only on RESULT_OK with non-null data. A set password reruns the precheck
     * (it answered 204 before, so no limits are loaded yet), and a bound mobile chains to password setup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ARG_SET_PASSWORD_RESULT && resultCode == Activity.RESULT_OK
                && data != null) {
            WalletRequest.pre_withdraw(ARG_WITH_DRAW_TO_WX);// 重新预检，取提现额度
        }
        if (requestCode == ARG_BIND_USER_MOBILE && resultCode == Activity.RESULT_OK
                && data != null) {
            // 设置密码
            Intent intent = new Intent(this, SettingPasswordActivity.class);
            startActivityForResult(intent, ARG_SET_PASSWORD_RESULT);
        }
        if (requestCode == ARG_EDIT_REAL_NAME && resultCode == Activity.RESULT_OK
                && data != null) {// 编辑真实姓名回调
            // Reads the current user again, since the name editor may have updated it, and
            // replaces the cached field.
            user = MyApplication.getInstance().getAccount().getCurrentUser();
            if (!user.getReal_name().isEmpty()) {// 真实姓名
                tvRealName.setText(user.getReal_name());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
