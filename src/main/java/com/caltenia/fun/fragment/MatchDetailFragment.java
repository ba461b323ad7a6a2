/*
 * Renders one match's details from a JSON string into a page that sits inside a custom view pager.
 * newInstance stores the JSON in the arguments, and onCreate reads it back into a field.
 * onCreateView inflates the layout, registers the view with the pager and hands off to initView,
 * which binds every widget and then calls initData. initData parses the JSON once and fills the
 * schedule progress, award rows, statistics list, applicant avatars and ranking entry. It also
 * saves the match id in a field that the click handlers read later to open the applicant list or
 * ranking screen. The fragment is registered with the default EventBus between onStart and onStop.
 */
package com.caltenia.fun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.ApplyListActivity;
import com.caltenia.fun.activity.MatchRankingActivity;
import com.caltenia.fun.adapter.MatchInfoAdapter;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.view.CustomViewPager;
import com.caltenia.fun.view.NonScrollListView;
import com.caltenia.fun.view.RoundedRectProgressBar;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

// 比赛详情
public class MatchDetailFragment extends Fragment {
    private static final String TAG = "MatchDetailFragment";
    /**
     * Bundle key under which newInstance stores the match JSON and onCreate reads it back, so both
     * sides must use this same constant.
     */
    private static final String ARG_MATCH_DETAIL = "ARG_MATCH_DETAIL";

    /**
     * Raw JSON of a ResponseBean.CompetitionDetail, copied from the arguments in onCreate. Because
     * a fragment's arguments are kept when the system recreates it, this is how a restored
     * instance gets its data back.
     */
    private String info;

    /**
     * The pager this page sits in. It is either passed to the constructor or, when null, taken
     * from the container in onCreateView.
     */
    private CustomViewPager viewPager;

    private LinearLayout llSchedule;
    private RoundedRectProgressBar progressBar;
    private ProgressBar pbProgressBar;
    private LinearLayout llTypeOne;
    private LinearLayout llTypeTwo;
    private TextView tvTypeOne;
    private TextView tvTotalMoney;
    private TextView tvTypeTwo;
    private TextView tvTotalRedPacket;
    private TextView tvQuestionVolume;
    private TextView tvApplied;

    private LinearLayout llMatchResult;
    private NonScrollListView lvMatchResult;

    private RoundedImageView iv_one;
    private RoundedImageView iv_two;
    private RoundedImageView iv_three;
    private RoundedImageView iv_four;
    private RoundedImageView iv_five;
    private RoundedImageView iv_six;
    private ImageView iv_apply_list;
    private LinearLayout llMatchRanking;
    private ImageView iv_type_two;

    /**
     * Match id copied from the parsed summary at the start of initData. Every click listener below
     * reads this field when the click happens, and all of them are attached after the assignment.
     */
    private long match_id;

