/*
 * Shows one match as three pages (notice, detail, rules) built from a single detail response, and
 * drives applying to and entering the match. Requests go out through MatchRequest with a tag, and
 * their replies arrive as EventBus events at the @Subscriber method with the same tag; these are
 * registered only between onStart and onStop. Each successful detail reply replaces detail,
 * recomputes the local start time and makes the pager rebuild every page. The bottom button then
 * enters the match, opens a password dialog for a private match, or applies directly. A private
 * match's password is verified first and reused for the apply call.
 */
package com.caltenia.fun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.fragment.MatchDetailFragment;
import com.caltenia.fun.fragment.MatchNoticeFragment;
import com.caltenia.fun.fragment.MatchRuleFragment;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.push.HwPushMessageReceiver;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;
import com.caltenia.fun.view.CustomViewPager;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 比赛详情：公告(0)、详情(1)、规则(2)三页，底部按钮报名/进入比赛，标题栏右侧举报。
 */
public class MatchDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String ARG_MATCH_ID = "ARG_MATCH_ID";

    /**
     * 华为推送（HwPushMessageReceiver）写入的开赛比赛ID。
     */
    public static Long hwPushMatchId;

    // 推送 HwPushMessageReceiver 发出的TAG
    private static final String DETAIL_TAG_MATCH_ID = "DETAIL_TAG_MATCH_ID";
    // 本界面请求订阅的TAG
    private static final String ARG_GET_MATCH_DETAIL = "ARG_GET_MATCH_DETAIL";
    /**
     * A reply posted under a tag reaches only the subscriber declared with that tag, so each
     * request must use the tag of the method meant to handle it.
     */
    private static final String ARG_VERIFY_MATCH_PASSWORD = "ARG_VERIFY_MATCH_PASSWORD";
    private static final String ARG_APPLY_COMPETITION = "ARG_APPLY_COMPETITION";

    @Id
    private View paddingView;
    @Id
    private TextView tvMatchNotice;
    @Id
    private TextView tvMatchDetail;
    @Id
    private TextView tvMatchRule;
    @Id
    private CustomViewPager vpMatchDetail;
    @Id
    private TextView tvApply;

    /**
     * Stays null if the extra is absent. onPushMatch may replace it, and from then on reloads,
     * apply, report and answer screens all use the new id.
     */
    @Extra(name = ARG_MATCH_ID)
    private Long matchId;

    /**
     * Null until the first successful detail reply. onClick and getCount treat that null as not
     * loaded, so the button does nothing and the pager has no pages.
     */
    private ResponseBean.CompetitionDetail detail;
    // 详情JSON，三个页面都由它生成
    private String detailJson;
    // 本地开赛时间：当前时间 - network_delay + count_down，与比赛列表的算法相同
    private Long startTimestamp = 0L;
    // 私密比赛输入的密码，验证通过后报名时再用
    private String password = "";

    private MatchPagerAdapter adapter;

    /**
     * Registering here and unregistering in onStop means replies that arrive while the screen is
     * stopped are not delivered to it.
     */
    @Override
    protected void onStart() {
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
        setContentView(R.layout.activity_match_detail);
        ToolBarUtil.setToolBar(this, true, R.string.report_match, ToolBarUtil.TAG_TEXT);
        init();
    }

    /**
     * onResume runs after onStart has registered this screen, so the reply to this request can
     * reach getMatchDetail.
     */
    @Override
    protected void onResume() {
        // Every resume reloads the detail, so the apply state and stats are fresh after answering.
        MatchRequest.getCompetitionDetail(matchId, ARG_GET_MATCH_DETAIL);
        super.onResume();
    }

    private void init() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        // The height is changed in place on the existing params. Because this runs in onCreate,
        // before the first layout pass, the new value is used when the view is first laid out.
        params.height = CommonUtil.getStatusBarHeight();

        tvMatchNotice.setOnClickListener(this);
        tvMatchDetail.setOnClickListener(this);
        tvMatchRule.setOnClickListener(this);
        tvApply.setOnClickListener(this);

        adapter = new MatchPagerAdapter(getSupportFragmentManager());
        vpMatchDetail.setAdapter(adapter);
        // Tab taps and swipes both end in onPageSelected, so the tab colours follow either way.
        vpMatchDetail.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabColor(position);
                if (0 == position) {
                    // The notice page reloads its web page only if it never finished loading.
                    EventBus.getDefault().post(true, MatchNoticeFragment.ARG_IS_DATA_RETURN);
                }
            }
        });
        // onPageSelected does not fire for the page shown first, so page 0's colour is set here by
        // hand.
        setTabColor(0);
    }

    /**
     * Colours exactly one tab red, matched by index. A position outside 0..2 leaves all three
     * black.
     */
    private void setTabColor(int position) {
        int red = getResources().getColor(R.color.app_primary_color_red);
        int black = getResources().getColor(R.color.app_font_black_1);
        tvMatchNotice.setTextColor(0 == position ? red : black);
        tvMatchDetail.setTextColor(1 == position ? red : black);
        tvMatchRule.setTextColor(2 == position ? red : black);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMatchNotice:
                vpMatchDetail.setCurrentItem(0);
                break;
            case R.id.tvMatchDetail:
                vpMatchDetail.setCurrentItem(1);
                break;
            case R.id.tvMatchRule:
                vpMatchDetail.setCurrentItem(2);
                break;
            case R.id.tvRightBtn:
                // 举报比赛
                Intent intent = new Intent(this, ReportActivity.class);
                // Sends the current matchId, which is the pushed one if onPushMatch has run.
                intent.putExtra(ReportActivity.ARG_MATCH_ID, matchId);
                intent.putExtra(ReportActivity.ARG_REPORT_FLAG, ReportActivity.ARG_REPORT_COMPETITION);
                startActivity(intent);
                break;
            case R.id.tvApply:
                // Nothing to do until the detail has arrived.
                if (null == detail) {
                    break;
                }
                // Already applied goes straight in. Otherwise a private match must pass password
                // verification before the apply request, and a public match applies with an empty
                // password.
                if (detail.is_applyed) {
                    enterMatch();
                } else if (detail.summary.is_private) {
                    showPasswordDialog();
                } else {
                    MatchRequest.applyCompetition(matchId, "", ARG_APPLY_COMPETITION);
                }
                break;
        }
    }

    /**
     * 私密比赛：输入比赛密码后先验证
     */
    private void showPasswordDialog() {
        // The dialog is not kept in a field. Its two listeners close over it and over the
        // EditText.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_match_password);
        final EditText etMatchPassword = (EditText) dialog.findViewById(R.id.etMatchPassword);
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the field so verifyPassword can send this same value to applyCompetition
                // once the server accepts it. Cancelling leaves any earlier value in place.
                password = etMatchPassword.getText().toString().trim();
                MatchRequest.verify_password(matchId, password, ARG_VERIFY_MATCH_PASSWORD);
                // Dismissed at once. The verdict arrives later on the ARG_VERIFY_MATCH_PASSWORD
                // tag, and a failure shows as a toast.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 已报名：已开赛（随时赛随时可答）直接答题，否则进入等待开赛页
     */
    private void enterMatch() {
        Intent intent;
        // Uses the same start test as setApplyText, so the button label and the screen opened
        // agree. Any-time match types and started matches open AnswerActivity with the summary
        // fields; anything else opens AnswerDetailActivity with only the id.
        int type = detail.summary.type;
        if (Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == type || Constant.ARG_ANY_TIME_JOIN_MATCH == type
                || CommonUtil.isMatchStarted(startTimestamp)) {
            intent = new Intent(this, AnswerActivity.class);
            intent.putExtra(AnswerActivity.ARG_MATCH_ID, matchId);
            intent.putExtra(AnswerActivity.ARG_TITLE, detail.summary.title);
            intent.putExtra(AnswerActivity.ARG_QUESTION_NUM, detail.summary.question_num);
            intent.putExtra(AnswerActivity.ARG_MATCH_TYPE, type);
            intent.putExtra(AnswerActivity.ARG_POINT, detail.summary.point);
        } else {
            intent = new Intent(this, AnswerDetailActivity.class);
            intent.putExtra(AnswerDetailActivity.ARG_MATCH_ID, matchId);
        }
        startActivity(intent);
    }

    /**
     * 底部按钮：未报名“去报名”，已报名且已开赛“去参加”，否则“等待开赛”
     */
    private void setApplyText() {
        // Reads detail.summary, so it may run only after a detail reply has set detail.
        int type = detail.summary.type;
        if (!detail.is_applyed) {
            tvApply.setText(R.string.go_to_apply);
        } else if (Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == type || Constant.ARG_ANY_TIME_JOIN_MATCH == type
                || CommonUtil.isMatchStarted(startTimestamp)) {
            tvApply.setText(R.string.to_join_in);
        } else {
            tvApply.setText(R.string.wait_match_start);
        }
    }

    /**
     * 获取赛事详情
     */
    @Subscriber(tag = ARG_GET_MATCH_DETAIL)
    private void getMatchDetail(BaseResponse<ResponseBean.CompetitionDetail> result) {
        // A failed reply is ignored, so the previous detail, start time and pages stay as they
        // were.
        if (result.result_code == ResponseCode.RESULT_OK) {
            detail = result.data;
            // The pages are built from this JSON snapshot taken at reply time. A later local
            // change to detail, such as applyMatch setting is_applyed, reaches the pages only
            // after the next reload.
            detailJson = new Gson().toJson(detail);
            // Taking all three values in milliseconds: now 1,000,000, network_delay 200 and
            // count_down 60,000 give 1,059,800. That is the local clock time at which
            // isMatchStarted should turn true, and it is recomputed on every reload.
            startTimestamp = System.currentTimeMillis() - detail.network_delay + detail.summary.count_down;
            setApplyText();
            // Rebuilds the three pages from the new JSON.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 推送：开赛提醒，重新加载该比赛
     */
    @Subscriber(tag = DETAIL_TAG_MATCH_ID)
    private void onPushMatch(HwPushMessageReceiver.PushData pushData) {
        // The pushed id replaces matchId for the rest of this screen's life. The reload reply then
        // arrives through getMatchDetail like any other.
        matchId = pushData.matchId;
        MatchRequest.getCompetitionDetail(matchId, ARG_GET_MATCH_DETAIL);
    }

    /**
     * 验证比赛密码，通过后报名
     */
    @Subscriber(tag = ARG_VERIFY_MATCH_PASSWORD)
    private void verifyPassword(BaseResponse result) {
        if (result.result_code == ResponseCode.RESULT_OK) {
            // Applies with the password captured by the dialog, not a fresh read of the input.
            MatchRequest.applyCompetition(matchId, password, ARG_APPLY_COMPETITION);
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 报名结果：成功后进入比赛
     */
    @Subscriber(tag = ARG_APPLY_COMPETITION)
    private void applyMatch(BaseResponse result) {
        if (result.result_code == ResponseCode.RESULT_OK) {
            // The flag is set locally, without a reload, so the button label and enterMatch treat
            // the match as applied at once. The next onResume reload brings the server's value.
            detail.is_applyed = true;
            setApplyText();
            enterMatch();
        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Each time the pager asks for a page, a new fragment is made from the current detailJson and
     * detail.
     */
    private class MatchPagerAdapter extends FragmentStatePagerAdapter {

        MatchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The notice and detail pages get the JSON snapshot plus the pager itself.
                    return MatchNoticeFragment.newInstance(detailJson, vpMatchDetail);
                case 1:
                    return MatchDetailFragment.newInstance(detailJson, vpMatchDetail);
                default:
                    // Every position other than 0 and 1 gives the rules page. getCount keeps
                    // positions within 0..2, and this branch reads detail.summary, which is set
                    // whenever getCount is nonzero.
                    return MatchRuleFragment.newInstance(vpMatchDetail, detail.summary.type);
            }
        }

        @Override
        public int getCount() {
            // No page until the detail has arrived.
            return null == detail ? 0 : 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every reload replaces all three pages.
            return POSITION_NONE;
        }
    }
}
