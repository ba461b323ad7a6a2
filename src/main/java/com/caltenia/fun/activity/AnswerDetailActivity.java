/*
 * Shows a match's details before it starts and counts down to the moment the player may enter.
 * Each resume requests the details; the EventBus reply fills the title, question count and
 * applicant count and starts a per-second Timer. The timer task runs off the main thread and sends
 * the seconds left to a main-thread Handler, which shows the number or switches the countdown view
 * to the enter text. Tapping the view in that state opens AnswerActivity with the match id, title
 * and question count and closes this screen.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AnswerDetailActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "AnswerDetailActivity";
    public static final String ARG_COMPETITION_DETAIL = "ARG_COMPETITION_DETAIL";
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";
    private Long matchId;
    private TextView title;
    private TextView tvCountDown;
    private TextView tvCountDownHint;
    private TextView tvApplyNum;
    private TextView tvQuestionsAmount;
    private TextView tvNature;
    private TextView tvMatchNature;
    private TextView tvMatch;
    private int questionNum;
    private String matchTitle;

    private static final int MATCH_TYPE_MERCHANT = 1;
    private static final int MATCH_TYPE_PERSONAL = 2;
    private static final int MATCH_TYPE_CROWD = 3;
    private static final int MATCH_TYPE_RANK = 4;

    private static final int MATCH_TYPE_HONOR = 5;//荣誉赛
    private static final int MATCH_TYPE_PRACTICE = 6;//练习赛

    /**
     * Seconds left; fillData sets it and MyTimerTask lowers it.
     */
    private int countDown = 0;
    private Timer timer;
    /**
     * The handler is created with the activity, so handleMessage runs on the main thread. msg.what
     * carries the seconds left, and any value of 0 or below switches the view to the enter state.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if(what > 0){
                tvCountDown.setText(String.valueOf(what));
            }else{
                tvCountDownHint.setVisibility(View.GONE);
                tvCountDown.setText(R.string.enter);
                tvCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                tvCountDown.setTextColor(getResources().getColor(R.color.color_fbd856));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from posting to the handler after the activity
        // is gone.
        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        // The request is sent on every resume, so returning to the screen refreshes the details
        // and restarts the timer.
        MatchRequest.getCompetitionDetail(matchId, ARG_COMPETITION_DETAIL);
        super.onResume();
    }

    /**
     * 初始化组件
     */
    private void init(){
        matchId = getIntent().getLongExtra(ARG_MATCH_ID, 0);
        // 头部
        Toolbar toolbar = (Toolbar) findViewById(R.id.answer_detail_toolbar);
        TextView close = (TextView) toolbar.findViewById(R.id.tvClose);
        close.setOnClickListener(this);
        title = (TextView) toolbar.findViewById(R.id.tvTitle);
        // 倒计时
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        tvCountDown.setOnClickListener(this);

        tvCountDownHint = (TextView) findViewById(R.id.tvCountDownHint);
        // 报名人数
        tvApplyNum = (TextView) findViewById(R.id.tvApplyNum);
        // 题目总数
        tvQuestionsAmount = (TextView) findViewById(R.id.tvQuestionsAmount);
        // 比赛性质
        tvNature = (TextView) findViewById(R.id.tvNature);
        // 标准赛事
        tvMatch = (TextView) findViewById(R.id.tvMatch);
        // 比赛性质解释
        tvMatchNature = (TextView) findViewById(R.id.tvMatchNature);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvCountDown:
                // The countdown view starts AnswerActivity only after the handler has replaced the
                // number with the enter text.
                if(tvCountDown.getText().equals(getResources().getString(R.string.enter))){
                    Intent intent = new Intent(this, AnswerActivity.class);
                    intent.putExtra(AnswerActivity.ARG_MATCH_ID, matchId);
                    intent.putExtra(AnswerActivity.ARG_TITLE, matchTitle);
                    intent.putExtra(AnswerActivity.ARG_QUESTION_NUM, questionNum);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tvClose:
                finish();
                break;
        }
    }

    /**
     * 获取赛事信息
     */
    @Subscriber(tag = ARG_COMPETITION_DETAIL)
    private void getMatchDetail(BaseResponse<ResponseBean.CompetitionDetail> result){
        // Failed replies are only logged; the screen keeps its current values.
        Log.d(TAG, "resultCode = " + result.result_code);
        if(result.result_code == ResponseCode.RESULT_OK){
            ResponseBean.CompetitionDetail detail = result.data;
            fillData(detail);
        }
    }

    /**
     * 填充数据
     */
    private void fillData(ResponseBean.CompetitionDetail detail) {
        questionNum = detail.summary.question_num;
        matchTitle = detail.summary.title;
        // 标题
        title.setText(matchTitle);
        // 倒计时
        Long count_down = detail.summary.count_down;
        // intValue() truncates to int, and the division drops the remainder: 5500 ms gives 5 s. At
        // 1000 ms or less countDown keeps its previous value, which starts at 0. The first tick
        // then sends -1, the enter state appears after 1 s, and the count resets to 0.
        int millisecond = count_down.intValue();
        if(millisecond > 1000){
            countDown = millisecond / 1000;
        }
        // The first tick fires after 1 s, then every second after that. A reload replaces the
        // running timer.
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        MyTimerTask task = new MyTimerTask();
        timer.schedule(task, 1000, 1000);
        // 参赛人数
        int apply_num = detail.apply_num;
        tvApplyNum.setText(String.valueOf(apply_num));
    }

    /**
     * This runs on the Timer's thread, so it touches no views and hands each value to the handler.
     */
    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            countDown--;
            handler.sendEmptyMessage(countDown);
            // When the count reaches zero it is clamped and the task stops itself; the handler has
            // already received the final value.
            if(countDown <= 0){
                countDown = 0;
                this.cancel();
            }
        }
    }
}
