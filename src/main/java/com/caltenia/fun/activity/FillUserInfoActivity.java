/*
 * Lets the current user edit name, sex and birthday, then saves them. init prefills the fields
 * from the account's current User. The sex buttons set the sex field and swap highlight styles.
 * The birthday row opens a date picker, and the picked date comes back through onDateSelected on
 * the EventBus tag equal to TAG. Saving calls User.updateUserInfo with the ARG_FILL_USER_INFO tag;
 * a successful response marks the profile complete and finishes with RESULT_OK.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.DatePickerDialogFragment;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 填写用户信息
 */
public class FillUserInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "FillUserInfoActivity";
    private User user;

    @Id
    private View paddingView;
    @Id
    private TextView tvRightBtn;

    @Id
    private EditText etUserName;
    @Id
    private TextView btn_man;
    @Id
    private TextView btn_woman;
    @Id
    private LinearLayout llEditUserBirthday;
    @Id
    private TextView tvUserBirthday;

    private static final int ARG_MAN = 1;
    private static final int ARG_WOMAN = 2;
    /**
     * 0 means neither button is chosen. init sets it to ARG_MAN (1) or ARG_WOMAN (2) only when the
     * user's stored sex matches one of them; otherwise 0 is sent on save.
     */
    private int sex = 0;
    /**
     * Set only by onDateSelected, and this value is what save sends. If no date is picked, "" is
     * sent even though the prefilled birthday is displayed.
     */
    private String birth = "";

    private static final String ARG_FILL_USER_INFO = "ARG_FILL_USER_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_user_info);
        ToolBarUtil.setToolBar(this);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lets both the date picker result and the save response reach the subscriber
        // methods below.
        EventBus.getDefault().register(FillUserInfoActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(FillUserInfoActivity.this);
    }

    private void init() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        user = MyApplication.getInstance().getAccount().getCurrentUser();
        /**
         * 保存设置
         */
        tvRightBtn.setText(R.string.save);
        tvRightBtn.setTextColor(getResources().getColor(R.color.app_primary_color));
        tvRightBtn.setOnClickListener(this);

        etUserName.setText(user.getName());
        // Prefills the sex choice and highlights the matching button; any other stored value
        // leaves both buttons unstyled.
        if (ARG_MAN == user.getSex()) {
            sex = ARG_MAN;
            btn_man.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_green_enable_border_5));
            btn_man.setTextColor(getResources().getColor(R.color.white));

            btn_woman.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_radius_5));
            btn_woman.setTextColor(getResources().getColor(R.color.app_font_black_1));
        } else if (ARG_WOMAN == user.getSex()) {
            sex = ARG_WOMAN;
            btn_man.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_radius_5));
            btn_man.setTextColor(getResources().getColor(R.color.app_font_black_1));

            btn_woman.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_green_enable_border_5));
            btn_woman.setTextColor(getResources().getColor(R.color.white));
        }

        tvUserBirthday.setText(user.getBirth());

        btn_man.setOnClickListener(this);
        btn_woman.setOnClickListener(this);
        llEditUserBirthday.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_man:
                sex = ARG_MAN;
                btn_man.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_green_enable_border_5));
                btn_man.setTextColor(getResources().getColor(R.color.white));
                btn_woman.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_radius_5));
                btn_woman.setTextColor(getResources().getColor(R.color.app_font_black_1));
                break;

            case R.id.btn_woman:
                sex = ARG_WOMAN;
                btn_man.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_radius_5));
                btn_man.setTextColor(getResources().getColor(R.color.app_font_black_1));
                btn_woman.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_green_enable_border_5));
                btn_woman.setTextColor(getResources().getColor(R.color.white));
                break;

            // 弹出日期选择器
            case R.id.llEditUserBirthday:
                // Passes the stored birthday as the starting value, and TAG, which is the same
                // string onDateSelected subscribes to.
                DialogFragment newFragment = DatePickerDialogFragment.newInstance(
                        user.getBirth(), TAG);
                newFragment.show(getSupportFragmentManager(), "datePicker");
                break;

            // 保存用户编辑的内容
            case R.id.tvRightBtn:
                String name = etUserName.getText().toString().trim();
                // A trimmed empty name shows a toast and sends no request.
                if (name.length() == 0) {
                    CommonUtil.showToast(R.string.fill_user_name,
                            Toast.LENGTH_SHORT);
                } else {
                    // The avatar is sent back unchanged; name, birthday and sex come from this
                    // screen.
                    User.updateUserInfo(name,
                            birth,
                            user.getAvatar(),
                            sex,
                            ARG_FILL_USER_INFO);
                }
                break;
        }
    }

    /**
     * 选择日期事件的订阅函数
     * @param date    所选择的日期
     */
    @Subscriber(tag = "FillUserInfoActivity")
    public void onDateSelected(String date) {
        // Stores the date for save and shows it in place of the prefilled value.
        Log.d(TAG, "birthday = " + date);
        birth = date;
        tvUserBirthday.setText(date);
    }

    /**
     * 修改用户信息的订阅函数
     * @param result
     */
    @Subscriber(tag = ARG_FILL_USER_INFO)
    private void updateUserInfo(BaseResponse result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            // Only a successful result changes anything. On failure the screen stays open with no
            // message.
            user.setIs_info_complete(true);
            Intent intent =  new Intent();
            // Signals success to the caller with an empty intent.
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