    /**
     * The pager is supplied here. A fragment the system recreates through the no-argument
     * constructor has none, and onCreateView takes the pager it is placed in instead.
     */
    public MatchDetailFragment(CustomViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Used when the system rebuilds the fragment. viewPager stays null here and is resolved later
     * in onCreateView.
     */
    public MatchDetailFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MatchDetailFragment.
     */
    public static MatchDetailFragment newInstance(String detail, CustomViewPager viewPager) {
        // Only the JSON goes into the arguments Bundle. The pager is held in a plain field, and a
        // recreated fragment takes its container instead.
        MatchDetailFragment fragment = new MatchDetailFragment(viewPager);
        Bundle args = new Bundle();
        args.putString(ARG_MATCH_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only if the fragment was built without newInstance. In that case info
        // stays null, and initData needs a JSON string to parse.
        if (getArguments() != null) {
            info = getArguments().getString(ARG_MATCH_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_match_detail, container, false);
        // The fallback casts the container to CustomViewPager, so the fragment must be hosted by
        // that pager type. A restored fragment has no pager from its constructor, and this is
        // where it gets one.
        if (viewPager == null) {
            viewPager = (CustomViewPager) container;
        }
        // Registers the freshly inflated view with the pager under position 1. This runs on every
        // inflate, so the pager is given the view that was just created.
        viewPager.setObjectForPosition(view, 1);
        // initView must run after inflation because it looks up every widget in this view. It ends
        // by calling initData, so the page is fully filled before onCreateView returns.
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the fragment is registered with the bus only while
        // it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up every widget once. initData is called last because it writes into all of these
     * fields, and a field left null by a missing id would be dereferenced there.
     */
    private void initView(View view) {
        llSchedule = view.findViewById(R.id.llSchedule);
        progressBar = view.findViewById(R.id.progressBar);
        pbProgressBar = view.findViewById(R.id.pbProgressBar);
        llTypeOne = view.findViewById(R.id.llTypeOne);
        llTypeTwo = view.findViewById(R.id.llTypeTwo);
        tvTypeOne = view.findViewById(R.id.tvTypeOne);
        tvTotalMoney = view.findViewById(R.id.tvTotalMoney);
        tvTypeTwo = view.findViewById(R.id.tvTypeTwo);
        tvTotalRedPacket = view.findViewById(R.id.tvTotalRedPacket);
        tvQuestionVolume = view.findViewById(R.id.tvQuestionVolume);
        tvApplied = view.findViewById(R.id.tvApplied);
        llMatchResult = view.findViewById(R.id.llMatchResult);
        lvMatchResult = view.findViewById(R.id.lvMatchResult);
        iv_one = view.findViewById(R.id.iv_one);
        iv_two = view.findViewById(R.id.iv_two);
        iv_three = view.findViewById(R.id.iv_three);
        iv_four = view.findViewById(R.id.iv_four);
        iv_five = view.findViewById(R.id.iv_five);
        iv_six = view.findViewById(R.id.iv_six);
        iv_apply_list = view.findViewById(R.id.iv_apply_list);
        llMatchRanking = view.findViewById(R.id.llMatchRanking);
        iv_type_two = view.findViewById(R.id.iv_type_two);
        initData();
    }

    private void initData() {
        Gson gson = new Gson();
        // The parsed object is used without null checks on summary, award_list, match_stat_list or
        // my_stat_list, so the JSON must contain all of them. avatar_list is the only collection
        // tested for null below.
        ResponseBean.CompetitionDetail item = gson.fromJson(info, ResponseBean.CompetitionDetail.class);

        match_id = item.summary.match_id;
        tvQuestionVolume.setText(String.valueOf(item.summary.question_num));
        tvApplied.setText(String.valueOf(item.summary.apply_limit));

        // Two match types share one branch. For them the schedule row is always shown, both bars
        // take the same apply_progress, and the award-line icon is used. Every other type shows
        // the schedule only while is_wait_start is true and uses the red-packet icon. The same
        // type test appears again in the ranking section at the end.
        if (Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == item.summary.type || Constant.ARG_ANY_TIME_JOIN_MATCH == item.summary.type) {
            llSchedule.setVisibility(View.VISIBLE);
            progressBar.setProgress(item.summary.apply_progress);
            pbProgressBar.setProgress(item.summary.apply_progress);
            iv_type_two.setImageDrawable(this.getResources().getDrawable(R.mipmap.icon_match_detail_award_line));
        } else {
            if (item.summary.is_wait_start) {
                llSchedule.setVisibility(View.VISIBLE);
                progressBar.setProgress(item.summary.apply_progress);
                pbProgressBar.setProgress(item.summary.apply_progress);
            } else {
                // GONE rather than INVISIBLE, so the schedule row takes no space in the layout.
                llSchedule.setVisibility(View.GONE);
            }
            iv_type_two.setImageDrawable(this.getResources().getDrawable(R.mipmap.icon_match_detail_red_packet));
        }


        // Each award fills one of two fixed rows by its type: 1 goes to the first row, 2 and 4
        // share the second, and any other type is skipped. A later award for the same row
        // overwrites an earlier one, so for [type 2 "A", type 4 "B"] the second row ends up
        // showing B. These rows are only ever made visible here, never hidden.
        for (int i = 0; i < item.summary.award_list.size(); i++) {
            switch (item.summary.award_list.get(i).type) {
                case 1:
                    llTypeOne.setVisibility(View.VISIBLE);
                    tvTypeOne.setText(item.summary.award_list.get(i).name);
                    tvTotalMoney.setText(item.summary.award_list.get(i).value);
                    break;
                case 2:
                case 4:
                    llTypeTwo.setVisibility(View.VISIBLE);
                    tvTypeTwo.setText(item.summary.award_list.get(i).name);
                    tvTotalRedPacket.setText(item.summary.award_list.get(i).value);
                    break;
            }
        }

        // There are four cases, depending on which lists are empty. When both have rows they are
        // merged with match stats first, so 2 match rows and 3 personal rows give the adapter 5
        // rows in that order. When only one has rows, that list is passed directly. When both are
        // empty, the result block is hidden and no adapter is set.
        if (!item.match_stat_list.isEmpty() && !item.my_stat_list.isEmpty()) {
            llMatchResult.setVisibility(View.VISIBLE);
            MatchInfoAdapter adapter = new MatchInfoAdapter(getContext());
            ArrayList<ResponseBean.StatList> arrayList = new ArrayList<>();
            arrayList.addAll(item.match_stat_list);
            arrayList.addAll(item.my_stat_list);
            adapter.setData(arrayList);
            lvMatchResult.setAdapter(adapter);
        } else if (item.match_stat_list.isEmpty() && !item.my_stat_list.isEmpty()) {
            llMatchResult.setVisibility(View.VISIBLE);
            MatchInfoAdapter adapter = new MatchInfoAdapter(getContext());
            adapter.setData(item.my_stat_list);
            lvMatchResult.setAdapter(adapter);
        } else if (!item.match_stat_list.isEmpty() && item.my_stat_list.isEmpty()) {
            llMatchResult.setVisibility(View.VISIBLE);
            MatchInfoAdapter adapter = new MatchInfoAdapter(getContext());
            adapter.setData(item.match_stat_list);
            lvMatchResult.setAdapter(adapter);
        } else {
            llMatchResult.setVisibility(View.GONE);
        }

        // A null avatar list is handled like an empty one. The first slot shows the more-users
        // icon and opens the applicant list when tapped.
        if (item.avatar_list == null) {
            iv_one.setVisibility(View.VISIBLE);
            iv_one.setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_detail_more_user));

            iv_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                    // match_id is a long, so it travels as a long extra and must be read back as
                    // one by the receiving screen.
                    intent.putExtra("ARG_MATCH_ID", match_id);
                    startActivity(intent);
                }
            });
        } else {
            // With n avatars from 1 to 5, slots one to n load the avatar URLs in order, and slot
            // n+1 gets the more-users icon and the click listener. For 3 avatars, slots one to
            // three show pictures and slot four opens the list. A list longer than six matches no
            // case, so no slot is changed and no listener is attached. Slots are only made visible
            // here, never hidden.
            switch (item.avatar_list.size()) {
                case 0:
                    iv_one.setVisibility(View.VISIBLE);
                    iv_one.setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_detail_more_user));

