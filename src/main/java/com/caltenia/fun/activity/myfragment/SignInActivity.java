/*
 * Shows the daily sign-in screen: a card that flips between an unsigned face and a signed face, a
 * five-day strip centred on today, the point balance and a sign count. Two intent extras decide
 * which face and which points text appear first, and initView builds the screen once in onCreate.
 * Each onResume asks for the sign history, and a tap on the unsigned face plays the flip and sends
 * a sign request at once. Each request passes a tag naming one of the two @Subscriber methods
 * below, which update the views from the reply; a failed sign flips the card back.
 */
package com.caltenia.fun.activity.myfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.Calendar;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SignInActivity";
    private static final String ARG_SIGN = "ARG_SIGN";
    private static final String ARG_GET_SIGNED_DAYS = "ARG_GET_SIGNED_DAYS";
    public static final String ARG_IS_SIGNED = "ARG_IS_SIGNED";//是否已签到
    public static final String ARG_SIGN_POINT = "ARG_SIGN_POINT";//签到获得的T豆
    /**
     * Read in initView and onClick; 1 means signed, and any other value is treated as unsigned.
     */
    @Extra(name = ARG_IS_SIGNED)
    private int is_signed;
    @Extra(name = ARG_SIGN_POINT)
    private int sign_point;
    /**
     * flSignIn and flSignedIn are the two faces of the card; one is VISIBLE and the other GONE at
     * rest, and reversal picks its direction from that.
     */
    @Id
    private FrameLayout flSignIn;
    @Id
    private FrameLayout flSignedIn;
    @Id
    private TextView tv_t_beans_num;
    @Id
    private TextView tv_signed_days;
    @Id
    private ImageView iv_signed_day_one;
    @Id
    private ImageView iv_signed_day_two;
    @Id
    private ImageView iv_signed_day_three;
    @Id
    private TextView tv_signed_day_one;
    @Id
    private TextView tv_signed_day_two;
    @Id
    private TextView tv_signed_day_three;
    @Id
    private TextView tv_signed_day_four;
    @Id
    private TextView tv_signed_day_five;
    @Id
    private TextView tvSignInNum;//签到未签到的签到获得t豆
    @Id
    private TextView tvSignedInNum;//签到已签到的签到获得t豆
    @Id
    private ImageView iv_my_t_beans;
    @Id
    private View paddingView;

    @Override
    protected void onStart() {
        // Registered here, before onResume sends the sign-days request, and unregistered in
        // onStop, so replies reach this activity only while it is started.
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
        setContentView(R.layout.activity_sign_in);
        ToolBarUtil.setToolBar(SignInActivity.this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance, the count and the past-day marks are
        // fetched again each time.
        UserRequest.get_sign_days(ARG_GET_SIGNED_DAYS);
    }

    private void initView() {
        //获取通知栏高度及当前日期
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        // Slots one, two and five show today minus 2, minus 1 and plus 2, as month + dot + day. On
        // March 15, slot one reads 3, dot, 13; on March 1 it reads 2, dot, 27 (or 28). Slots three
        // and four keep their text from the layout.
        tv_signed_day_one.setText(dayText(-2));
        tv_signed_day_two.setText(dayText(-1));
        tv_signed_day_five.setText(dayText(2));
        // Both faces show the same sign_point number, each after its own string prefix; the signed
        // face uses the tomorrow text.
        tvSignedInNum.setText(getResources().getString(R.string.tomorrow_sign_add) + String.valueOf(sign_point));
        tvSignInNum.setText(getResources().getString(R.string.sign_add) + String.valueOf(sign_point));
        // Only 1 counts as signed; any other value shows the unsigned face and a grey today slot.
        if (1 == is_signed) {//已签到
            //设置可见性,正面背面
            flSignIn.setVisibility(View.GONE);
            flSignedIn.setVisibility(View.VISIBLE);
            //今日显示为已签到
            iv_signed_day_three.setImageDrawable(getResources().getDrawable(R.mipmap.icon_signed_days));
            tv_signed_day_three.setTextColor(getResources().getColor(R.color.app_theme_color));
        } else {//未签到
            flSignIn.setVisibility(View.VISIBLE);
            flSignedIn.setVisibility(View.GONE);
            iv_signed_day_three.setImageDrawable(getResources().getDrawable(R.mipmap.icon_not_sign));
            tv_signed_day_three.setTextColor(getResources().getColor(R.color.color_999999));
        }
        // flSignedIn gets no click listener, so only the unsigned face can start a sign.
        iv_my_t_beans.setOnClickListener(SignInActivity.this);
        flSignIn.setOnClickListener(SignInActivity.this);
    }

    /** month + dot + day of today + offset days */
    private String dayText(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across months and years: on January 1, offset -2 gives December 30 of
        // the year before, and the zero-based MONTH plus 1 reads 12.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return (calendar.get(Calendar.MONTH) + 1) + getResources().getString(R.string.dot) + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_my_t_beans:
                startActivity(new Intent(SignInActivity.this, MyTBeansActivity.class));
                break;
            case R.id.flSignIn:
                // The flip plays before the request is sent, so the signed face shows at once;
                // getSignResult flips it back if the reply is not OK.
                if (1 != is_signed) {//未签到
                    reversal();
                    //签到
                    UserRequest.sign(ARG_SIGN);
                }
                break;
        }
    }

    /**
     * Turns the card in two 300 ms halves, 600 ms in all: the shown face turns edge-on to 90 or
     * -90 degrees at an accelerating pace; when that ends it is hidden and the other face is shown
     * and turns from the opposite edge back to 0 at a decelerating pace. The direction comes from
     * which face is GONE at call time, so one method serves both the flip to the signed face and
     * the flip back.
     */
    private void reversal() {
        FrameLayout visibleLayout;
        FrameLayout invisibleLayout;
        ObjectAnimator visToInVis;
        ObjectAnimator inVisToVis;
        Interpolator accelerator = new AccelerateInterpolator();
        Interpolator decelerator = new DecelerateInterpolator();
        // Example: after a tap flSignIn is visible, so it turns 0 to -90 and flSignedIn turns 90
        // to 0; a failed sign later finds flSignIn GONE, takes this branch and turns the faces the
        // other way.
        if (flSignIn.getVisibility() == View.GONE) {
            visibleLayout = flSignedIn;
            invisibleLayout = flSignIn;
            visToInVis = ObjectAnimator.ofFloat(visibleLayout, "rotationY", 0f, 90f);
            inVisToVis = ObjectAnimator.ofFloat(invisibleLayout, "rotationY", -90f, 0f);
        } else {
            visibleLayout = flSignIn;
            invisibleLayout = flSignedIn;
            visToInVis = ObjectAnimator.ofFloat(visibleLayout, "rotationY", 0f, -90f);
            inVisToVis = ObjectAnimator.ofFloat(invisibleLayout, "rotationY", 90f, 0f);
        }
        visToInVis.setDuration(300);
        inVisToVis.setDuration(300);
        visToInVis.setInterpolator(accelerator);
        inVisToVis.setInterpolator(decelerator);
        final ObjectAnimator inVisToVisAnimator = inVisToVis;
        final FrameLayout visibleLayoutAnimator = visibleLayout;
        final FrameLayout invisibleLayoutAnimator = invisibleLayout;
        visToInVis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                // The second half starts only from the first half's end, so the two faces are
                // never shown together.
                visibleLayoutAnimator.setVisibility(View.GONE);
                inVisToVisAnimator.start();
                invisibleLayoutAnimator.setVisibility(View.VISIBLE);
            }
        });
        visToInVis.start();
    }

    @Subscriber(tag = ARG_SIGN)
    private void getSignResult(BaseResponse result) {
        Log.d(TAG, "result_code = " + result.result_code);
        // On success only today's slot is marked here; the sign-days request that follows
        // refreshes the balance, the count and the past days.
        if (result.result_code == ResponseCode.RESULT_OK) {
            //当日已签到,修改当日图标
            iv_signed_day_three.setImageDrawable(getResources().getDrawable(R.mipmap.icon_signed_days));
            tv_signed_day_three.setTextColor(getResources().getColor(R.color.app_theme_color));
            //重新刷数据
            UserRequest.get_sign_days(ARG_GET_SIGNED_DAYS);
        } else {
            if (!TextUtils.isEmpty(result.result_msg)) {
                CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
            }
            // The card still shows the signed face from the tap, so this call turns it back to the
            // unsigned face.
            reversal();
        }
    }

    @Subscriber(tag = ARG_GET_SIGNED_DAYS)
    private void getSignedDays(BaseResponse<ResponseBean.SignedDays> result) {
        Log.d(TAG, "result_code = " + result.result_code);
        // A reply that is not OK leaves every view as it was and shows no message.
        if (result.result_code == ResponseCode.RESULT_OK) {
            tv_t_beans_num.setText(String.valueOf(result.data.point_balance));//T豆
            // A count of exactly 1 is shown as the zero string; any other count is shown as its
            // number.
            if (1 == result.data.signs) {//累计签到
                tv_signed_days.setText(getResources().getString(R.string.zero));
            } else {
                tv_signed_days.setText(String.valueOf(result.data.signs));
            }
            // anteayer and yesterday drive slots one and two only; the today slot is set by
            // initView and getSignResult.
            if (result.data.anteayer) {//前天已签到
                iv_signed_day_one.setImageDrawable(getResources().getDrawable(R.mipmap.icon_signed_days));
                tv_signed_day_one.setTextColor(getResources().getColor(R.color.app_theme_color));
            } else {
                iv_signed_day_one.setImageDrawable(getResources().getDrawable(R.mipmap.icon_not_sign));
                tv_signed_day_one.setTextColor(getResources().getColor(R.color.color_999999));
            }
            if (result.data.yesterday) {//昨天已签到
                iv_signed_day_two.setImageDrawable(getResources().getDrawable(R.mipmap.icon_signed_days));
                tv_signed_day_two.setTextColor(getResources().getColor(R.color.app_theme_color));
            } else {
                iv_signed_day_two.setImageDrawable(getResources().getDrawable(R.mipmap.icon_not_sign));
                tv_signed_day_two.setTextColor(getResources().getColor(R.color.color_999999));
            }
        }
    }
}
