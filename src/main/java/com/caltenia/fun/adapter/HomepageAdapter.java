/*
 * Binds a list of competition records to ListView rows, each showing the promoter, title, head
 * count, award and a start countdown. setData copies the caller's list and triggers a rebind.
 * getView inflates or recycles a row, caches its child views and a per-row CountDownBean in a
 * ViewHolder stored as the view's tag, then styles the row one way for the two any-time types and
 * another way for every other type. updateView can be called repeatedly with the same ListView; it
 * reaches the visible rows through their tags and refreshes only their countdowns, without a full
 * rebind.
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

public class HomepageAdapter extends BaseAdapter {

    /**
     * Private copy of the last list passed to setData. It is null until then, and getCount reports
     * that as zero rows.
     */
    private ArrayList<ResponseBean.CompetitionInfo> competitionList;
    /**
     * Used to inflate rows and for every string, color and drawable lookup.
     */
    private Context mContext;

    public HomepageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the rows with a fresh copy of list, so later edits to the caller's list show only
     * after another setData call. addAll throws NullPointerException on a null list.
     * notifyDataSetChanged makes the ListView call getView again for the rows it shows.
     */
    public void setData(ArrayList<ResponseBean.CompetitionInfo> list) {
        this.competitionList = new ArrayList<>();
        this.competitionList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return competitionList == null ? 0 : competitionList.size();
    }

    @Override
    public Object getItem(int position) {
        return competitionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable: after setData the same id can refer to a
        // different competition.
        return position;
    }

    /**
     * Holds one row's child views, found once when the row is inflated, so recycled rows skip
     * findViewById. countDownBean is bound to four of the countdown text views; tv_day and the two
     * colon views are only recolored by getView.
     */
    class ViewHolder {
        ImageView iv_match_label;
        RoundedImageView iv_promulgator_avatar;
        TextView tv_promulgator_name;
        TextView tv_match_label;
        ImageView iv_num_of_person;
        ImageView iv_money;
        TextView tv_num_of_person;
        TextView tv_money;
        LinearLayout ll_apply;
        ImageView iv_is_private;
        TextView tv_apply;
        TextView tv_time_hint;
        LinearLayout llCountDown;
        TextView tvCountDownDay;
        TextView tv_day;
        TextView tv_hour_unit;
        TextView tv_hour_colon;
        TextView tv_min_unit;
        TextView tv_min_colon;
        TextView tv_sec_unit;
        ImageView iv_arrow;

        CountDownBean countDownBean;
    }

    /**
     * Refreshes the countdown of each on-screen row without rebinding it. For example, with first
     * visible 5 and last visible 9 it visits children 0 to 4. It calls the no-argument update on
     * each bean; the start time is handed over only in getView, through
     * update(info.startTimestamp).
     */
    public void updateView(ListView lv) {
        //得到第一个可显示控件的位置，
        int visiblePosition = lv.getFirstVisiblePosition();
        //只更新可见的item项
        for (int i = visiblePosition; i <= lv.getLastVisiblePosition(); i++) {
            View convertView = lv.getChildAt(i - visiblePosition);
            // getChildAt returns null for an index outside the current children, so such rows are
            // skipped.
            if (convertView == null) continue;
            // Children that carry no tag give a null holder and are skipped; only getView sets a
            // ViewHolder as the tag.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            //更新倒计时控件
            if (holder != null)
                holder.countDownBean.update();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with parent but not attached, so its layout params come from
        // parent. The holder is stored as the tag so that updateView and later recycling can find
        // it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_match, parent, false);
            holder.iv_match_label = (ImageView) convertView.findViewById(R.id.iv_match_label);
            holder.iv_promulgator_avatar = (RoundedImageView) convertView.findViewById(R.id.iv_promulgator_avatar);
            holder.tv_promulgator_name = (TextView) convertView.findViewById(R.id.tv_promulgator_name);
            holder.tv_match_label = (TextView) convertView.findViewById(R.id.tv_match_label);
            holder.iv_num_of_person = (ImageView) convertView.findViewById(R.id.iv_num_of_person);
            holder.iv_money = (ImageView) convertView.findViewById(R.id.iv_money);
            holder.tv_num_of_person = (TextView) convertView.findViewById(R.id.tv_num_of_person);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.ll_apply = (LinearLayout) convertView.findViewById(R.id.ll_apply);
            holder.iv_is_private = (ImageView) convertView.findViewById(R.id.iv_is_private);
            holder.tv_apply = (TextView) convertView.findViewById(R.id.tv_apply);
            holder.tv_time_hint = (TextView) convertView.findViewById(R.id.tv_time_hint);
            holder.llCountDown = (LinearLayout) convertView.findViewById(R.id.llCountDown);
            holder.tvCountDownDay = (TextView) convertView.findViewById(R.id.tvCountDownDay);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_hour_unit = (TextView) convertView.findViewById(R.id.tv_hour_unit);
            holder.tv_hour_colon = (TextView) convertView.findViewById(R.id.tv_hour_colon);
            holder.tv_min_unit = (TextView) convertView.findViewById(R.id.tv_min_unit);
            holder.tv_min_colon = (TextView) convertView.findViewById(R.id.tv_min_colon);
            holder.tv_sec_unit = (TextView) convertView.findViewById(R.id.tv_sec_unit);
            // The bean is created once per row view and reused for every competition later bound
            // to that row.
            holder.countDownBean = new CountDownBean(holder.tvCountDownDay, holder.tv_hour_unit, holder.tv_min_unit,
                    holder.tv_sec_unit);
            holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps the texts, colors, drawables and visibility of whichever
            // competition it showed before. Each branch below must therefore set every view it
            // touches; a branch that skips one shows stale state.
            holder = (ViewHolder) convertView.getTag();
        }
        ResponseBean.CompetitionInfo info = competitionList.get(position);
        // Appends a resize query so the image host returns the avatar scaled to a width of 100.
        CommonUtil.loadImage(holder.iv_promulgator_avatar, info.summary.promoter_avatar +
                "?x-oss-process=image/resize,w_100", "");
        holder.tv_promulgator_name.setText(info.summary.promoter_name);
        // 赛事没有奖励
        if (info.summary.award_list.isEmpty()) {
            holder.tv_money.setVisibility(View.GONE);
            holder.iv_money.setVisibility(View.GONE);
        } else {
            // The two any-time types show the first award's value as its raw text, with no
            // parsing.
            if (Constant.ARG_ANY_TIME_JOIN_MATCH == info.summary.type || Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == info.summary.type) {
                holder.tv_money.setText(info.summary.award_list.get(0).value);
            } else {
                // Other types sum the first two award values (a lone award stands alone), so
                // they must parse as numbers. "5" and "2.5" give "7.5"; "5" and "5" give
                // "10.0".
                double money = Double.valueOf(info.summary.award_list.get(0).value) + (info.summary.award_list.size() > 1
                        ? Double.valueOf(info.summary.award_list.get(1).value) : 0);
                holder.tv_money.setText(String.valueOf(money));
            }
            // Both money views are shown again here because a recycled row may have had them
            // hidden by a competition with no awards.
            holder.tv_money.setVisibility(View.VISIBLE);
            holder.iv_money.setVisibility(View.VISIBLE);
        }
        // 赛事开始倒计时刷新
        holder.countDownBean.update(info.startTimestamp);
        // 普通赛事
        if (Constant.ARG_ANY_TIME_JOIN_MATCH != info.summary.type && Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT != info.summary.type) {
            holder.tv_match_label.setText(info.summary.title);
            holder.tv_num_of_person.setText(info.summary.apply_num + mContext.getResources().getString(R
                    .string.slash) + info.summary.apply_limit);
            holder.iv_match_label.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_list_pk_match));
            holder.iv_num_of_person.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.number_of_person));
            holder.iv_money.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_money));
            holder.tv_time_hint.setText(mContext.getResources().getString(R.string.match_count_down));
            if (info.is_applyed) {
                holder.tv_time_hint.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                holder.tvCountDownDay.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                holder.tv_day.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                holder.tv_hour_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                holder.tv_hour_colon.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                holder.tv_min_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                holder.tv_min_colon.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                holder.tv_sec_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                holder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable
                        .bg_color_ff8a8a_radius_4));
                holder.tv_apply.setText(mContext.getResources().getString(R.string.already_applied));
            } else {
                holder.tv_time_hint.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                holder.tvCountDownDay.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                holder.tv_day.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                holder.tv_hour_unit.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                holder.tv_hour_colon.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                holder.tv_min_unit.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                holder.tv_min_colon.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                holder.tv_sec_unit.setTextColor(mContext.getResources().getColor(R.color.color_f87b7b));
                holder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable
                        .bg_color_f44242_border_8));
                holder.tv_apply.setText(mContext.getResources().getString(R.string.go_to_apply));
            }
            // The lock drawable is set each time because the any-time branch puts a different lock
            // drawable into the same view.
            if (info.summary.is_private) {
                holder.iv_is_private.setVisibility(View.VISIBLE);
                holder.iv_is_private.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.lock));
            } else {
                holder.iv_is_private.setVisibility(View.GONE);
            }
        } else {
            // A positive point value marks the title with an icon and shows only the applicant
            // count, with no limit.
            if (info.summary.point > 0) {
                String takePlaceString = mContext.getResources().getString(R.string.take_place);
                // The icon span over 0..2 replaces the first two characters of this string, which
                // come from take_place. That string must be at least two characters long or
                // setSpan throws.
                String titleString = takePlaceString + " " + info.summary.title;
                Spannable spanString = Spannable.Factory.getInstance().newSpannable(titleString);
                Drawable imageDrawable = mContext.getResources().getDrawable(R.mipmap.icon_revive);
                int w = imageDrawable.getMinimumWidth();
                int h = imageDrawable.getMinimumHeight();
                // A resource drawable starts with empty bounds. Setting them to its minimum size
                // gives the span an area to draw; for example, a 48 by 48 icon gets bounds
                // 0,0,48,48.
                imageDrawable.setBounds(0, 0, w, h);
                CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(imageDrawable);
                spanString.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_match_label.setText(spanString);
                holder.tv_num_of_person.setText(String.valueOf(info.summary.apply_num));
            } else {
                holder.tv_match_label.setText(info.summary.title);
                holder.tv_num_of_person.setText(info.summary.apply_num + mContext.getResources().getString(R
                        .string.slash) + info.summary.apply_limit);
            }
            // Icons, hint text and the color_fbae3b countdown color are the same for every
            // any-time row, whatever its applied state.
            holder.iv_match_label.setImageDrawable(mContext.getResources().getDrawable(R.mipmap
                    .icon_list_any_time_match));
            holder.iv_num_of_person.setImageDrawable(mContext.getResources().getDrawable(R.mipmap
                    .icon_any_time_num_of_person));
            holder.iv_money.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_pk_match_money));
            // 倒计时部分
            holder.tv_time_hint.setText(mContext.getResources().getString(R.string.any_time_end_time));
            holder.tv_time_hint.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            holder.tvCountDownDay.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            holder.tv_day.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            holder.tv_hour_unit.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            holder.tv_hour_colon.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            holder.tv_min_unit.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            holder.tv_min_colon.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));
            holder.tv_sec_unit.setTextColor(mContext.getResources().getColor(R.color.color_fbae3b));

            // Applied rows show the again label when point is positive and check_match_detail
            // otherwise; rows not yet applied always show to_join_in.
            if (info.is_applyed) {
                if (info.summary.point > 0) {
                    holder.tv_apply.setText(mContext.getResources().getString(R.string.again));
                } else {
                    holder.tv_apply.setText(mContext.getResources().getString(R.string.check_match_detail));
                }
                holder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable
                        .bg_color_db97f0_radius_4));
            } else {
                holder.tv_apply.setText(mContext.getResources().getString(R.string.to_join_in));
                holder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable
                        .bg_color_f5be50_radius_4));
            }
            // 是否私密赛事
            if (info.summary.is_private) {
                holder.iv_is_private.setVisibility(View.VISIBLE);
                holder.iv_is_private.setImageDrawable(mContext.getResources().getDrawable(R.mipmap
                        .icon_yellow_gray_lock));
            } else {
                holder.iv_is_private.setVisibility(View.GONE);
            }
        }
        // The arrow is hidden on every row, in both branches.
        holder.iv_arrow.setVisibility(View.GONE);
        return convertView;
    }
}
