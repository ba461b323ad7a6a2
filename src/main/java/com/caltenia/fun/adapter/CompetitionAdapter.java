/*
 * Feeds a ListView with one row per competition, binding each ResponseBean.CompetitionInfo into an
 * item_match view that is recycled through a ViewHolder. setData replaces the list with a copy and
 * must run before addData, which appends to it. Both of them notify the list to rebind. getView
 * chooses one of two sets of icons, texts and colours, depending on whether the summary type is
 * one of the two any-time-join types, and starts the row's CountDownBean from the competition's
 * start timestamp. updateView lets a caller refresh just the countdowns of the rows on screen
 * without rebinding them.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.Constant;
import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.view.CenterAlignImageSpan;
import com.caltenia.fun.view.CountDownBean;

import java.util.ArrayList;

public class CompetitionAdapter extends BaseAdapter {
    private static final String TAG = "CompetitionAdapter";

    private static final int ARG_MERCHANT = 0;
    private static final int ARG_PERSONAL = 1;

    //比赛类型
    private static final int MATCH_TYPE_MERCHANT = 1;     //商家比赛
    private static final int MATCH_TYPE_PERSONAL = 2;     //个人比赛
    private static final int MATCH_TYPE_CROWD = 3;        //众筹比赛
    private static final int MATCH_TYPE_RANK = 4;         //排位赛
    private static final int MATCH_TYPE_HONOR = 5;        //荣耀擂台赛
    private static final int MATCH_TYPE_PRACTICE = 6;     //练手赛

    private Context mContext;
    /**
     * Null until the first setData. getCount reports 0 in that state, but addData and getView use
     * the list directly, so setData must come first.
     */
    private ArrayList<ResponseBean.CompetitionInfo> competitionList;

    public CompetitionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the incoming elements into a fresh list, so later changes to the caller's list do not
     * reach the adapter. The CompetitionInfo objects themselves are shared, not copied.
     */
    public void setData(ArrayList<ResponseBean.CompetitionInfo> competitionList) {
        this.competitionList = new ArrayList<>();
        this.competitionList.addAll(competitionList);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page to the current list. It needs a prior setData because the field
     * starts out null.
     */
    public void addData(ArrayList<ResponseBean.CompetitionInfo> competitionList) {
        this.competitionList.addAll(competitionList);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before any data arrives.
        return competitionList == null ? 0 : competitionList.size();
    }

    @Override
    public Object getItem(int position) {
        return competitionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id names a slot in the list rather than a particular
        // competition.
        return position;
    }

    /**
     * Caches a row's child views and its CountDownBean, so a recycled row is rebound without
     * repeated findViewById. It is stored as the row view's tag.
     */
    class ViewHolder {
        LinearLayout llCountDown;
        TextView tv_promulgator_name; //发起人名称
        TextView tv_sec_unit; //秒
        TextView tv_min_colon; //分号
        TextView tv_min_unit; //分钟
        TextView tv_hour_colon; //时号
        TextView tv_hour_unit; //小时
        TextView tv_day; // 天
        TextView tv_money; //奖金金额
        TextView tv_num_of_person;//报名人数
        TextView tv_match_label;//比赛标题
        TextView tvCountDownDay;//天描述
        TextView tv_time_hint; //比赛时长描述
        TextView tv_apply; //报名
        ImageView iv_is_private; //判断是否隐私比赛
        ImageView iv_match_label;//比赛类型
        ImageView iv_num_of_person; //报名人数
        ImageView iv_money;
        LinearLayout ll_apply; //报名按钮
        RoundedImageView iv_promulgator_avatar; //发布比赛人头像
        CountDownBean countDownBean; //倒计时Bean
    }

    /**
     * Walks the positions from first to last visible, where the child at index i - start is the
     * row for position i. For example, with positions 5 to 8 visible, position 7 is child 2. Each
     * row found gets its countdown's no-argument update, and every other field stays as getView
     * last bound it.
     */
    public void updateView(ListView listView) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        for (int i = start; i <= end; i++) {
            View itemView = listView.getChildAt(i - start);
            // Skips any visible slot that has no child view or whose child has no ViewHolder tag.
            if (null != itemView) {
                ViewHolder holder = (ViewHolder) itemView.getTag();
                if (null != holder) {
                    holder.countDownBean.update();
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The inflate call passes the parent with attachToRoot false, so its layout params apply
        // without adding the view. The holder is built once per inflated view and fetched back
        // from the tag on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_match, parent, false);
            viewHolder.iv_match_label = (ImageView) convertView.findViewById(R.id.iv_match_label);
            viewHolder.iv_promulgator_avatar = (RoundedImageView) convertView.findViewById(R.id.iv_promulgator_avatar);
            viewHolder.tv_promulgator_name = (TextView) convertView.findViewById(R.id.tv_promulgator_name);
            viewHolder.tv_match_label = (TextView) convertView.findViewById(R.id.tv_match_label);
            viewHolder.iv_num_of_person = (ImageView) convertView.findViewById(R.id.iv_num_of_person);
            viewHolder.tv_num_of_person = (TextView) convertView.findViewById(R.id.tv_num_of_person);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.iv_money = (ImageView) convertView.findViewById(R.id.iv_money);
            viewHolder.ll_apply = (LinearLayout) convertView.findViewById(R.id.ll_apply);
            viewHolder.iv_is_private = (ImageView) convertView.findViewById(R.id.iv_is_private);
            viewHolder.tv_apply = (TextView) convertView.findViewById(R.id.tv_apply);
            viewHolder.tv_time_hint = (TextView) convertView.findViewById(R.id.tv_time_hint);
            viewHolder.llCountDown = (LinearLayout) convertView.findViewById(R.id.llCountDown);
            viewHolder.tvCountDownDay = (TextView) convertView.findViewById(R.id.tvCountDownDay);
            viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.tv_hour_unit = (TextView) convertView.findViewById(R.id.tv_hour_unit);
            viewHolder.tv_hour_colon = (TextView) convertView.findViewById(R.id.tv_hour_colon);
            viewHolder.tv_min_unit = (TextView) convertView.findViewById(R.id.tv_min_unit);
            viewHolder.tv_min_colon = (TextView) convertView.findViewById(R.id.tv_min_colon);
            viewHolder.tv_sec_unit = (TextView) convertView.findViewById(R.id.tv_sec_unit);
            // The countdown is wired to the day, hour, minute and second texts once, and then
            // reused for every competition this row shows. The colon views and tv_day are not
            // given to it; getView only recolours them.
            viewHolder.countDownBean = new CountDownBean(viewHolder.tvCountDownDay, viewHolder.tv_hour_unit, viewHolder.tv_min_unit, viewHolder.tv_sec_unit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every branch below sets each property that any other branch touches: visibility, icons,
        // colours and texts. A recycled row still carries whatever the previous competition set on
        // it.
        ResponseBean.CompetitionInfo competitionInfo = competitionList.get(position);

        //发布比赛人的头像和名称
        CommonUtil.loadImage(viewHolder.iv_promulgator_avatar, competitionInfo.summary.promoter_avatar + "?x-oss-process=image/resize,w_100", "");
        viewHolder.tv_promulgator_name.setText(competitionInfo.summary.promoter_name);

        //获取比赛奖金为空时
        if (competitionInfo.summary.award_list.isEmpty()) {
            viewHolder.tv_money.setVisibility(View.GONE);
            viewHolder.iv_money.setVisibility(View.GONE);
        } else {
            // Any-time-join types show the first award value as it stands, instead of summing the
            // first two.
            if (Constant.ARG_ANY_TIME_JOIN_MATCH == competitionInfo.summary.type || Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == competitionInfo.summary.type) {
                viewHolder.tv_money.setText(competitionInfo.summary.award_list.get(0).value);
            } else {
                // For types other than 9 and 10, the amount shown is the sum of the first two
                // award values parsed as doubles (a lone award stands alone), so they must be
                // numeric strings. For example, "5" and "2.5" give "7.5", while "5" and "2" give "7.0".
                viewHolder.tv_money.setText(String.valueOf(Double.valueOf(competitionInfo.summary.award_list.get(0).value) + (competitionInfo.summary.award_list.size() > 1 ? Double.valueOf(competitionInfo.summary.award_list.get(1).value) : 0)));
            }
            viewHolder.tv_money.setVisibility(View.VISIBLE);
            viewHolder.iv_money.setVisibility(View.VISIBLE);
        }

        // Restarts this row's countdown from the competition's start timestamp, replacing the time
        // left over from the previous competition bound to this recycled row.
        viewHolder.countDownBean.update(competitionInfo.startTimestamp);

        // Any-time-join competitions get their own icon set, orange countdown colours and join or
        // revive labels. Every other type falls to the else branch with the standard match
        // styling.
        if (Constant.ARG_ANY_TIME_JOIN_MATCH == competitionInfo.summary.type || Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == competitionInfo.summary.type) {
            // A positive point switches the title to the revive form and shows only the applicant
            // count, with no limit.
            if (competitionInfo.summary.point > 0) {
                // Prefixes the title with the take_place text and a space, so the icon span has
                // leading characters to cover.
                String reviveTitle = mContext.getResources().getString(R.string.take_place) + " " + competitionInfo.summary.title;
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(reviveTitle);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_revive);
                int w = drawable.getMinimumWidth();
                int h = drawable.getMinimumHeight();
                // The drawable needs bounds before an image span can draw it. Using its minimum
                // size keeps the icon at its natural dimensions.
                drawable.setBounds(0, 0, w, h);
                CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
                // The icon replaces the first two characters of the combined text, which come from
                // the take_place prefix. setSpan throws if the text is shorter than two
                // characters.
                spannable.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_match_label.setText(spannable);
                viewHolder.tv_num_of_person.setText(String.valueOf(competitionInfo.summary.apply_num));
            } else {
                // Shows applicants over the limit. For example, apply_num 12 and apply_limit 50
                // give 12, then the slash string, then 50.
                viewHolder.tv_num_of_person.setText(competitionInfo.summary.apply_num + mContext.getResources().getString(R.string.slash) + competitionInfo.summary.apply_limit);
                viewHolder.tv_match_label.setText(competitionInfo.summary.title);
            }


            viewHolder.iv_match_label.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_list_any_time_match));
            viewHolder.iv_num_of_person.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_any_time_num_of_person));
            viewHolder.iv_money.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_pk_match_money));
            viewHolder.tv_time_hint.setText(mContext.getResources().getString(R.string.any_time_end_time));

            viewHolder.tv_time_hint.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            viewHolder.tvCountDownDay.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            viewHolder.tv_day.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            viewHolder.tv_hour_unit.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            viewHolder.tv_hour_colon.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            viewHolder.tv_min_unit.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            viewHolder.tv_min_colon.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            viewHolder.tv_sec_unit.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));

            // Joined rows offer the again label when point is positive, and otherwise the
            // match-detail label. Rows not yet joined offer to join. Each case also sets the
            // button background.
            if (competitionInfo.is_applyed) { //判断是否已经报名
                //复活
                if (competitionInfo.summary.point > 0) {
                    viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.again));
                } else {
                    viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.check_match_detail));
                }
                viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_db97f0_radius_4));
            } else {
                viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.to_join_in));
                viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_f5be50_radius_4));
            }

            // The lock icon is set again here, not just made visible, because the standard branch
            // puts a different lock image on the same view.
            if (competitionInfo.summary.is_private) { //是否是隐私比赛
                viewHolder.iv_is_private.setVisibility(View.VISIBLE);
                viewHolder.iv_is_private.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_yellow_gray_lock));
            } else {
                viewHolder.iv_is_private.setVisibility(View.GONE);
            }
        } else {
            // Standard matches always show applicants over limit, even when point is positive.
            viewHolder.tv_num_of_person.setText(competitionInfo.summary.apply_num + mContext.getResources().getString(R.string.slash) + competitionInfo.summary.apply_limit);
            viewHolder.tv_match_label.setText(competitionInfo.summary.title);

            viewHolder.iv_match_label.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_list_pk_match));
            viewHolder.iv_num_of_person.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.number_of_person));
            viewHolder.iv_money.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_money));
            viewHolder.tv_time_hint.setText(mContext.getResources().getString(R.string.match_count_down));

            // Joined rows grey out the hint and all countdown views and switch the button to the
            // already-applied label. Open rows use red countdown digits and the go-to-apply label.
            if (competitionInfo.is_applyed) { //判断是否已经报名
                viewHolder.tv_time_hint.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                viewHolder.tvCountDownDay.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                viewHolder.tv_day.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                viewHolder.tv_hour_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                viewHolder.tv_hour_colon.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                viewHolder.tv_min_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                viewHolder.tv_min_colon.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                viewHolder.tv_sec_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_ff8a8a_radius_4));
                viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.already_applied));
            } else {
                viewHolder.tv_time_hint.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                viewHolder.tvCountDownDay.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                viewHolder.tv_day.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                viewHolder.tv_hour_unit.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                viewHolder.tv_hour_colon.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                viewHolder.tv_min_unit.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                viewHolder.tv_min_colon.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                viewHolder.tv_sec_unit.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_f44242_border_8));
                viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.go_to_apply));
            }

            // Same private-match handling as the any-time branch, but with the plain lock image.
            if (competitionInfo.summary.is_private) { //是否是隐私比赛
                viewHolder.iv_is_private.setVisibility(View.VISIBLE);
                viewHolder.iv_is_private.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.lock));
            } else {
                viewHolder.iv_is_private.setVisibility(View.GONE);
            }

        }

        return convertView;
    }
}
