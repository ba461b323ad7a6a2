/*
 * Shows the fixed match rules as page 2 of the CustomViewPager. The match type read from the
 * arguments decides which of two rule blocks is visible. Two reminder texts get colour and
 * underline spans at fixed character positions, and a link label is underlined through its paint.
 */
package com.caltenia.fun.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.view.CustomViewPager;

public class MatchRuleFragment extends Fragment {
    private static final String ARG_MATCH_TYPE = "ARG_MATCH_TYPE";

    /**
     * Read from the arguments in onCreate; it stays 0 when there are none, and 0 selects the PK
     * rule block.
     */
    private int matchType;
    private CustomViewPager viewPager;

    public MatchRuleFragment(CustomViewPager viewPager) {
        this.viewPager = viewPager;
    }

    // The system recreates the fragment through this; onCreateView then takes its container as the pager.
    public MatchRuleFragment() {
    }

    /**
     * Only the match type goes into the arguments; the pager lives in the field and, after
     * recreation, is taken from the container instead.
     */
    public static MatchRuleFragment newInstance(CustomViewPager viewPager, int match_type) {
        MatchRuleFragment fragment = new MatchRuleFragment(viewPager);
        Bundle args = new Bundle();
        args.putInt(ARG_MATCH_TYPE, match_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            matchType = getArguments().getInt(ARG_MATCH_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_rule, container, false);
        if (viewPager == null) {
            viewPager = (CustomViewPager) container;
        }
        // Position 2 for this page, next to MatchNoticeFragment at position 0.
        viewPager.setObjectForPosition(view, 2);
        initView(view);
        return view;
    }

    private void initView(View view) {
        LinearLayout ll_pk_match_rule = (LinearLayout) view.findViewById(R.id.ll_pk_match_rule);
        LinearLayout ll_any_time_match_rule = (LinearLayout) view.findViewById(R.id.ll_any_time_match_rule);

        TextView kindlyReminderThree = (TextView) view.findViewById(R.id.tv_kindly_reminder_three);
        String kindlyReminderThreeText = "3、该竞赛为定时PK赛，逾期即弃赛，故请打开APP的通知权限或关注乐答公众号，将有开赛通知，开赛前3分钟、1分钟各一次；";
        SpannableStringBuilder builder = new SpannableStringBuilder(kindlyReminderThreeText);
        ForegroundColorSpan appThemeColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color));
        // Indexes 19 to 38, end exclusive, colour 19 characters in the theme colour; they count
        // UTF-16 units of the literal above, so changing the wording means counting again.
        builder.setSpan(appThemeColorSpan, 19, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        kindlyReminderThree.setText(builder);

        TextView kindlyReminderFour = (TextView) view.findViewById(R.id.tv_kindly_reminder_four);
        String kindlyReminderFourText = "6、发布认证赛事请登入：\nhttps://www.quizfun.example/";
        SpannableString content = new SpannableString(kindlyReminderFourText);
        ForegroundColorSpan spanColor = new ForegroundColorSpan
                (getResources().getColor(R.color.color_0b917a));
        // Index 12 is the newline after the colon, so the colour and the underline cover that line
        // break and the whole address line up to the end.
        content.setSpan(spanColor, 12, kindlyReminderFourText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new UnderlineSpan(), 12, kindlyReminderFourText.length(), 0);
        kindlyReminderFour.setText(content);

        TextView tv_link = (TextView)view.findViewById(R.id.tv_link);
        // setFlags replaces every paint flag with the underline flag alone, so any flag set on the
        // paint before, such as anti-aliasing, is cleared.
        tv_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Match types 9 and 10 show the any-time rules
        if (Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == matchType || Constant.ARG_ANY_TIME_JOIN_MATCH == matchType) {
            ll_pk_match_rule.setVisibility(View.GONE);
            ll_any_time_match_rule.setVisibility(View.VISIBLE);
        } else {
            ll_pk_match_rule.setVisibility(View.VISIBLE);
            ll_any_time_match_rule.setVisibility(View.GONE);
        }
    }

}
