/*
 * Edits one multiple-choice question of a match (its text, answer time, options A to E and the
 * checked answers) and returns it to the caller. initData fills the fields from a
 * SerializableHashMap extra when one is passed, and initView attaches the listeners. getText
 * copies the trimmed field text into the String fields that every check reads. verify validates
 * those strings into questionMap and sends MatchRequest.edit_question tagged TAG_EDIT_QUESTION.
 * editQuestion receives the reply through EventBus, adds the server id and JSON to the same map
 * and finishes with RESULT_OK, while leaving with any field non-empty goes through a confirm
 * dialog first.
 */
package com.caltenia.fun.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.manager.SerializableHashMap;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PublishMatchAddQuestionActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "PublishMatchAddQuestionActivity";

    /**
     * Keys of the question map, which travels in and out of this page wrapped in a
     * SerializableHashMap under TAG_QUESTION_MAP; every value in it is a String.
     */
    public static final String TAG_QUESTION = "question";
    public static final String TAG_TIME = "time";
    public static final String TAG_A_OPTION = "a_option";
    public static final String TAG_B_OPTION = "b_option";
    public static final String TAG_C_OPTION = "c_option";
    public static final String TAG_D_OPTION = "d_option";
    public static final String TAG_E_OPTION = "e_option";
    public static final String TAG_ANSWER = "answer";
    public static final String TAG_QUESTION_MAP = "question_map";
    public static final String TAG_QUESTION_ID = "question_id";
    public static final String TAG_QUESTION_INFO = "question_info";

    /**
     * EventBus tag that ties the edit_question request sent by verify to the editQuestion
     * subscriber.
     */
    public static final String TAG_EDIT_QUESTION = "TAG_EDIT_QUESTION";

    /**
     * Server id of the question being edited; 0 when the page was opened without a question map,
     * replaced by the server's id after a successful save.
     */
    private long question_id;

    @Id
    private ImageView ivReturn;
    @Id
    private TextView tv_make_sure;
    @Id
    private View paddingView;

    @Id
    private EditText et_question;
    @Id
    private EditText et_answer_question_time;
    @Id
    private EditText et_a_option;
    @Id
    private EditText et_b_option;
    @Id
    private EditText et_c_option;
    @Id
    private EditText et_d_option;
    @Id
    private EditText et_e_option;

    @Id
    private CheckBox cb_a;
    @Id
    private CheckBox cb_b;
    @Id
    private CheckBox cb_c;
    @Id
    private CheckBox cb_d;
    @Id
    private CheckBox cb_e;

    /**
     * Trimmed copies of the input fields, refreshed by getText; the listeners, verify and both
     * exit checks call getText first, so they never read stale text.
     */
    private String question;
    private String answerQuestionTime;
    private String aOption;
    private String bOption;
    private String cOption;
    private String dOption;
    private String eOption;

    /**
     * Built anew by each verify call with only the values that passed the checks; editQuestion
     * then adds the id and JSON to this same map before returning it.
     */
    private HashMap<String, String> questionMap;

    /**
     * Confirm-leave dialog, created by closePage; its confirm view routes back to onClick as
     * R.id.tvConfirm.
     */
    private SelectDialog dialog;

    /**
     * Registration lasts from onStart to onStop, so editQuestion receives the save reply only
     * while the page is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * initView runs before initData, so the text watchers are already attached when initData fills
     * the fields, and the confirm button's state is updated for an existing question.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_match_add_question);
        ToolBarUtil.setToolBar(this);
        initView();
        initData();
    }

    // 进入编辑问题详情时，填充信息
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            SerializableHashMap map = (SerializableHashMap) bundle.get(PublishMatchAddQuestionActivity.TAG_QUESTION_MAP);
            if (map != null){
                HashMap<String, String> questionMap = map.getMap();
                et_question.setText(questionMap.get(TAG_QUESTION));
                et_answer_question_time.setText(questionMap.get(TAG_TIME));
                et_a_option.setText(questionMap.get(TAG_A_OPTION));
                et_b_option.setText(questionMap.get(TAG_B_OPTION));
                // C, D and E are checked with containsKey because verify leaves those keys out of
                // the map when the option is empty.
                if (questionMap.containsKey(TAG_C_OPTION)) {
                    et_c_option.setText(questionMap.get(TAG_C_OPTION));
                }
                if (questionMap.containsKey(TAG_D_OPTION)) {
                    et_d_option.setText(questionMap.get(TAG_D_OPTION));
                }
                if (questionMap.containsKey(TAG_E_OPTION)) {
                    et_e_option.setText(questionMap.get(TAG_E_OPTION));
                }
                // Editing relies on the map holding TAG_QUESTION_ID as a decimal string, the same
                // form editQuestion writes. A question_id of 0 marks a new question.
                question_id = Long.valueOf(questionMap.get(TAG_QUESTION_ID));
            } else {
                question_id = 0L;
            }
        } else {
            question_id = 0L;
        }
    }

    /**
     * Matches the spacer's height to the status bar so the layout below it starts under the bar.
     */
    private void initView() {
        ivReturn.setOnClickListener(this);
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        // 添加输入框变化监听器
        et_question.addTextChangedListener(textWatcher);
        // Only the question and time fields are watched, so the confirm button depends on those
        // two alone; the options are checked later by verify.
        et_answer_question_time.addTextChangedListener(textWatcher);

        // 添加输入框焦点改变监听器
        et_c_option.setOnFocusChangeListener(onFocusChangeListener);
        // Only C, D and E get the focus listener, which gates them on A and B being filled.
        et_d_option.setOnFocusChangeListener(onFocusChangeListener);
        et_e_option.setOnFocusChangeListener(onFocusChangeListener);

        // tv_make_sure and ivReturn share this activity's onClick, which switches on the view id.
        tv_make_sure.setOnClickListener(this);
    }

    /**
     * 添加输入框变化监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Runs after each change in either watched field; the button is enabled only when both
        // trimmed texts are non-empty, so a question of only spaces keeps it disabled.
        @Override
        public void afterTextChanged(Editable editable) {
            getText();
            if (question.isEmpty() || answerQuestionTime.isEmpty()) {
                setMakeSureBtnEnable(false);
            } else {
                setMakeSureBtnEnable(true);
            }
        }
    };

    /**
     * 添加输入框焦点改变监听器
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            getText();
            // When C, D or E gains focus while A or B is still empty, that field is disabled;
            // losing focus, or gaining it with A and B filled, enables it again.
            if (b && (aOption.isEmpty() || bOption.isEmpty())) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        }
    };

    /**
     * 获取输入的内容
     */
    private void getText() {
        // Each field is trimmed, so whitespace-only input counts as empty in all later checks.
        question = et_question.getText().toString().trim();
        answerQuestionTime = et_answer_question_time.getText().toString().trim();
        aOption = et_a_option.getText().toString().trim();
        bOption = et_b_option.getText().toString().trim();
        cOption = et_c_option.getText().toString().trim();
        dOption = et_d_option.getText().toString().trim();
        eOption = et_e_option.getText().toString().trim();
    }

    /**
     * 设置确定按钮是否可以点击
     * @param result
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setMakeSureBtnEnable(boolean result) {
        // The background drawable changes together with the enabled flag so the button looks
        // disabled while it cannot be clicked.
        if (result) {
            tv_make_sure.setEnabled(true);
            tv_make_sure.setBackground(getResources().getDrawable(R.drawable.bg_color_f44242_border_8));
        } else {
            tv_make_sure.setEnabled(false);
            tv_make_sure.setBackground(getResources().getDrawable(R.drawable.bg_color_cccccc_radius_4));
        }
    }

    @Override
    public void onClick(View view) {
        // Three ids share this handler: the return icon, the confirm button, and the dialog's
        // confirm view attached in closePage.
        switch (view.getId()) {
            case R.id.ivReturn:
                getText();
                // Any non-empty field asks for confirmation before leaving; with all seven empty
                // the page closes at once.
                if (!question.isEmpty() || !answerQuestionTime.isEmpty() || !aOption.isEmpty() ||
                    !bOption.isEmpty() || !cOption.isEmpty() || !dOption.isEmpty() ||
                    !eOption.isEmpty()) {
                    closePage();
                } else {
                    finish();
                }
                break;
            case R.id.tv_make_sure:
                verify();
                break;
            // Reachable only after closePage has created dialog and attached this listener, so
            // dialog is set by this point.
            case R.id.tvConfirm:
                dialog.dismiss();
                finish();
                break;
        }
    }

    /**
     * 检查是否符合条件，并请求添加塞子
     */
    private void verify() {
        // Checks run in a fixed order (time, A and B, gaps in C to E, checked boxes, answer
        // present, multi-answer rule); each failure shows one toast and stops, leaving the request
        // unsent.
        getText();
        // A new map on every call, so values from an earlier failed attempt never carry over.
        questionMap = new HashMap<>();
        questionMap.put(TAG_QUESTION, question);
        // 判断回答问题时间是不是10-30秒
        if (!answerQuestionTime.matches("\\d{1,9}") || Integer.valueOf(answerQuestionTime) < 10 || Integer.valueOf(answerQuestionTime) > 30) {
            // The digit pattern is tested before Integer.valueOf, so text such as "1e2" fails
            // without an exception and at most nine digits (999999999) still fits in an int;
            // values outside 10 to 30 inclusive, e.g. 9 or 31, end here.
            CommonUtil.showToast(R.string.time_length, Toast.LENGTH_SHORT);
        } else {
            questionMap.put(TAG_TIME, answerQuestionTime);
            // 是否输入了A,B选项
            if (aOption.isEmpty() || bOption.isEmpty()) {
                CommonUtil.showToast(R.string.option_a_and_b_cannot_empty, Toast.LENGTH_SHORT);
            } else {
                // 添加A,B选项
                questionMap.put(TAG_A_OPTION, aOption);
                questionMap.put(TAG_B_OPTION, bOption);
                // 是否出现了c,d不连续的情况,或者c,e不连续的情况
                if ((cOption.isEmpty() && !dOption.isEmpty()) || (cOption.isEmpty() && !eOption.isEmpty())) {
                    // Options must fill from C toward E without gaps: with A, B and D filled but C
                    // empty this toast shows; with C and E filled but D empty the next branch
                    // does.
                    CommonUtil.showToast(R.string.edit_option_c, Toast.LENGTH_SHORT);
                } else if (dOption.isEmpty() && !eOption.isEmpty()) {
                    CommonUtil.showToast(R.string.edit_option_d, Toast.LENGTH_SHORT);
                } else {
                    // 添加C,D,E选项
                    String answer = "";
                    // 选中了A选项
                    if (cb_a.isChecked()) {
                        // answer joins the labels of checked boxes in A-to-E order; A and B need
                        // no emptiness check here since they passed above, while checking an empty
                        // C, D or E aborts with wrong_answer.
                        answer += getResources().getString(R.string.a);
                    }
                    // 选中了B选项
                    if (cb_b.isChecked()) {
                        answer += getResources().getString(R.string.b);
                    }
                    // 选中了C选项
                    if (cb_c.isChecked()) {
                        if (cOption.isEmpty()) {
                            CommonUtil.showToast(R.string.wrong_answer, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            answer += getResources().getString(R.string.c);
                        }
                    }
                    // 选中了D选项
                    if (cb_d.isChecked()) {
                        if (dOption.isEmpty()) {
                            CommonUtil.showToast(R.string.wrong_answer, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            answer += getResources().getString(R.string.d);
                        }
                    }
                    // 选中了E选项
                    if (cb_e.isChecked()) {
                        if (eOption.isEmpty()) {
                            CommonUtil.showToast(R.string.wrong_answer, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            answer += getResources().getString(R.string.e);
                        }
                    }
                    // 是否设置了答案
                    if (answer.isEmpty()) {
                        CommonUtil.showToast(R.string.setting_answer, Toast.LENGTH_SHORT);
                    } else {
                        // 是否设置了第三个以上的选项
                        if (2 <= answer.length() && eOption.isEmpty()) {
                            // By the gap checks above, a non-empty E implies C and D are filled,
                            // so an answer of two or more characters is accepted only when all
                            // five options are present.
                            CommonUtil.showToast(R.string.edit_all_option, Toast.LENGTH_SHORT);
                        } else {
                            // Empty C, D or E are left out of the map, though the request below
                            // still receives them as empty strings.
                            if (!cOption.isEmpty()) {
                                questionMap.put(TAG_C_OPTION, cOption);
                            }
                            if (!dOption.isEmpty()) {
                                questionMap.put(TAG_D_OPTION, dOption);
                            }
                            if (!eOption.isEmpty()) {
                                questionMap.put(TAG_E_OPTION, eOption);
                            }
                            questionMap.put(TAG_ANSWER, answer);

                            // is_single is true when answer has at most one character; question_id
                            // goes with the request (0 for a new question) and the reply arrives
                            // in editQuestion.
                            boolean is_single = false;
                            // 判断是否为单选
                            if (1 < answer.length()) {
                                is_single = false;
                            } else {
                                is_single = true;
                            }

                            // 提交塞子
                            MatchRequest.edit_question(question_id, question, Integer.valueOf(answerQuestionTime),
                                    is_single, aOption, bOption, cOption, dOption, eOption,
                                    answer, TAG_EDIT_QUESTION);
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs only for the TAG_EDIT_QUESTION reply to the request sent by verify. On a non-zero
     * result_code the page stays open with no message. On success the map is returned with
     * RESULT_OK, now holding the server id and the server's question as JSON.
     */
    @Subscriber(tag = TAG_EDIT_QUESTION)
    private void editQuestion(BaseResponse<ResponseBean.EditQuestion> result) {
        // Reads result_code and, on success, result.data.question; questionMap here is the one the
        // latest verify call built and sent.
        Log.d(TAG, "result_code = " + result.result_code);
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            question_id = result.data.question.id;

            questionMap.put(TAG_QUESTION_ID, String.valueOf(question_id));
            Gson gson = new Gson();
            ResponseBean.EditQuestionInfo questionInfo = result.data.question;
            String json = gson.toJson(questionInfo);
            // 塞子实体类序列化后的json
            questionMap.put(TAG_QUESTION_INFO, json);

            Log.d(TAG, "lz questionMap = " + questionMap + " questionInfo = " + questionInfo.toString());

            // The map is wrapped in SerializableHashMap to travel in the result Intent's Bundle
            // under TAG_QUESTION_MAP, the same key initData reads.
            Intent intent = new Intent();
            SerializableHashMap questionMapData = new SerializableHashMap();
            questionMapData.setMap(questionMap);
            Bundle bundle = new Bundle();
            bundle.putSerializable(TAG_QUESTION_MAP, questionMapData);
            intent.putExtras(bundle);
            PublishMatchAddQuestionActivity.this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 取消编辑
     */
    private void closePage() {
        // Only builds and shows the dialog; the page closes when its confirm view is clicked and
        // onClick handles R.id.tvConfirm.
        dialog = SelectDialog.showDialog(this);
        dialog.setDescription(R.string.give_up_editor);
        TextView tvConfirm = dialog.getConfirm();
        tvConfirm.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of the back key is handled, so a held key does not reopen the
        // dialog; returning true keeps the default back action from also closing the page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 ) {
            getText();
            // The back key skips the dialog only when every field is empty, like the return icon.
            if (question.isEmpty() && answerQuestionTime.isEmpty() && aOption.isEmpty() &&
                    bOption.isEmpty() && cOption.isEmpty() && dOption.isEmpty() && eOption.isEmpty()) {
                finish();
            } else {
                closePage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
