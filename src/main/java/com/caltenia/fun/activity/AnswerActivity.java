/*
 * Runs one answering session for a match: it asks the server to start the match, shows each
 * question with a countdown, submits the chosen letters and moves to a result screen when the
 * match ends. Server replies arrive through EventBus subscribers keyed by ARG_START_COMPETITION
 * and ARG_NEXT, and they are received only while the activity is between onStart and onStop. A
 * one-second tick on countDownHandler drives watch(), which redraws the countdown and decides when
 * to advance. The two any-time match types advance as soon as each answer reply arrives, after a 2
 * s right/wrong panel. Other types wait until the countdown runs out and then move on using the
 * last reply.
 */
package com.caltenia.fun.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.adapter.AnswerAdapter;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.fragment.HomePageFragment;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.view.CenterAlignImageSpan;
import com.caltenia.fun.view.NonScrollListView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 答题界面
 */
public class AnswerActivity extends BaseActivity implements View.OnClickListener,
        AnswerAdapter.singleOptionInterface{
    private static final String TAG = "AnswerActivity";
    /** 比赛ID */
    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";
    /** 标题 */
    public static final String ARG_TITLE = "ARG_TITLE";
    /** 题目总数 */
    public static final String ARG_QUESTION_NUM = "ARG_QUESTION_NUM";
    /** 比赛类型 */
    public static final String ARG_MATCH_TYPE = "ARG_MATCH_TYPE";
    /** 积分 */
    public static final String ARG_POINT = "ARG_POINT";
    /** 提交答案 */
    private static final String ARG_NEXT = "ARG_NEXT";
    /** 开始比赛 */
    private static final String ARG_START_COMPETITION = "ARG_START_COMPETITION";
    /** 正确 */
    private static final int ARG_RIGHT = 0;
    /** 错误 */
    private static final int ARG_WRONG = 1;
    private TextView tvPlayerNum;
    private TextView tvCurrentQuestion;
    private TextView tvAnswerCountDown;
    private TextView tvSingleChoice;
    private TextView tvQuestion;
    private NonScrollListView lvQuestion;
    private Button tvMakeSure;
    private LinearLayout llCongratulation;
    private LinearLayout llError;
    private Long matchId;
    private String matchTitle;
    private int match_type;
    private int point;
    private AnswerAdapter adapter;
    /**
     * Index and id of the question on screen, set by fillData and sent back with each answer by
     * next().
     */
    private int index;
    /**
     * Letters of the chosen options, built from R.string.a to R.string.e. fillData clears it for
     * each question, so an empty value at timeout means the current question was not answered.
     */
    private String answer = "";
    private String questionId;
    /**
     * An absolute deadline in epoch milliseconds, not a duration; watch() subtracts the current
     * time from it to get the seconds left.
     */
    private Long answerCountDownMilliSeconds = 0L;
    /**
     * isContinue, answerResult and questionInfo hold the latest ARG_NEXT reply. For non-any-time
     * matches, watch() uses them only once the countdown ends.
     */
    private boolean isContinue = false;
    /**
     * Once true, countDownRunnable stops posting itself again.
     */
    private boolean isOver = false;
    private int answerResult;
    private ResponseBean.QuestionInfo questionInfo;
    /**
     * Ticks begin before the start reply arrives, so watch() ignores them until the first question
     * has been filled.
     */
    private boolean mIsStarted = false;
    /**
     * True from submission until the countdown ends in non-any-time matches; while it is set,
     * watch() disables the confirm button and shows the waiting panel.
     */
    private boolean mIsWaitResult = false;
    /** 已提交答案、等待其返回 */
    private boolean mIsWaitNext = false;
    /**
     * For any-time matches, this allows one automatic submission when time runs out. next() clears
     * it, and the first watch() tick after a new question sets it again.
     */
    private boolean mIsWaitAnyTimeMatchResult = true;
    private LinearLayout llWaitResultCountTime;
    private TextView tvWaitResultCountTime;
    /**
     * False while the 2 s right/wrong panel is shown, so a timeout in that window does not submit.
     */
    private boolean is_can_next = true;

    /**
     * Every tick and every any-time feedback runnable is posted here, so one
     * removeCallbacksAndMessages(null) cancels them all.
     */
    private Handler countDownHandler = new Handler();

    /**
     * Ticks once per second. It reschedules itself before watch(), so the callbacks that next()
     * and toResult() remove include the next tick, and the loop stops with them.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isOver){
                countDownHandler.postDelayed(this, 1000);
            }
            watch();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        // The first tick is posted before the start request is sent; watch() does nothing until
        // mIsStarted is set.
        countDownHandler.postDelayed(countDownRunnable, 1000);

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
    public void onDestroy() {
        super.onDestroy();
        // 清除所有属于 countDownHandler 的消息
        countDownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化
     */
    private void init() {

        HomePageFragment.is_open = false;

        View paddingView = findViewById(R.id.paddingView);
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // The spacer view takes the status bar height so the header sits below the status bar.
        params.height = CommonUtil.getStatusBarHeight();
        // 获取传递过来的数据
        matchId = getIntent().getLongExtra(ARG_MATCH_ID, 0);
        matchTitle = getIntent().getStringExtra(ARG_TITLE);
        // This defaults to 0 when the extra is absent, as in the launch from AnswerDetailActivity.
        // In that case the screen takes the non-any-time path unless one of the any-time constants
        // is 0.
        match_type = getIntent().getIntExtra(ARG_MATCH_TYPE, 0);
        point = getIntent().getIntExtra(ARG_POINT, 0);
        int questionNum = getIntent().getIntExtra(ARG_QUESTION_NUM, 0);
        // 头部
        ImageView ivReturn = (ImageView) findViewById(R.id.ivReturn);
        ivReturn.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(matchTitle);
        // 参赛人数
        LinearLayout ll_player_num = (LinearLayout) findViewById(R.id.ll_player_num);
        // Any-time matches hide the player count, although next() still writes to it.
        if(Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == match_type || Constant.ARG_ANY_TIME_JOIN_MATCH == match_type){
            ll_player_num.setVisibility(View.GONE);
        } else {
            ll_player_num.setVisibility(View.VISIBLE);
        }
        tvPlayerNum = (TextView) findViewById(R.id.tv_player_num);
        // 当前的所在的题目数
        tvCurrentQuestion = (TextView) findViewById(R.id.tvCurrentQuestion);
        // 题目总数
        TextView tvTotalQuestion = (TextView) findViewById(R.id.tvTotalQuestion);
        tvTotalQuestion.setText(String.valueOf(questionNum));
        // 答题倒计时
        tvAnswerCountDown = (TextView) findViewById(R.id.tvAnswerCountDown);
        tvSingleChoice = (TextView) findViewById(R.id.tvSingleChoice);
        // 题目
        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        // 题目选项
        lvQuestion = (NonScrollListView) findViewById(R.id.lvQuestion);
        tvMakeSure = (Button) findViewById(R.id.tvMakeSure);
        tvMakeSure.setOnClickListener(this);
        llCongratulation = (LinearLayout) findViewById(R.id.llCongratulation);
        llError = (LinearLayout) findViewById(R.id.llError);
        adapter = new AnswerAdapter(this);
        adapter.setSingleOptionInterface(this);

        llWaitResultCountTime = (LinearLayout) findViewById(R.id.llSurplusCountTime);
        tvWaitResultCountTime = (TextView) findViewById(R.id.tvSurplusCountTime);

        // The reply comes back to startCompetition(...) through the ARG_START_COMPETITION tag.
        MatchRequest.startCompetition(matchId, ARG_START_COMPETITION);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivReturn:
                closePage();
                break;
            case R.id.tvMakeSure:
                // Multi-choice confirmation appends one letter for each selected position, in
                // order. For example, selecting positions 0 and 2 gives the R.string.a text
                // followed by the R.string.c text. Positions above 4 add nothing.
                int count = adapter.getCount();
                answer = "";
                for (int i = 0; i < count; i++) {
                    // The Boolean is unboxed, so the adapter map must hold an entry for every
                    // position.
                    boolean isSelect = adapter.getMap().get(String.valueOf(i));
                    if(isSelect){
                        switch (i){
                            case 0:
                                answer += getResources().getString(R.string.a);
                                break;
                            case 1:
                                answer += getResources().getString(R.string.b);
                                break;
                            case 2:
                                answer += getResources().getString(R.string.c);
                                break;
                            case 3:
                                answer += getResources().getString(R.string.d);
                                break;
                            case 4:
                                answer += getResources().getString(R.string.e);
                                break;
                        }
                    }
                }
                // Pressing confirm with nothing selected only shows a toast; nothing is sent.
                if(answer.trim().length() == 0){
                    CommonUtil.showToast(R.string.select_answer, Toast.LENGTH_SHORT);
                } else {
                    next();
                }
                break;
            case R.id.tvConfirm:
                finish();
                break;
        }
    }

    // 单项选择
    @Override
    public void singleOptionAnswer(int pos) {
        // A single-choice tap replaces answer with one letter and submits immediately. A position
        // outside 0 to 4 leaves answer unchanged, which is normally the empty value set by
        // fillData, so the toast is shown.
        switch (pos){
            case 0:
                answer = getResources().getString(R.string.a);
                break;
            case 1:
                answer = getResources().getString(R.string.b);
                break;
            case 2:
                answer = getResources().getString(R.string.c);
                break;
            case 3:
                answer = getResources().getString(R.string.d);
                break;
            case 4:
                answer = getResources().getString(R.string.e);
                break;
        }
        if(answer.trim().length() == 0){
            CommonUtil.showToast(R.string.select_answer, Toast.LENGTH_SHORT);
        } else {
            next();
        }
    }

    /**
     * 提交答案
     */
    private void next(){
        // Any-time matches stop the tick loop during the request; next(BaseResponse) restarts it
        // after the feedback panel. Other types keep ticking and mark that a reply is pending.
        if(Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == match_type || Constant.ARG_ANY_TIME_JOIN_MATCH == match_type){
            countDownHandler.removeCallbacksAndMessages(null);
            mIsWaitResult = false;
            mIsWaitAnyTimeMatchResult = false;
        } else {
            mIsWaitResult = true;
            mIsWaitNext = true;
        }
        // Options stay locked until fillData shows the next question, which stops a second
        // submission for the same index.
        adapter.setIsCanClick(false);
        MatchRequest.next(matchId, index, questionId, answer, ARG_NEXT);
    }

    /**
     * 关闭当前页面
     */
    private void closePage(){
        // The quit dialog's confirm view is routed to onClick, where tvConfirm finishes the
        // activity without going to a result screen.
        SelectDialog dialog = SelectDialog.showDialog(this);
        dialog.setDescription(R.string.quit_competition);
        TextView tvConfirm = dialog.getConfirm();
        tvConfirm.setOnClickListener(this);
        dialog.show();
    }

    /**
     * 开始比赛
     */
    @Subscriber(tag = ARG_START_COMPETITION)
    private void startCompetition(BaseResponse<ResponseBean.StartCompetition> result) {
        // The first question fills the screen, and watch() then draws its countdown at once
        // instead of waiting for the next tick.
        if (result.result_code == ResponseCode.RESULT_OK) {
            ResponseBean.QuestionInfo questionInfo = result.data.question;
            fillData(questionInfo);
            mIsStarted = true;
            watch();
        } else {
            // Only this code triggers a retry, 500 ms later. The retry uses its own Handler, so
            // onDestroy's removal does not cancel it. Any other failure leaves the screen without
            // a question.
            if(10116 == result.result_code){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MatchRequest.startCompetition(matchId, ARG_START_COMPETITION);
                    }
                }, 500);
            }
        }
    }

    /**
     * 提交答案返回
     */
    @Subscriber(tag = ARG_NEXT)
    private void next(BaseResponse<ResponseBean.Next> result){
        // The reply has arrived, so the timeout branch in watch() may now proceed for non-any-time
        // matches.
        mIsWaitNext = false;
        if(ResponseCode.RESULT_OK == result.result_code){
            isContinue = result.data.is_continue;
            answerResult = result.data.answer_result;
            questionInfo = result.data.question;
            tvPlayerNum.setText(String.valueOf(result.data.player_num));
            // Only any-time matches act on the reply here. Other types keep it until watch() sees
            // the countdown end.
            if(Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == match_type || Constant.ARG_ANY_TIME_JOIN_MATCH == match_type){
                if(isContinue){
                    if(answerResult == ARG_RIGHT){
                        llCongratulation.setVisibility(View.VISIBLE);
                        llError.setVisibility(View.GONE);
                        // After 2 s the panel is hidden and the next question is shown; the tick
                        // loop restarts 1 s later. A timeout cannot submit during that window.
                        is_can_next = false;
                        countDownHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                llCongratulation.setVisibility(View.GONE);

                                fillData(questionInfo);
                                is_can_next = true;
                                countDownHandler.postDelayed(countDownRunnable, 1000);
                            }
                        }, 2000);
                    } else {
                        llCongratulation.setVisibility(View.GONE);
                        llError.setVisibility(View.VISIBLE);
                        is_can_next = false;
                        countDownHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                llError.setVisibility(View.GONE);

                                fillData(questionInfo);
                                is_can_next = true;
                                countDownHandler.postDelayed(countDownRunnable, 1000);
                            }
                        }, 2000);
                    }
                } else {
                    // The server ended the match, so the session goes straight to the result
                    // screen.
                    toResult();
                }
            }
        } else {
            // A failed answer reply ends the session for every match type.
            toResult();
        }
    }

    /**
     * 填充问题数据
     */
    private void fillData(ResponseBean.QuestionInfo questionInfo) {
        // Clearing answer here is what lets watch() detect an unanswered question at timeout.
        answer = "";
        // The deadline is shifted earlier by the reported network delay. For example, with now =
        // 100000, network_delay = 300 and duration = 10000, the deadline is 109700, so 9.7 s
        // remain.
        answerCountDownMilliSeconds = System.currentTimeMillis()
                - questionInfo.network_delay
                + questionInfo.duration;
        mIsWaitResult = false;
        String type;
        if(1 == questionInfo.is_multi_choice){
            type = getResources().getString(R.string.take_place) + " "
                    + getResources().getString(R.string.multiple_choice);
        } else {
            type = getResources().getString(R.string.take_place) + " "
                    + getResources().getString(R.string.single_choice);
        }
        // The image span covers characters 0 to 2 of the label, so the take_place text must be at
        // least two characters long or setSpan throws.
        Spannable spannableString = Spannable.Factory.getInstance().newSpannable(type);
        Drawable drawable;
        if(0 == questionInfo.is_multi_choice){
            drawable = getResources().getDrawable(R.mipmap.icon_single_selection);
        } else {
            drawable = getResources().getDrawable(R.mipmap.icon_multi_select);
        }
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        drawable.setBounds(0, 0, w, h);
        CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
        spannableString.setSpan(imageSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSingleChoice.setText(spannableString);
        tvQuestion.setText(questionInfo.stem);
        // 按下确定提交所需
        questionId = questionInfo.question_id;
        index = questionInfo.index;
        // 显示当前的页数
        tvCurrentQuestion.setText(String.valueOf(index + 1));
        ArrayList<ResponseBean.OptionInfo> optionList = questionInfo.option_list;

        // The adapter is reset and reattached for each question, and options are clickable again.
        adapter.setData(optionList, questionInfo.is_multi_choice);
        adapter.setIsCanClick(true);
        lvQuestion.setAdapter(adapter);
        // Only multi-choice questions (is_multi_choice == 1) show the confirm button; single
        // choice submits through singleOptionAnswer.
        if(1 == questionInfo.is_multi_choice){
            tvMakeSure.setVisibility(View.VISIBLE);
        } else {
            tvMakeSure.setVisibility(View.GONE);
        }
    }

    /**
     * 规定时间未返回结果停留在当前页
     */
    private void watch(){
        // This is called each second by countDownRunnable and once from startCompetition. It
        // redraws the timer and then decides whether to submit, wait, show the next question or
        // end the session.
        if(mIsStarted) {
            // 获取秒
            Long answerCountDown = (answerCountDownMilliSeconds - System.currentTimeMillis()) / 1000;
            if (0 <= answerCountDown) {
                // 大于等于0
                tvAnswerCountDown.setText(String.valueOf(answerCountDown));
            } else {
                // 小于0
                tvAnswerCountDown.setText(getResources().getString(R.string.zero));
            }
            // The waiting panel shows the same seconds value, which may be negative because only
            // the main timer clamps to zero.
            if (mIsWaitResult) {
                tvMakeSure.setEnabled(false);
                llWaitResultCountTime.setVisibility(View.VISIBLE);
                tvWaitResultCountTime.setText(String.valueOf(answerCountDown));
            } else {
                llWaitResultCountTime.setVisibility(View.GONE);
            }
            // In an any-time match, a timeout submits whatever answer exists, even an empty one,
            // unless feedback is showing. Once next() has cleared the flag, the code below runs on
            // the next tick.
            if(Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == match_type || Constant.ARG_ANY_TIME_JOIN_MATCH == match_type){
                if (mIsWaitAnyTimeMatchResult) {
                    if (0 >= answerCountDown && is_can_next) {
                        next();
                    }
                    return;
                }
            } else {
                // Other types do nothing further until the countdown reaches zero and the reply to
                // a submitted answer has arrived.
                if(0 < answerCountDown || mIsWaitNext){
                    return;
                }
            }
            // A non-any-time question that reaches zero with no answer ends the session. An
            // any-time match with an empty answer falls into the else branch, which only resets
            // the wait flags.
            if(0 == answer.trim().length() &&
                    (!(Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == match_type || Constant.ARG_ANY_TIME_JOIN_MATCH == match_type))){
                // 直接到达结算页面
                toResult();
            } else {
                // This resets the waiting state for whichever question is shown next.
                mIsWaitResult = false;
                llWaitResultCountTime.setVisibility(View.GONE);
                tvMakeSure.setEnabled(true);
                mIsWaitAnyTimeMatchResult = true;
                // Non-any-time matches advance here to the question from the last reply. A wrong
                // answer gets no panel here, and a finished match goes to the result screen.
                if(!(Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == match_type || Constant.ARG_ANY_TIME_JOIN_MATCH == match_type)){
                    if (isContinue) {
                        if (answerResult == ARG_RIGHT) {
                            llCongratulation.setVisibility(View.VISIBLE);
                            llError.setVisibility(View.GONE);

                            // This 1 s hide uses its own Handler, so toResult's removal does not
                            // cancel it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    llCongratulation.setVisibility(View.GONE);
                                }
                            }, 1000);
                        }
                        fillData(questionInfo);
                    } else {
                        toResult();
                    }
                }
            }
        }
    }

    /**
     * 按下返回键
     * @return 是否已处理该按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键
        if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            // Back shows the same quit confirmation as the return icon instead of leaving at once.
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转至结算界面
     */
    private void toResult(){
        // Setting isOver stops the runnable from rescheduling itself; the removal below drops the
        // tick it has already scheduled.
        isOver = true;
        // 清除所有属于 countDownHandler 的消息
        countDownHandler.removeCallbacksAndMessages(null);
        // Any-time matches open AnyTimeMatchResultActivity with the points. Others open
        // MatchResultActivity with the match name. Both receive the match id.
        Intent intent;
        if(Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == match_type || Constant.ARG_ANY_TIME_JOIN_MATCH == match_type){
            intent = new Intent(this, AnyTimeMatchResultActivity.class);
            intent.putExtra("ARG_MATCH_ID", matchId);
            intent.putExtra("ARG_POINT", point);
        } else {
            intent = new Intent(this, MatchResultActivity.class);
            intent.putExtra("ARG_MATCH_ID", matchId);
            intent.putExtra("ARG_MATCH_NAME", matchTitle);
        }
        startActivity(intent);
        finish();
    }
}