                    iv_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                            intent.putExtra("ARG_MATCH_ID", match_id);
                            startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    CommonUtil.loadImage(iv_one, item.avatar_list.get(0), "");
                    iv_two.setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_detail_more_user));

                    iv_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                            intent.putExtra("ARG_MATCH_ID", match_id);
                            startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    iv_three.setVisibility(View.VISIBLE);
                    CommonUtil.loadImage(iv_one, item.avatar_list.get(0), "");
                    CommonUtil.loadImage(iv_two, item.avatar_list.get(1), "");
                    iv_three.setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_detail_more_user));

                    iv_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                            intent.putExtra("ARG_MATCH_ID", match_id);
                            startActivity(intent);
                        }
                    });
                    break;
                case 3:
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    iv_three.setVisibility(View.VISIBLE);
                    iv_four.setVisibility(View.VISIBLE);
                    CommonUtil.loadImage(iv_one, item.avatar_list.get(0), "");
                    CommonUtil.loadImage(iv_two, item.avatar_list.get(1), "");
                    CommonUtil.loadImage(iv_three, item.avatar_list.get(2), "");
                    iv_four.setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_detail_more_user));

                    iv_four.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                            intent.putExtra("ARG_MATCH_ID", match_id);
                            startActivity(intent);
                        }
                    });
                    break;
                case 4:
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    iv_three.setVisibility(View.VISIBLE);
                    iv_four.setVisibility(View.VISIBLE);
                    iv_five.setVisibility(View.VISIBLE);
                    CommonUtil.loadImage(iv_one, item.avatar_list.get(0), "");
                    CommonUtil.loadImage(iv_two, item.avatar_list.get(1), "");
                    CommonUtil.loadImage(iv_three, item.avatar_list.get(2), "");
                    CommonUtil.loadImage(iv_four, item.avatar_list.get(3), "");
                    iv_five.setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_detail_more_user));

                    iv_five.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                            intent.putExtra("ARG_MATCH_ID", match_id);
                            startActivity(intent);
                        }
                    });
                    break;
                case 5:
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    iv_three.setVisibility(View.VISIBLE);
                    iv_four.setVisibility(View.VISIBLE);
                    iv_five.setVisibility(View.VISIBLE);
                    iv_six.setVisibility(View.VISIBLE);
                    CommonUtil.loadImage(iv_one, item.avatar_list.get(0), "");
                    CommonUtil.loadImage(iv_two, item.avatar_list.get(1), "");
                    CommonUtil.loadImage(iv_three, item.avatar_list.get(2), "");
                    CommonUtil.loadImage(iv_four, item.avatar_list.get(3), "");
                    CommonUtil.loadImage(iv_five, item.avatar_list.get(4), "");
                    iv_six.setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_detail_more_user));

                    iv_six.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                            intent.putExtra("ARG_MATCH_ID", match_id);
                            startActivity(intent);
                        }
                    });
                    break;
                // With exactly six avatars all six slots hold pictures. The separate apply-list
                // image takes the icon and the listener instead of a seventh slot.
                case 6:
                    iv_one.setVisibility(View.VISIBLE);
                    iv_two.setVisibility(View.VISIBLE);
                    iv_three.setVisibility(View.VISIBLE);
                    iv_four.setVisibility(View.VISIBLE);
                    iv_five.setVisibility(View.VISIBLE);
                    iv_six.setVisibility(View.VISIBLE);
                    iv_apply_list.setVisibility(View.VISIBLE);
                    CommonUtil.loadImage(iv_one, item.avatar_list.get(0), "");
                    CommonUtil.loadImage(iv_two, item.avatar_list.get(1), "");
                    CommonUtil.loadImage(iv_three, item.avatar_list.get(2), "");
                    CommonUtil.loadImage(iv_four, item.avatar_list.get(3), "");
                    CommonUtil.loadImage(iv_five, item.avatar_list.get(4), "");
                    CommonUtil.loadImage(iv_six, item.avatar_list.get(5), "");
                    iv_apply_list.setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_detail_more_user));

                    iv_apply_list.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ApplyListActivity.class);
                            intent.putExtra("ARG_MATCH_ID", match_id);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }

        // The ranking entry depends on both has_match_record and type. Without a record it is
        // hidden. With a record it is hidden for the two types grouped at the top and shown for
        // all others.
        if (item.has_match_record) {
            if (Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == item.summary.type || Constant.ARG_ANY_TIME_JOIN_MATCH == item.summary.type) {
                llMatchRanking.setVisibility(View.GONE);
            } else {
                llMatchRanking.setVisibility(View.VISIBLE);
            }

            // The listener is attached in both record cases. A view set to GONE receives no
            // touches, so it only fires when the entry is shown.
            llMatchRanking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the ranking screen for this match, using the id saved at the start of
                    // initData.
                    Intent intent = new Intent(getActivity(), MatchRankingActivity.class);
                    intent.putExtra("ARG_MATCH_ID", match_id);
                    startActivity(intent);
                }
            });
        } else {
            llMatchRanking.setVisibility(View.GONE);
        }
    }
}
