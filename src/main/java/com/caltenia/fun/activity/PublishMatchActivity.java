/*
 * Lets a user compose and publish a personal match, either a PK match or an any-time-join match.
 * The ARG_MATCH_TYPE extra picks the type, and the type switches labels, visible sections and
 * validation limits. verify checks the typed fields and PersonalMatchRequest sends them. When
 * pictures are attached, an OSS token is requested first, each picture is uploaded, and publishing
 * waits until every upload URL has come back. Network replies, upload results and the city pick
 * all arrive as EventBus events matched by tag. Unsent field values can be kept as a per-account
 * draft in shared preferences, and a publish that needs payment hands over to a payment screen.
 */
package com.caltenia.fun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.caltenia.fun.Constant;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.adapter.DepotAdapter;
import com.caltenia.fun.adapter.GridViewAdapter;
import com.caltenia.fun.annotation.AnnotationUtil;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.bean.ReleaseMatchContentBean;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.DatePickDialog;
import com.caltenia.fun.dialog.LoadingDialog;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.dialog.city.CityPickerDialogFragment;
import com.caltenia.fun.manager.SerializableHashMap;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.PersonalMatchRequest;
import com.caltenia.fun.network.QuestionReposRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.UploadImageRequest;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ExpressionsUtils;
import com.caltenia.fun.bean.device.ObscuredSharedPreferences;
import com.caltenia.fun.view.CenterAlignImageSpan;
import com.caltenia.fun.view.MyGridView;
import com.caltenia.fun.view.PictureSelectorConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as the click listener for its own views and for the save dialog's two buttons, and as the
 * callback of the date dialog.
 */
