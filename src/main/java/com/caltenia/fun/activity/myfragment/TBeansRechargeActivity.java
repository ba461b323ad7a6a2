/*
 * Lets the user pick one of eight recharge options and confirm it. initView sizes the top padding
 * to the status bar height, swaps the return icon for a close icon and routes the eight option
 * rows and the confirm text to onClick. Each option tap stores that option's position, 1 to 8, in
 * money and restyles all eight rows so that only the tapped one has the selected style. The
 * confirm tap reads money: 0 means nothing was picked and shows a hint toast; otherwise it shows a
 * toast with that position number, and no request is sent from here.
 */
package com.caltenia.fun.activity.myfragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

public class TBeansRechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its image is replaced by the close icon in initView.
     */
    @Id
    private ImageView ivReturn;
    @Id
    private TextView tv_make_sure;//确认充值
    @Id
    private LinearLayout ll_one;//充值多少T豆
    @Id
    private TextView tv_one;
    @Id
    private TextView tv_one_money;
    @Id
    private LinearLayout ll_two;//充值多少T豆
    @Id
    private TextView tv_two;
    @Id
    private TextView tv_two_money;
    @Id
    private LinearLayout ll_three;//充值多少T豆
    @Id
    private TextView tv_three;
    @Id
    private TextView tv_three_money;
    @Id
    private LinearLayout ll_four;//充值多少T豆
    @Id
    private TextView tv_four;
    @Id
    private TextView tv_four_money;
    @Id
    private LinearLayout ll_five;//充值多少T豆
    @Id
    private TextView tv_five;
    @Id
    private TextView tv_five_money;
    @Id
    private LinearLayout ll_six;//充值多少T豆
    @Id
    private TextView tv_six;
    @Id
    private TextView tv_six_money;
    @Id
    private LinearLayout ll_seven;//充值多少T豆
    @Id
    private TextView tv_seven;
    @Id
    private TextView tv_seven_money;
    @Id
    private LinearLayout ll_eight;//充值多少T豆
    @Id
    private TextView tv_eight;
    @Id
    private TextView tv_eight_money;
    @Id
    private View paddingView;

    /**
     * Position of the picked option, 1 to 8, and 0 until the first option tap. It holds the
     * position, not a price: the tv_*_money texts are never read here.
     */
    private int money = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_beans_recharge);
        ToolBarUtil.setToolBar(this);
        initView();
    }

    private void initView() {
        //获取通知栏高度
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        ivReturn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_close));

        // All eight rows and the confirm text share this activity as listener, and onClick tells
        // them apart by view id.
        ll_one.setOnClickListener(this);
        ll_two.setOnClickListener(this);
        ll_three.setOnClickListener(this);
        ll_four.setOnClickListener(this);
        ll_five.setOnClickListener(this);
        ll_six.setOnClickListener(this);
        ll_seven.setOnClickListener(this);
        ll_eight.setOnClickListener(this);

        tv_make_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Every case calls selected once and notSelected seven times, so only one row looks
            // picked; tapping the picked row again repeats the same state. Example: tapping
            // ll_three sets money to 3, gives row three the selected background and white text,
            // and resets the other seven rows.
            case R.id.ll_one:
                money = 1;
                selected(ll_one, tv_one, tv_one_money);
                notSelected(ll_two, tv_two, tv_two_money);
                notSelected(ll_three, tv_three, tv_three_money);
                notSelected(ll_four, tv_four, tv_four_money);
                notSelected(ll_five, tv_five, tv_five_money);
                notSelected(ll_six, tv_six, tv_six_money);
                notSelected(ll_seven, tv_seven, tv_seven_money);
                notSelected(ll_eight, tv_eight, tv_eight_money);
                break;
            case R.id.ll_two:
                money = 2;
                notSelected(ll_one, tv_one, tv_one_money);
                selected(ll_two, tv_two, tv_two_money);
                notSelected(ll_three, tv_three, tv_three_money);
                notSelected(ll_four, tv_four, tv_four_money);
                notSelected(ll_five, tv_five, tv_five_money);
                notSelected(ll_six, tv_six, tv_six_money);
                notSelected(ll_seven, tv_seven, tv_seven_money);
                notSelected(ll_eight, tv_eight, tv_eight_money);
                break;
            case R.id.ll_three:
                money = 3;
                notSelected(ll_one, tv_one, tv_one_money);
                notSelected(ll_two, tv_two, tv_two_money);
                selected(ll_three, tv_three, tv_three_money);
                notSelected(ll_four, tv_four, tv_four_money);
                notSelected(ll_five, tv_five, tv_five_money);
                notSelected(ll_six, tv_six, tv_six_money);
                notSelected(ll_seven, tv_seven, tv_seven_money);
                notSelected(ll_eight, tv_eight, tv_eight_money);
                break;
            case R.id.ll_four:
                money = 4;
                notSelected(ll_one, tv_one, tv_one_money);
                notSelected(ll_two, tv_two, tv_two_money);
                notSelected(ll_three, tv_three, tv_three_money);
                selected(ll_four, tv_four, tv_four_money);
                notSelected(ll_five, tv_five, tv_five_money);
                notSelected(ll_six, tv_six, tv_six_money);
                notSelected(ll_seven, tv_seven, tv_seven_money);
                notSelected(ll_eight, tv_eight, tv_eight_money);
                break;
            case R.id.ll_five:
                money = 5;
                notSelected(ll_one, tv_one, tv_one_money);
                notSelected(ll_two, tv_two, tv_two_money);
                notSelected(ll_three, tv_three, tv_three_money);
                notSelected(ll_four, tv_four, tv_four_money);
                selected(ll_five, tv_five, tv_five_money);
                notSelected(ll_six, tv_six, tv_six_money);
                notSelected(ll_seven, tv_seven, tv_seven_money);
                notSelected(ll_eight, tv_eight, tv_eight_money);
                break;
            case R.id.ll_six:
                money = 6;
                notSelected(ll_one, tv_one, tv_one_money);
                notSelected(ll_two, tv_two, tv_two_money);
                notSelected(ll_three, tv_three, tv_three_money);
                notSelected(ll_four, tv_four, tv_four_money);
                notSelected(ll_five, tv_five, tv_five_money);
                selected(ll_six, tv_six, tv_six_money);
                notSelected(ll_seven, tv_seven, tv_seven_money);
                notSelected(ll_eight, tv_eight, tv_eight_money);
                break;
            case R.id.ll_seven:
                money = 7;
                notSelected(ll_one, tv_one, tv_one_money);
                notSelected(ll_two, tv_two, tv_two_money);
                notSelected(ll_three, tv_three, tv_three_money);
                notSelected(ll_four, tv_four, tv_four_money);
                notSelected(ll_five, tv_five, tv_five_money);
                notSelected(ll_six, tv_six, tv_six_money);
                selected(ll_seven, tv_seven, tv_seven_money);
                notSelected(ll_eight, tv_eight, tv_eight_money);
                break;
            case R.id.ll_eight:
                money = 8;
                notSelected(ll_one, tv_one, tv_one_money);
                notSelected(ll_two, tv_two, tv_two_money);
                notSelected(ll_three, tv_three, tv_three_money);
                notSelected(ll_four, tv_four, tv_four_money);
                notSelected(ll_five, tv_five, tv_five_money);
                notSelected(ll_six, tv_six, tv_six_money);
                notSelected(ll_seven, tv_seven, tv_seven_money);
                selected(ll_eight, tv_eight, tv_eight_money);
                break;
            case R.id.tv_make_sure:
                // 0 is the only value meaning no pick, since each option case stores 1 to 8.
                if (money == 0) {
                    CommonUtil.showToast(R.string.make_sure_recharge_hint, Toast.LENGTH_SHORT);
                } else {
                    // Shows the stored position, for example 5 after ll_five was tapped; nothing
                    // else follows the toast in this method.
                    CommonUtil.showToast(String.valueOf(money), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Sets the same three properties that notSelected sets, so a row switches fully between the
     * two styles in either direction; here the background is the rounded selected drawable and
     * both texts turn white.
     */
    private void selected(LinearLayout linearLayout, TextView textView, TextView textViewMoney) {
        linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_color_666666_radius_50));
        textView.setTextColor(getResources().getColor(R.color.white));
        textViewMoney.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Unselected style: the plain option background, with the option text and its money line in
     * two different greys.
     */
    private void notSelected(LinearLayout linearLayout, TextView textView, TextView textViewMoney) {
        linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_t_beans_recharge));
        textView.setTextColor(getResources().getColor(R.color.color_666666));
        textViewMoney.setTextColor(getResources().getColor(R.color.color_333333));
    }
}
