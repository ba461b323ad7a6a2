/*
 * Collects the card holder, ID number, card number, card type and bank of deposit for binding a
 * bank card. The next button is enabled only while all five trimmed values are non-empty. The card
 * type comes from ChooseCardGenreActivity through the TAG_GENRE extra. On click, save() checks the
 * holder name and ID format, then WalletRequest.bindBankCard is sent tagged ARG_BIND_BANK_CARD.
 * The reply reaches bindBankCard() over EventBus while the screen is started; on success it opens
 * WithDrawActivity with the balance and finishes.
 */
package com.caltenia.fun.activity.myfragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.WarnTipDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.WalletRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BindBankCardActivity extends BaseActivity {
    public static final String TAG = "BindBankCardActivity";

    /**
     * EventBus tag shared by the bind request and the bindBankCard subscriber.
     */
    public static final String ARG_BIND_BANK_CARD = "ARG_BIND_BANK_CARD";

    public static final String ARG_BALANCE = "ARG_BALANCE";

    /**
     * Declared under the ARG_BALANCE extra name; this value is forwarded unchanged to
     * WithDrawActivity after a successful bind.
     */
    @Extra(name = "ARG_BALANCE")
    private double balance;

    /**
     * Request code for the card type picker; onActivityResult only acts on this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_CHOOSE_CARD_GENRE = 1;

    /**
     * Result extra key under which the picker must return the chosen card type text.
     */
    public static final String TAG_GENRE = "tag_genre";


    @Id
    private EditText editIdentityId;//身份证
    @Id
    private EditText editCardHolder;//持卡人
    @Id
    private EditText editCardNumber;//银行卡号
    @Id
    private EditText etBankOfDeposit;

    @Id
    private LinearLayout llCardGenre;
    @Id
    private TextView tvCardGenre;

    @Id
    private ImageView ivPrompt;//说明感叹号
    @Id
    private TextView btn_next_step;//下一步

    /**
     * Cached trimmed copies of the inputs; getText() refreshes all five before each check, so they
     * reflect the views only as of the last call.
     */
    private String cardHolder;//持卡人
    private String identityId;//身份证
    private String cardNumber;//银行卡号
    private String cardGenre;//银行卡类型
    private String bankOfDeposit;//开户行

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        ToolBarUtil.setToolBar(this);
        init();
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

//      获取输入框的内容，去除首尾空格
    private void getText() {
        cardHolder = editCardHolder.getText().toString().trim();
        identityId = editIdentityId.getText().toString().trim();
        cardNumber = editCardNumber.getText().toString().trim();
        // The card type is read back from the TextView, so it holds whatever text was last set
        // there by onActivityResult.
        cardGenre = tvCardGenre.getText().toString().trim();
        bankOfDeposit = etBankOfDeposit.getText().toString().trim();
    }

    private void init() {
        ivPrompt.setOnClickListener(new View.OnClickListener() {//说明感叹号
            @Override
            public void onClick(View view) {
                WarnTipDialog mDialog = WarnTipDialog.showDialog(BindBankCardActivity.this);
                mDialog.setTitle(R.string.bank_name_explain);
                mDialog.setDescription(R.string.bank_name_explain_description);
                mDialog.show();
            }
        });
        llCardGenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择银行
                Intent intent = new Intent();
                intent.setClass(BindBankCardActivity.this,ChooseCardGenreActivity.class);
                // Tells the picker which bank list to show by passing
                // ChooseCardGenreActivity.ARG_BANK_ONE under ARG_BANK_TYPE.
                intent.putExtra("ARG_BANK_TYPE", ChooseCardGenreActivity.ARG_BANK_ONE);
                startActivityForResult(intent, REQUEST_CHOOSE_CARD_GENRE);
            }
        });
        btn_next_step.setOnClickListener(new View.OnClickListener() {//绑定本次银行卡
            @Override
            public void onClick(View view) {
                if (save()) {
                    // Sent only when save() passes; the card number and bank of deposit are
                    // checked only for being non-empty, through the button state.
                    WalletRequest.bindBankCard(cardHolder,cardGenre,cardNumber,bankOfDeposit,identityId, ARG_BIND_BANK_CARD);
                    Log.d(TAG, "------next---step------");
                }
            }
        });
        // The button state is recomputed whenever one of these five fields changes, the card type
        // included.
        setTextChangedListener(editCardHolder);
        setTextChangedListener(editIdentityId);
        setTextChangedListener(editCardNumber);
        setTextChangedListener(etBankOfDeposit);
        // tvCardGenre is a TextView, so setText in onActivityResult also fires this watcher and
        // re-evaluates the button.
        setTextChangedListener(tvCardGenre);
    }

    private void setTextChangedListener(TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming happens first, so a holder of "  " becomes "" and keeps the button
                // disabled.
                getText();
                //当持卡人、身份证、卡号、银行卡类型、开户行都有输入时，按钮才可点
                if (cardHolder.length() == 0 || identityId.length() == 0 || cardNumber.length() == 0 || cardGenre.length() == 0 || bankOfDeposit.length() == 0) {
                    setNextStepBtnEnable(false);
                } else {
                    setNextStepBtnEnable(true);
                }
            }
        });
    }

    /**
     * setBackground needs API 16, hence the TargetApi annotation; enabled state and background
     * always change together.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNextStepBtnEnable(boolean enable) {//设置按钮的颜色
        if (enable) {
            btn_next_step.setEnabled(true);
            btn_next_step.setBackground(getResources().getDrawable(R.drawable.bg_btn_red_radius_5));
        } else {
            btn_next_step.setEnabled(false);
            btn_next_step.setBackground(getResources().getDrawable(R.drawable.bg_red_radius_5_opacity_50));
        }
    }

    /**
     * Stops at the first failure and moves focus to that field: the holder name is checked for
     * letters or Chinese, then the ID format; it returns true only when both pass.
     */
    private boolean save() {//确保获取的内容中没有错误
        boolean isValid = false;
        getText();
        if (!CommonUtil.isLetterOrChinese(cardHolder)) {//判断是否是字母或中文
            CommonUtil.showToast(R.string.bank_name_format_is_wrong, Toast.LENGTH_LONG);//持卡人名字错误
            editCardHolder.requestFocus();
        } else if (!CommonUtil.isIdentity(identityId)) {//身份证的格式不对
            CommonUtil.showToast(R.string.identity_card_format_is_wrong, Toast.LENGTH_LONG);
            editIdentityId.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode = " + requestCode + " resultCode = " + resultCode
                + " data = " + data);
        // A null data, as when the picker is closed without a result, skips handling, and so does
        // a result other than RESULT_OK; in both cases the card type keeps its previous value.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CHOOSE_CARD_GENRE:
                    if (RESULT_OK == resultCode) {
                        cardGenre = data.getStringExtra(TAG_GENRE);
                        tvCardGenre.setText(cardGenre);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscriber(tag = ARG_BIND_BANK_CARD)
    private void bindBankCard(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {//成功
            // On success the server's message is shown before moving on to the withdraw screen
            // with the stored balance.
            CommonUtil.showToast(result.result_msg,Toast.LENGTH_SHORT);
            Intent intent = new Intent(this, WithDrawActivity.class);
            intent.putExtra(ARG_BALANCE, balance);
            startActivity(intent);
            finish();
        } else {//失败
            CommonUtil.showToast(result.result_msg,Toast.LENGTH_SHORT);
        }
    }

}