public class PublishMatchActivity extends BaseActivity implements View.OnClickListener,
        DatePickDialog.DatePickCallback {

    /**
     * Besides logging, this is the EventBus tag passed to the city picker, so its result reaches
     * onCitySelected.
     */
    private static final String TAG = "PublishMatchActivity";
    /**
     * EventBus tag under which the question library list reply is delivered to getQuestionRepos.
     */
    private static final String ARG_GET_QUESTION_REPOS = "ARG_GET_QUESTION_REPOS";

    /**
     * Values sent as is_private; onClick picks the private value whenever a password was typed.
     */
    private static final int ARG_IS_PRIVATE = 1;
    private static final int ARG_IS_NOT_PRIVATE = 0;

    /**
     * Compared with need_pay in the publish reply; a reply holding any other value only dismisses
     * the loading dialog and leaves the screen as it is.
     */
    private static final int ARG_NEED_PAY = 1;
    private static final int ARG_NOT_NEED_PAY = 0;

    /**
     * EventBus tag for the publish reply handled by publishPersonalCompetition.
     */
    private static final String TAG_PUBLISH = "TAG_PUBLISH";
    /**
     * Intent extra key injected into match_type; only the values 10 and 2 below configure the
     * layout, the date dialog and the per-type checks in verify.
     */
    public static final String ARG_MATCH_TYPE = "ARG_MATCH_TYPE";
    public static final int ARG_ANY_TIME_JOIN_MATCH = 10;
    public static final int ARG_PK_MATCH = 2;
    /**
     * Request codes for startActivityForResult; ARG_PAY_RESULT has the same value as ARG_PK_MATCH,
     * but one is only compared with request codes and the other only with match_type.
     */
    private static final int ARG_PAY_RESULT = 2;
    private static final int ARG_QUESTION_LIBRARY = 3;

    /**
     * EventBus tags for the upload token reply and for each single image upload result.
     */
    private static final String ARG_PERSONAL_MATCH_IMAGE_GET_OSS_TOKEN = "ARG_PERSONAL_MATCH_IMAGE_GET_OSS_TOKEN";
    private static final String ARG_UPLOAD_PERSONAL_MATCH_IMAGE_IS_SUCCESS = "ARG_UPLOAD_PERSONAL_MATCH_IMAGE_IS_SUCCESS";

    @Id
    private ImageView ivReturn;
    @Id
    private TextView tvRightBtn;
    @Id
    private TextView tvSelectStartTime;
    @Id
    private LinearLayout llSelectStartTime;
    @Id
    private TextView tvSelectArea;
    @Id
    private LinearLayout llSelectArea;
    @Id
    private EditText etCompetitionName;
    @Id
    private EditText etTotalMoney;
    @Id
    private EditText etRedPacketPercent;
    @Id
    private EditText etTotalQuestionVolume;
    @Id
    private EditText etApplyNum;
    @Id
    private EditText edit_is_open;
    @Id
    private View paddingView;
    @Id
    private LinearLayout ll_red_packet_is_visibility;
    @Extra(name = ARG_MATCH_TYPE)
    private int match_type;
    @Id
    private TextView tv_match_type_name;
    @Id
    private TextView tv_total_money;
    @Id
    private TextView tv_total_question_volume;
    @Id
    private TextView tv_apply_num;
    @Id
    private TextView tv_time;
    @Id
    private TextView tv_red_packet_percent;
    @Id
    private TextView tv_award_thread;
    @Id
    private TextView tv_question_title;
    @Id
    private TextView tv_a;
    @Id
    private TextView tv_b;
    @Id
    private TextView tv_c;
    @Id
    private TextView tv_d;
    @Id
    private TextView tv_e;
    @Id
    private TextView tv_a_option;
    @Id
    private TextView tv_b_option;
    @Id
    private TextView tv_c_option;
    @Id
    private TextView tv_d_option;
    @Id
    private TextView tv_e_option;
    @Id
    private MyGridView gridView;
    @Id
    private LinearLayout ll_add_question;
    @Id
    private LinearLayout ll_award_thread;
    @Id
    private LinearLayout ll_question_info;
    @Id
    private LinearLayout ll_revise_question;
    @Id
    private TextView tv_delete_question;
    @Id
    private EditText et_match_text_content;
    @Id
    private EditText et_award_thread;
    @Id
    private LinearLayout llSelectQuestionLibrary;
    @Id
    private TextView tvSelectQuestionLibrary;

    /**
     * Snapshot of the form that getText refreshes; time is also written by pickCallback when a
     * date is picked.
     */
    private String time;
    private String title;
    private String award;
    private String ratio;
    private String question_num;
    private String apply_limit;
    /**
     * Empty means a public match; verify only accepts it empty or exactly six characters long.
     */
    private String passWord = "";
    /**
     * Local paths of the chosen pictures, shared with the grid adapter; its size is the number of
     * upload results publishing waits for.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    private GridViewAdapter mGridViewAddImgAdapter;
    /**
     * Full URLs of pictures uploaded in the current attempt, one per successful upload result.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Last question map returned by the add-question screen, passed back to it when the user
     * revises the question.
     */
    private SerializableHashMap serializableHashMap;
    /**
     * Content blocks sent with the publish request: type 0 holds text, type 1 an image URL, and
     * order gives the position.
     */
    private ArrayList<ReleaseMatchContentBean> notice_list = new ArrayList<>();
    /**
     * Holds at most one question, because it is cleared before each returned question is added and
     * also by the delete button.
     */
    private ArrayList<ResponseBean.EditQuestionInfo> appointed_question = new ArrayList<>();

    private String matchTextContent;
    /**
     * Set in onClick just before each publish attempt.
     */
    int is_private;
    private LoadingDialog loadingDialog;
    /**
     * Save-draft dialog; its cancel and confirm buttons route to the tvCancel and tvConfirm cases
     * of onClick.
     */
    private SelectDialog dialog;
    /**
     * Image server prefix from the token reply, prepended to every uploaded object key.
     */
    private String imgServer;
    /**
     * Static, so every instance of this screen shares one preferences object opened when the class
     * loads.
     */
    public static ObscuredSharedPreferences preferences = ObscuredSharedPreferences
            .getPrefs(MyApplication.getInstance(), "tiqu", Context.MODE_PRIVATE);
    /**
     * Created on the first tap of the time row and reused on later taps.
     */
    private DatePickDialog startDpDialog;
    private String keyTitle;
    private String keyAward;
    private String keyRatio;
    private String keyQuestionNum;
    private String keyApplyLimit;
    private String keyStartTime;
    private String keyPassWord;
    /**
     * Library list from the latest successful reply; the selection dialog shows it and maps a
     * clicked row back to an id.
     */
    private ArrayList<ResponseBean.QuestionReposInfo> questionReposInfo;
    /**
     * Sent as the library id; initView sets 1 and choosing a library in the dialog replaces it.
     */
    private Long repos_id;
    /**
     * Award threshold text; verify replaces it with "1" when empty for any-time matches and with
     * "999" for PK matches.
     */
    private String award_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_match);
        // Binds the @Id views and the @Extra value; it must run after setContentView and before
        // initView touches any of those fields.
        AnnotationUtil.initAnnotation(this);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribers here receive events from the first start until destroy (registering again is
        // ignored), so a response posted while another activity covers this one is still handled.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen, for example from the payment or picture screens, drops the
        // blocks and URLs of earlier attempts, so the next publish builds them from scratch.
        imgList.clear();
        notice_list.clear();
        // The library list is fetched again on every resume; the reply is handled by
        // getQuestionRepos.
        QuestionReposRequest.get_question_repos_list(ARG_GET_QUESTION_REPOS);
    }

    private void initView() {
        // Sizes the spacer view to the status bar height by changing its existing layout params in
        // place.
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();
        // PK shows the red packet ratio row and hides the award threshold row, while any-time does
        // the reverse; the time label also switches between start time and end time.
        if (ARG_PK_MATCH == match_type) {
            tv_match_type_name.setText(getResources().getString(R.string.personal_pk_match));
            ll_red_packet_is_visibility.setVisibility(View.VISIBLE);
            ll_award_thread.setVisibility(View.GONE);
            tv_time.setText(getResources().getString(R.string.match_time_setting));
            tvSelectStartTime.setHint(getResources().getString(R.string.hint_release_competition_select_start_time));
        } else if (ARG_ANY_TIME_JOIN_MATCH == match_type) {
            tv_match_type_name.setText(getResources().getString(R.string.personal_any_time_join_match));
            ll_red_packet_is_visibility.setVisibility(View.GONE);
            ll_award_thread.setVisibility(View.VISIBLE);
            tv_time.setText(getResources().getString(R.string.publish_end_time));
            tvSelectStartTime.setHint(getResources().getString(R.string.hint_release_competition_select_end_time));
        }
        repos_id = Long.valueOf(1);
        // Each draft key joins a field name, the current user id and the class name, so every
        // account on the device keeps its own draft.
        keyTitle = "textTitle" + MyApplication.getInstance().getAccount().getUserId() + PublishMatchActivity.class.getSimpleName();
        keyAward = "textAward" + MyApplication.getInstance().getAccount().getUserId() + PublishMatchActivity.class.getSimpleName();
        keyRatio = "textRatio" + MyApplication.getInstance().getAccount().getUserId() + PublishMatchActivity.class.getSimpleName();
        keyQuestionNum = "textQuestionNum" + MyApplication.getInstance().getAccount().getUserId() + PublishMatchActivity.class.getSimpleName();
        keyApplyLimit = "textApplyLimit" + MyApplication.getInstance().getAccount().getUserId() + PublishMatchActivity.class.getSimpleName();
        keyStartTime = "textStartTime" + MyApplication.getInstance().getAccount().getUserId() + PublishMatchActivity.class.getSimpleName();
        keyPassWord = "textPassWord" + MyApplication.getInstance().getAccount().getUserId() + PublishMatchActivity.class.getSimpleName();
        ivReturn.setOnClickListener(this);
        tvRightBtn.setOnClickListener(this);
        llSelectStartTime.setOnClickListener(this);
        llSelectArea.setOnClickListener(this);
        ll_add_question.setOnClickListener(this);
        ll_revise_question.setOnClickListener(this);
        tv_delete_question.setOnClickListener(this);
        llSelectQuestionLibrary.setOnClickListener(this);
        // The watchers are attached before getSaveData, so restored draft values pass through the
        // same input rules as typed ones.
        textChanged();
        getSaveData();
        initGridView();
    }

    private void textChanged() {
        etTotalMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point: for "12.345" the dot is at index 2, 6
                // - 1 - 2 = 3 is more than 2, so the text is cut to its first five characters,
                // "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        // setText fires this watcher again with the new text, which passes every
                        // check, so the re-entry stops after one round.
                        etTotalMoney.setText(s);
                        etTotalMoney.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0." with the cursor placed after the point.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    etTotalMoney.setText(s);
                    etTotalMoney.setSelection(2);
                }

                // A leading zero followed by anything other than a point collapses to "0": typing
                // "05" leaves "0", while "0.5" stays.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    etTotalMoney.setText(s.subSequence(0, 1));
                    etTotalMoney.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etRedPacketPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any longer text that starts with zero collapses to "0", for example "07" becomes
                // "0"; a single "0" stays.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    etRedPacketPercent.setText(s.subSequence(0, 1));
                    etRedPacketPercent.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etTotalQuestionVolume.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text that starts with zero is cleared, so the question count can never start
                // with a zero, not even a single "0".
                if (s.toString().startsWith("0")) {
                    etTotalQuestionVolume.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_award_thread.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the question count: a threshold starting with zero is cleared at
                // once.
                if (s.toString().startsWith("0")) {
                    et_award_thread.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The adapter reads mPicList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private void initGridView() {
        mGridViewAddImgAdapter = new GridViewAdapter(this, mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last child is the add cell unless the list is full. When the list is full
                // every cell is a picture and opens the viewer. Otherwise the selector is limited
                // to the free slots; with a limit of 9 and 4 pictures chosen, up to 5 more can be
                // picked.
                if (position == parent.getChildCount() - 1) {
                    if (mPicList.size() == Constant.MAX_SELECT_PIC_NUM) {
                        viewPlusImg(position);
                    } else {
                        selectPic(Constant.MAX_SELECT_PIC_NUM - mPicList.size());
                    }
                } else {
                    viewPlusImg(position);
                }
            }
        });
    }

    private void viewPlusImg(int position) {
        Intent intent = new Intent(this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mPicList);
        intent.putExtra("position", position);
        // Answered in onActivityResult under Constant.REQUEST_CODE_MAIN.
        startActivityForResult(intent, Constant.REQUEST_CODE_MAIN);
    }

    /**
     * Opens the multi-picture selector; its result comes back in onActivityResult under request
     * code 188.
     */
    private void selectPic(int maxTotal) {
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivReturn:
                // Same check as the back key; only the seven drafted fields count, so text filled
                // only in the content or threshold fields closes the screen without a prompt.
                getText();
                if (title.isEmpty() && award.isEmpty() && ratio.isEmpty() && question_num.isEmpty() && time.isEmpty()
                        && apply_limit.isEmpty() && passWord.isEmpty()) {
                    finish();
                } else {
                    showSaveDialog();
                }
                break;
            case R.id.tvRightBtn:
                // verify also refreshes the field snapshot that the request below sends.
                if (verify()) {
                    loadDialog();
                    if (passWord.length() == 0) {
                        is_private = ARG_IS_NOT_PRIVATE;
                    } else {
                        is_private = ARG_IS_PRIVATE;
                    }
                    // Without pictures, the text alone becomes block 0 and is published at once.
                    // With pictures, the attempt continues in getOssToken and then isSuccess.
                    if (mPicList.isEmpty()) {
                        ReleaseMatchContentBean bean = new ReleaseMatchContentBean();
                        bean.type = 0;
                        bean.content = matchTextContent;
                        bean.order = 0;
                        notice_list.add(bean);
                        PersonalMatchRequest.publishPersonalCompetition(title, Long.valueOf(award),
                                Long.valueOf(ratio), Long.valueOf(question_num), Long.valueOf(apply_limit), time, is_private, passWord,
                                notice_list, appointed_question, repos_id, match_type, Integer.valueOf(award_line), TAG_PUBLISH);
                    } else {
                        UploadImageRequest.getOssToken(ARG_PERSONAL_MATCH_IMAGE_GET_OSS_TOKEN);
                    }
                }
                break;
            case R.id.llSelectStartTime:
                // The dialog title depends on match_type; later taps show the same dialog again.
                if (startDpDialog == null) {
                    Date date = new Date();
                    if (ARG_PK_MATCH == match_type) {
                        startDpDialog = DatePickDialog.makeDialog(this, this, true
                                , "开赛时间", date.getTime());
                    } else if (ARG_ANY_TIME_JOIN_MATCH == match_type) {
                        startDpDialog = DatePickDialog.makeDialog(this, this, true
                                , "截止时间", date.getTime());
                    }
                }
                startDpDialog.show();
                break;
            case R.id.llSelectQuestionLibrary:
                showDialogDepotSelect();
                break;
            case R.id.llSelectArea:
                // The picker posts its choice under TAG, which onCitySelected receives.
                CityPickerDialogFragment fragment = CityPickerDialogFragment.newInstance("", TAG);
                fragment.show(getSupportFragmentManager(), "cityPicker");
                break;
            case R.id.ll_add_question:
                // Opens the add-question screen empty; a returned question is handled in the
                // ARG_QUESTION_LIBRARY branch.
                startActivityForResult(new Intent(this, PublishMatchAddQuestionActivity.class), ARG_QUESTION_LIBRARY);
                break;
            case R.id.ll_revise_question:
                Intent intent = new Intent(this, PublishMatchAddQuestionActivity.class);
                Bundle bundle = new Bundle();
                // Revising passes the last returned question map back so the screen opens with it
                // filled in.
                bundle.putSerializable("question_map", serializableHashMap);
                intent.putExtras(bundle);
                startActivityForResult(intent, ARG_QUESTION_LIBRARY);
                break;
            case R.id.tv_delete_question:
                // Empties the appointed question and restores the add button, hiding the question
                // panels.
                appointed_question.clear();
                ll_question_info.setVisibility(View.GONE);
                ll_add_question.setVisibility(View.VISIBLE);
                ll_revise_question.setVisibility(View.GONE);
                tv_delete_question.setVisibility(View.GONE);
                break;
            // Discard overwrites each draft key with an empty string, which getSaveData treats
            // like a missing value, then closes the screen.
            case R.id.tvCancel:
                preferences.edit().putString(keyTitle, "").commit();
                preferences.edit().putString(keyAward, "").commit();
                preferences.edit().putString(keyRatio, "").commit();
                preferences.edit().putString(keyQuestionNum, "").commit();
                preferences.edit().putString(keyApplyLimit, "").commit();
                preferences.edit().putString(keyStartTime, "").commit();
                preferences.edit().putString(keyPassWord, "").commit();
                dialog.dismiss();
                finish();
                break;
            // Keep stores the current text of the seven drafted fields, then closes; the content
            // text, threshold, pictures and question are not saved.
            case R.id.tvConfirm:
                preferences.edit().putString(keyTitle, etCompetitionName.getText().toString().trim()).commit();
                preferences.edit().putString(keyAward, etTotalMoney.getText().toString().trim()).commit();
                preferences.edit().putString(keyRatio, etRedPacketPercent.getText().toString().trim()).commit();
                preferences.edit().putString(keyQuestionNum, etTotalQuestionVolume.getText().toString().trim()).commit();
                preferences.edit().putString(keyApplyLimit, etApplyNum.getText().toString().trim()).commit();
                preferences.edit().putString(keyStartTime, tvSelectStartTime.getText().toString().trim()).commit();
                preferences.edit().putString(keyPassWord, edit_is_open.getText().toString().trim()).commit();
                dialog.dismiss();
                finish();
                break;
        }
    }

    private void showSaveDialog() {
        dialog = SelectDialog.showDialog(this);
        dialog.setDescription(R.string.save_content);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvCancel = dialog.getCancel();
        tvCancel.setOnClickListener(this);
        TextView tvConfirm = dialog.getConfirm();
        tvConfirm.setOnClickListener(this);
        dialog.show();
    }

    @Subscriber(tag = TAG)
    public void onCitySelected(CityPickerDialogFragment.SelectedResult result) {
        // Shows the readable name that CityPickerDialogFragment.parseCityName builds from the
        // picked city.
        tvSelectArea.setText(CityPickerDialogFragment.parseCityName(result.city));
    }

    /**
     * Besides reading trimmed field text, it resets every label to the normal colour, so after
     * verify only the field that failed is shown in red.
     */
    private void getText() {
        title = etCompetitionName.getText().toString().trim();
        award = etTotalMoney.getText().toString().trim();
        ratio = etRedPacketPercent.getText().toString().trim();
        question_num = etTotalQuestionVolume.getText().toString().trim();
        apply_limit = etApplyNum.getText().toString().trim();
        time = tvSelectStartTime.getText().toString().trim();
        passWord = edit_is_open.getText().toString().trim();
        matchTextContent = et_match_text_content.getText().toString().trim();
        award_line = et_award_thread.getText().toString().trim();
        tv_total_money.setTextColor(getResources().getColor(R.color.color_333333));
        tv_red_packet_percent.setTextColor(getResources().getColor(R.color.color_333333));
        tv_total_question_volume.setTextColor(getResources().getColor(R.color.color_333333));
        tv_apply_num.setTextColor(getResources().getColor(R.color.color_333333));
        tv_time.setTextColor(getResources().getColor(R.color.color_333333));
        tv_award_thread.setTextColor(getResources().getColor(R.color.color_333333));
    }

    private boolean verify() {
        // Checks run in a fixed order and stop at the first failure. A toast names the problem and
        // false is returned.
        boolean isValid = false;
        getText();
        if (title.length() == 0) {
            CommonUtil.showToast(R.string.hint_title, Toast.LENGTH_LONG);
            etCompetitionName.setFocusable(true);
        } else if (matchTextContent.length() == 0 && mPicList.isEmpty()){
            CommonUtil.showToast(R.string.hint_match_content, Toast.LENGTH_LONG);
        } else if (!award.matches("\\d{1,18}")) {
            CommonUtil.showToast(R.string.hint_award, Toast.LENGTH_LONG);
            etTotalMoney.setFocusable(true);
            tv_total_money.setTextColor(getResources().getColor(R.color.color_ff0000));
        } else {
            // Any-time matches send a ratio of "0". PK matches need 1 to 9 digits with a value of
            // at most 100, so "150" fails.
            if (ARG_ANY_TIME_JOIN_MATCH == match_type) {
                ratio = "0";
            } else if (ARG_PK_MATCH == match_type && (!ratio.matches("\\d{1,9}") || 100 < Integer.valueOf(ratio))) {
                CommonUtil.showToast(R.string.hint_ratio, Toast.LENGTH_LONG);
                etRedPacketPercent.setFocusable(true);
                tv_red_packet_percent.setTextColor(getResources().getColor(R.color.color_ff0000));
                return isValid;
            }
            // Any-time matches allow at most 5 questions and PK matches at most 15; the 9-digit
            // limit keeps Integer.valueOf within int range, and "16" fails for a PK match.
            if (ARG_ANY_TIME_JOIN_MATCH == match_type) {
                if (!question_num.matches("\\d{1,9}") || 5 < Integer.valueOf(question_num)) {
                    CommonUtil.showToast(R.string.hint_any_time_match_question_num, Toast.LENGTH_LONG);
                    etTotalQuestionVolume.setFocusable(true);
                    tv_total_question_volume.setTextColor(getResources().getColor(R.color.color_ff0000));
                    return isValid;
                }
            } else if (ARG_PK_MATCH == match_type) {
                if (!question_num.matches("\\d{1,9}") || 15 < Integer.valueOf(question_num)) {
                    CommonUtil.showToast(R.string.hint_question_num, Toast.LENGTH_LONG);
                    etTotalQuestionVolume.setFocusable(true);
                    tv_total_question_volume.setTextColor(getResources().getColor(R.color.color_ff0000));
                    return isValid;
                }
            }
            // An empty any-time threshold defaults to 1. Otherwise it may not exceed the question
            // count: with 5 questions, "6" fails and "5" passes.
            if (ARG_ANY_TIME_JOIN_MATCH == match_type) {
                if (award_line.length() == 0) {
                    award_line = "1";
                } else if (!award_line.matches("\\d{1,9}") || Integer.valueOf(award_line) > Integer.valueOf(question_num)) {
                    CommonUtil.showToast(R.string.hint_award_line, Toast.LENGTH_LONG);
                    et_award_thread.setFocusable(true);
                    tv_award_thread.setTextColor(getResources().getColor(R.color.color_ff0000));
                    return isValid;
                }
            } else if (ARG_PK_MATCH == match_type) {
                award_line = "999"; //奖励对局无限制
            }

            // The last checks need an apply limit, a chosen time, and a password that is either
            // empty or exactly six characters, so "12345" is refused.
            if (apply_limit.length() == 0) {
                CommonUtil.showToast(R.string.hint_apply_limit, Toast.LENGTH_LONG);
                etApplyNum.setFocusable(true);
                tv_apply_num.setTextColor(getResources().getColor(R.color.color_ff0000));
            } else if (time.length() == 0) {
                if (ARG_PK_MATCH == match_type) {
                    CommonUtil.showToast(R.string.hint_start_time, Toast.LENGTH_LONG);
                } else if (ARG_ANY_TIME_JOIN_MATCH == match_type) {
                    CommonUtil.showToast(R.string.hint_end_time, Toast.LENGTH_LONG);
                }
                tvSelectStartTime.setFocusable(true);
                tv_time.setTextColor(getResources().getColor(R.color.color_ff0000));
            } else if (passWord.length() != 0 && 6 != passWord.length()) {
                CommonUtil.showToast(R.string.pass_word_length, Toast.LENGTH_LONG);
                edit_is_open.setFocusable(true);
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Subscriber(tag = TAG_PUBLISH)
    private void publishPersonalCompetition(BaseResponse<ResponseBean.Publish> result) {
        // The loading dialog is dismissed for every reply before its code is examined.
        loadingDialog.dismiss();
        if (result.result_code == 0) {
            // When the server needs payment, the payment screen gets the order id and the award
            // text, and its outcome is handled in the ARG_PAY_RESULT branch.
            if (result.data.need_pay == ARG_NOT_NEED_PAY) { //否　则不用支付，直接返回成功
                CommonUtil.showToast(R.string.release_success, Toast.LENGTH_SHORT);
                finish();
            } else if (ARG_NEED_PAY == result.data.need_pay) {  //是　则需要跳转至支付Activity
                Intent intent = new Intent(PublishMatchActivity.this, ApplyAndPayActivity.class);
                intent.putExtra("ARG_ORDER_ID", result.data.order_id);
                intent.putExtra("ARG_MONEY", award);
                startActivityForResult(intent, ARG_PAY_RESULT);
            }
        } else {
            // Clearing the blocks and URLs lets a retry rebuild them; the appointed question and
            // chosen pictures are kept, so pictures are uploaded again on retry.
            imgList.clear();
            notice_list.clear();
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ARG_PAY_RESULT:
                // Only RESULT_OK from the payment screen counts as success and closes this screen;
                // otherwise it stays open for another try.
                if (Activity.RESULT_OK == resultCode) {
                    CommonUtil.showToast(R.string.release_success, Toast.LENGTH_SHORT);
                    finish();
                } else {
                    CommonUtil.showToast(R.string.release_fail, Toast.LENGTH_LONG);
                }
                break;
            // Results under request code 188 are read as a PictureSelector multi-selection and
            // appended to the grid.
            case 188:
                List<LocalMedia> picsList = PictureSelector.obtainMultipleResult(data);
                refreshAdapter(picsList);
                break;
            case ARG_QUESTION_LIBRARY:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    // questionInfo appends to appointed_question, so clearing when an edited question
                    // comes back keeps a single appointed question.
                    appointed_question.clear();
                    questionInfo(data);
                }
                break;
            case Constant.REQUEST_CODE_MAIN:
                // Constant.RESULT_CODE_VIEW_IMG carries the list as edited in the viewer, and it
                // replaces mPicList entirely.
                if (resultCode == Constant.RESULT_CODE_VIEW_IMG) {
                    ArrayList<String> toDeletePicList = data.getStringArrayListExtra("img_list");
                    mPicList.clear();
                    mPicList.addAll(toDeletePicList);
                    mGridViewAddImgAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            // Only compressed entries are added, using their compressed path; any other entry is
            // skipped.
            if (localMedia.isCompressed()) { //是否压缩了
                String compressPath = localMedia.getCompressPath();//压缩后的地址
                mPicList.add(compressPath);
                mGridViewAddImgAdapter.notifyDataSetChanged();
            }
        }
    }

    private void questionInfo(Intent data) {
        ll_add_question.setVisibility(View.GONE);
        ll_question_info.setVisibility(View.VISIBLE);
        ll_revise_question.setVisibility(View.VISIBLE);
        tv_delete_question.setVisibility(View.VISIBLE);
        // Reads the map under "question_map". If it is absent the panels still switch to the
        // question view, but their contents and appointed_question stay unchanged.
        serializableHashMap = (SerializableHashMap) data.getExtras().get("question_map");
        if (serializableHashMap != null) {
            HashMap<String, String> map = serializableHashMap.getMap();
            String question_info = map.get("question_info");
            Gson gson = new Gson();
            // The question_info JSON is parsed into the object that is actually sent as the
            // appointed question.
            appointed_question.add(gson.fromJson(question_info, ResponseBean.EditQuestionInfo.class));
            // The title is the take_place text, a space and the question. The icon span below
            // replaces the first two characters of that text.
            String question = getResources().getString(R.string.take_place)  + " " + map.get("question");
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(question);
            String answer = map.get("answer");
            Drawable drawable;
            // An answer longer than one character gets the multi-select icon: "AC" is
            // multi-select, "B" is single.
            if (1 < answer.length()) {
                drawable = getResources().getDrawable(R.mipmap.icon_multi_select);
            } else {
                drawable = getResources().getDrawable(R.mipmap.icon_single_selection);
            }
            // The image span draws the drawable within its bounds, so they are set to its minimum
            // size first.
            int width = drawable.getMinimumWidth();
            int height = drawable.getMinimumHeight();
            drawable.setBounds(0, 0, width, height);
            CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
            spannable.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_question_title.setText(spannable);
            tv_a_option.setText(map.get("a_option"));
            tv_b_option.setText(map.get("b_option"));
            // Options C to E are optional; blanking the missing ones keeps text from an earlier
            // question from showing.
            if (map.containsKey("c_option")) {
                tv_c_option.setText(map.get("c_option"));
            } else {
                tv_c_option.setText("");
            }
            if (map.containsKey("d_option")) {
                tv_d_option.setText(map.get("d_option"));
            } else {
                tv_d_option.setText("");
            }
            if (map.containsKey("e_option")) {
                tv_e_option.setText(map.get("e_option"));
            } else {
                tv_e_option.setText("");
            }
            // A letter is highlighted when the answer contains that letter's string resource: "AC"
            // highlights A and C and greys B, D and E.
            if (answer.contains(getResources().getString(R.string.a))) {
                tv_a.setTextColor(getResources().getColor(R.color.color_5680f3));
                tv_a_option.setTextColor(getResources().getColor(R.color.color_5680f3));
            } else {
                tv_a.setTextColor(getResources().getColor(R.color.color_999999));
                tv_a_option.setTextColor(getResources().getColor(R.color.color_999999));
            }
            if (answer.contains(getResources().getString(R.string.b))) {
                tv_b.setTextColor(getResources().getColor(R.color.color_5680f3));
                tv_b_option.setTextColor(getResources().getColor(R.color.color_5680f3));
            } else {
                tv_b.setTextColor(getResources().getColor(R.color.color_999999));
                tv_b_option.setTextColor(getResources().getColor(R.color.color_999999));
            }
            if (answer.contains(getResources().getString(R.string.c))) {
                tv_c.setTextColor(getResources().getColor(R.color.color_5680f3));
                tv_c_option.setTextColor(getResources().getColor(R.color.color_5680f3));
            } else {
                tv_c.setTextColor(getResources().getColor(R.color.color_999999));
                tv_c_option.setTextColor(getResources().getColor(R.color.color_999999));
            }
            if (answer.contains(getResources().getString(R.string.d))) {
                tv_d.setTextColor(getResources().getColor(R.color.color_5680f3));
                tv_d_option.setTextColor(getResources().getColor(R.color.color_5680f3));
            } else {
                tv_d.setTextColor(getResources().getColor(R.color.color_999999));
                tv_d_option.setTextColor(getResources().getColor(R.color.color_999999));
            }
            if (answer.contains(getResources().getString(R.string.e))) {
                tv_e.setTextColor(getResources().getColor(R.color.color_5680f3));
                tv_e_option.setTextColor(getResources().getColor(R.color.color_5680f3));
            } else {
                tv_e.setTextColor(getResources().getColor(R.color.color_999999));
                tv_e_option.setTextColor(getResources().getColor(R.color.color_999999));
            }
        }
    }

    //加载对话框
    private void loadDialog() {
        // One loading dialog is reused across attempts; its tip text is set after it is shown.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(PublishMatchActivity.this);
        }
        loadingDialog.show();
        loadingDialog.setTipInfo(getResources().getString(R.string.releasing));
    }

    @Override
    public void pickCallback(String date) {
        // The picked date is reformatted with yMdHmsFormat and kept in both time and the label;
        // getText later reads the label, and that text is what gets sent.
        time = startDpDialog.parseDate(date, Constant.yMdHmsFormat);
        tvSelectStartTime.setText(time);
    }

    private void getSaveData() {
        // Missing keys and keys emptied by discard both read as "", and those fields keep their
        // layout defaults.
        String textTitle = preferences.getString(keyTitle, "");
        String textAward = preferences.getString(keyAward, "");
        String textRatio = preferences.getString(keyRatio, "");
        String textQuestionNum = preferences.getString(keyQuestionNum, "");
        String textApplyLimit = preferences.getString(keyApplyLimit, "");
        String textStartTime = preferences.getString(keyStartTime, "");
        String textPassWord = preferences.getString(keyPassWord, "");
        if (!TextUtils.isEmpty(textTitle)) {
            etCompetitionName.setText(ExpressionsUtils.convertNormalStringToSpannableString(textTitle));
            etCompetitionName.setSelection(textTitle.length());
        }
        if (!TextUtils.isEmpty(textAward)) {
            etTotalMoney.setText(ExpressionsUtils.convertNormalStringToSpannableString(textAward));
            etTotalMoney.setSelection(textAward.length());
        }
        if (!TextUtils.isEmpty(textRatio)) {
            etRedPacketPercent.setText(ExpressionsUtils.convertNormalStringToSpannableString(textRatio));
            etRedPacketPercent.setSelection(textRatio.length());
        }
        if (!TextUtils.isEmpty(textQuestionNum)) {
            etTotalQuestionVolume.setText(ExpressionsUtils.convertNormalStringToSpannableString(textQuestionNum));
            etTotalQuestionVolume.setSelection(textQuestionNum.length());
        }
        if (!TextUtils.isEmpty(textApplyLimit)) {
            etApplyNum.setText(ExpressionsUtils.convertNormalStringToSpannableString(textApplyLimit));
            etApplyNum.setSelection(textApplyLimit.length());
        }
        // The start time is a TextView, so unlike the edit fields no cursor position is set.
        if (!TextUtils.isEmpty(textStartTime)) {
            tvSelectStartTime.setText(ExpressionsUtils.convertNormalStringToSpannableString(textStartTime));
        }
        if (!TextUtils.isEmpty(textPassWord)) {
            edit_is_open.setText(ExpressionsUtils.convertNormalStringToSpannableString(textPassWord));
            edit_is_open.setSelection(textPassWord.length());
        }
    }

    @Subscriber(tag = ARG_GET_QUESTION_REPOS)
    private void getQuestionRepos(BaseResponse<ResponseBean.QuestionRepos> result) {
        // A failed reply keeps the previous list, if there is one.
        if (result.result_code == ResponseCode.RESULT_OK) {
            questionReposInfo = result.data.question_repos_list;
        }
    }

    private void showDialogDepotSelect() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Half the screen height is the most the selection dialog may take.
        int displayHeight = displayMetrics.heightPixels;
        displayHeight = displayHeight / 2;
        int dialogHeight = 0;
        final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.select_depot);
        Window dialogWindow = dialog.getWindow();
        ListView depot = (ListView) dialog.findViewById(R.id.lv_depot);
        DepotAdapter adapter = new DepotAdapter(this);
        adapter.setData(questionReposInfo);
        depot.setAdapter(adapter);
        // The measured height of all rows decides the window height below.
        dialogHeight = getTotalHeightofListView(depot);
        assert dialogWindow != null;
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, with a 1920 px tall display the cap is 960: rows totalling 1200 px give a
        // 960 px dialog, and rows totalling 400 px give 400.
        if (dialogHeight > displayHeight) {
            layoutParams.height = displayHeight;
        } else {
            layoutParams.height = dialogHeight;
        }
        dialogWindow.setAttributes(layoutParams);
        depot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose position equals the list size selects nothing; every click, either
                // way, closes the dialog.
                if (position != questionReposInfo.size()) {
                    ResponseBean.QuestionReposInfo info = questionReposInfo.get(position);
                    repos_id = info.repos_id;
                    tvSelectQuestionLibrary.setText(info.repos_name);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Measures every row with unspecified specs and adds up their heights. The list's own height
     * also includes the dividers, but the returned value does not: three 100 px rows with a 2 px
     * divider set the list to 304 and return 300. Without an adapter it returns 0 and leaves the
     * list untouched.
     */
    public static int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        return totalHeight;
    }

    @Subscriber(tag = ARG_PERSONAL_MATCH_IMAGE_GET_OSS_TOKEN)
    private void getOssToken(BaseResponse<ResponseBean.GetOssToken> result) {
        if (result.result_code == ResponseCode.RESULT_OK) {
            String bucketName = result.data.bucket;
            String endpoint = result.data.endpoint;
            imgServer = result.data.img_server;
            String callback = result.data.callback;
            // Every picture is uploaded on its own under the upload tag, and each result reaches
            // isSuccess separately.
            int destinationNum = 1;
            for (int i = 0; i < mPicList.size(); i++) {
                CommonUtil.uploadImage(endpoint, bucketName, mPicList.get(i), callback, destinationNum, ARG_UPLOAD_PERSONAL_MATCH_IMAGE_IS_SUCCESS);
            }
        } else {
            // A failed token reply ends the attempt before any upload starts.
            loadingDialog.dismiss();
            CommonUtil.showToast(R.string.release_fail, Toast.LENGTH_LONG);
        }
    }

    @Subscriber(tag = ARG_UPLOAD_PERSONAL_MATCH_IMAGE_IS_SUCCESS)
    private void isSuccess(CommonUtil.UpLoadImageResult result) {
        if (result.isSuccess) {
            // The public URL is the token reply's image server followed by the returned object
            // key.
            String url = imgServer + result.objectKey;
            imgList.add(url);
            // URLs are appended in the order results arrive, and publishing starts once their
            // count matches the number of chosen pictures.
            if (mPicList.size() == imgList.size()) {    //如果已经上传完成了图片，调用单次发布对决接口
                // Without text, images take orders 0 to n-1. With text, the text is order 0 and
                // images follow from 1, so text plus two pictures gives orders 0, 1 and 2.
                if (matchTextContent.length() == 0) {
                    for (int i = 0; i < imgList.size(); i++) {
                        ReleaseMatchContentBean bean = new ReleaseMatchContentBean();
                        bean.type = 1;
                        bean.content = imgList.get(i);
                        bean.order = i;
                        notice_list.add(bean);
                    }
                } else {
                    ReleaseMatchContentBean bean = new ReleaseMatchContentBean();
                    bean.type = 0;
                    bean.content = matchTextContent;
                    bean.order = 0;
                    notice_list.add(bean);
                    for (int i = 0; i < imgList.size(); i++) {
                        ReleaseMatchContentBean releaseMatchContentBean = new ReleaseMatchContentBean();
                        releaseMatchContentBean.type = 1;
                        releaseMatchContentBean.content = imgList.get(i);
                        releaseMatchContentBean.order = i + 1;
                        notice_list.add(releaseMatchContentBean);
                    }
                }
                PersonalMatchRequest.publishPersonalCompetition(title, Long.valueOf(award),
                        Long.valueOf(ratio), Long.valueOf(question_num), Long.valueOf(apply_limit), time, is_private, passWord,
                        notice_list, appointed_question, repos_id, match_type, Integer.valueOf(award_line), TAG_PUBLISH);
            }
        } else if (loadingDialog.isShowing()) {
            // The first failed upload ends the attempt; the URLs of this attempt are not kept for
            // the next one.
            loadingDialog.dismiss();
            imgList.clear();
            CommonUtil.showToast(R.string.release_fail, Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here, and returning true stops the default back
        // handling from closing the screen; repeated events go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            getText();
            if (title.isEmpty() && award.isEmpty() && ratio.isEmpty() && question_num.isEmpty() && time.isEmpty()
                    && apply_limit.isEmpty() && passWord.isEmpty()) {
                finish();
            } else {
                showSaveDialog();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
