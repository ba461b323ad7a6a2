/*
 * Shows the user's current title, the answer count it needs, the next title and the full ladder of
 * thresholds. onCreate sends a request tagged ARG_MY_HONOR. getMyHonor, called over EventBus while
 * the activity is registered between onStart and onStop, passes the returned level to fillData or
 * shows the server message in a toast. fillData reads the parallel arrays TITLES and
 * TITLE_CONDITIONS by that level index.
 */
package com.caltenia.fun.activity.myfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的->我的头衔
 */
public class MyTitleActivity extends BaseActivity {
    private static final String TAG = "MyTitleActivity";
    private static final String ARG_MY_HONOR = "ARG_MY_HONOR";
    /** 头衔由低到高，及获得各头衔需累计答对的题数 */
    private static final String[] TITLES = {"童生", "秀才", "举人", "贡士", "进士", "探花", "榜眼", "状元"};
    /**
     * Same length and order as TITLES: entry i is the correct-answer count for title i, so the two
     * arrays must be kept in step.
     */
    private static final int[] TITLE_CONDITIONS = {0, 10, 30, 60, 100, 200, 350, 500};
    @Id
    private ImageView ivTitleIcon;
    @Id
    private TextView tvTitleName;
    @Id
    private TextView tvQuestionNum;
    @Id
    private TextView tvNextTitleName;
    @Id
    private TextView tvMaximum;
    @Id
    private TextView tvBangYanNum;
    @Id
    private TextView tvTongShengNum;
    @Id
    private TextView tvGongShiNum;
    @Id
    private TextView tvTanHuaNum;
    @Id
    private TextView tvJuRenNum;
    @Id
    private TextView tvJinShiNum;
    @Id
    private TextView tvXiuCaiNum;
    @Id
    private TextView tvZhuangYuanNum;
    @Id
    private LinearLayout llCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_title);
        ToolBarUtil.setToolBar(this);
        UserRequest.getMyHonor(ARG_MY_HONOR);
    }

    /**
     * 系统方法，界面可见时调用
     */
    @Override
    public void onStart() {
        super.onStart();
        //注册成为订阅者
        EventBus.getDefault().register(this);
    }

    /**
     * 系统方法，界面不可见时调用
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = ARG_MY_HONOR)
    private void getMyHonor(BaseResponse<ResponseBean.GetMyHonor> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (result.result_code == ResponseCode.RESULT_OK) {
            fillData(result.data.honor);
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * honor 是头衔等级，即 TITLES 的下标（0 童生 … 7 状元）
     */
    private void fillData(int honor) {
        tvTitleName.setText(TITLES[honor]);
        tvQuestionNum.setText(condition(honor));
        // The last index is the top title. For it, the next-title line is hidden and the maximum
        // note is shown instead.
        boolean isMaximum = honor == TITLES.length - 1;
        tvNextTitleName.setVisibility(isMaximum ? View.GONE : View.VISIBLE);
        tvMaximum.setVisibility(isMaximum ? View.VISIBLE : View.GONE);
        if (isMaximum) {
            tvMaximum.setText("已获得最高头衔");
        } else {
            // For example, honor 3 shows TITLES[3] with 60 answers and names TITLES[4] with 100 as
            // the next title. honor must be between 0 and 7, or the array reads throw.
            tvNextTitleName.setText("下一头衔：" + TITLES[honor + 1] + "（" + condition(honor + 1) + "）");
        }
        // The order of these views must match TITLES, since each view gets condition(i) for the
        // same index.
        TextView[] tvNums = {tvTongShengNum, tvXiuCaiNum, tvJuRenNum, tvGongShiNum, tvJinShiNum, tvTanHuaNum,
                tvBangYanNum, tvZhuangYuanNum};
        for (int i = 0; i < tvNums.length; i++) {
            tvNums[i].setText(condition(i));
        }
    }

    private String condition(int honor) {
        return "累计答对" + TITLE_CONDITIONS[honor] + "题";
    }
}
