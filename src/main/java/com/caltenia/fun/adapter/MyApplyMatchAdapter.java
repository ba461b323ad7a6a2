/*
 * Binds the signed-in user's applied matches into list rows, each showing promoter, title,
 * entrants, prize, a countdown and an action button. setData installs the list and a display mode
 * (type), addData appends into that same list, and both trigger a rebuild. getView reuses row
 * views through a ViewHolder stored in the view tag, then picks a layout first by match kind
 * (any-time versus PK, from summary.type) and then by the mode. updateView refreshes only the
 * countdowns of rows currently on screen, through the CountDownBean each ViewHolder owns, without
 * rebuilding any row.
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

public class MyApplyMatchAdapter extends BaseAdapter {
    private static final String TAG = "MyApplyMatchAdapter";

    // Argument
    private static final int ARG_IS_OVER = 1;
    /**
     * ARG_IS_BEGIN and ARG_IS_OVER both equal 1 but are compared against different fields:
     * ARG_IS_BEGIN against the adapter-wide type, ARG_IS_OVER against each item's is_over.
     */
    private static final int ARG_IS_BEGIN = 1;
    private static final int ARG_IS_NOT_BEGIN = 0;

    /**
     * Backing list shared by setData and addData. It stays null until setData runs, so getCount
     * and addData need setData to have been called first.
     */
    private ArrayList<ResponseBean.OwnApplyMatchInfo> ownApplyMatchInfo;

    private Context mContext;
    /**
     * Display mode for every row: ARG_IS_NOT_BEGIN (0) or ARG_IS_BEGIN (1). With any other value,
     * the button, lock image and countdown visibility keep whatever a recycled row last had.
     */
    private int type;

    public MyApplyMatchAdapter(Context context) {
        mContext = context;
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy, so a later addData grows the
     * caller's list as well.
     */
    public void setData(ArrayList<ResponseBean.OwnApplyMatchInfo> ownApplyMatchInfo,
                        int type) {
        this.ownApplyMatchInfo = ownApplyMatchInfo;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list installed by setData. A null list here throws, so the first page must go
     * through setData.
     */
    public void addData(ArrayList<ResponseBean.OwnApplyMatchInfo> ownApplyMatchInfo) {
        this.ownApplyMatchInfo.addAll(ownApplyMatchInfo);
        notifyDataSetChanged();
    }

    /**
     * 倒計時圖形界面更新
     */
    public void updateView(ListView listView) {
        // The first and last visible adapter positions bound the loop. Child views are indexed
        // from 0 at the first visible position, so position p maps to child p - first, e.g.
        // positions 7..9 map to children 0..2.
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        for (int visibleIndex = visiblePosition; visibleIndex <= lastVisiblePosition; visibleIndex++) {
            View view = listView.getChildAt(visibleIndex - visiblePosition);
            // A position in range can still lack a child during layout, so it is skipped rather
            // than dereferenced.
            if (view == null) continue;

            // Only rows inflated by getView carry a ViewHolder tag. A row without one has no
            // countdown to tick.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) continue;
            // The no-argument update re-renders from the timestamp this bean was last given in
            // getView. Rows scrolled off screen are not touched until getView rebinds them.
            viewHolder.countDownBean.update();
        }
    }

    @Override
    public int getCount() {
        return ownApplyMatchInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return ownApplyMatchInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever the list is replaced or items shift.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means a fresh row: inflate it, look up every child once and cache
        // them in the holder so later binds skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_my_apply_match_adapter, viewGroup, false);
            viewHolder.iv_match_label = (ImageView) view.findViewById(R.id.iv_match_label);
            viewHolder.iv_promulgator_avatar = (RoundedImageView) view.findViewById(R.id.iv_promulgator_avatar);
            viewHolder.tv_promulgator_name = (TextView) view.findViewById(R.id.tv_promulgator_name);
            viewHolder.tv_match_label = (TextView) view.findViewById(R.id.tv_match_label);
            viewHolder.iv_num_of_person = (ImageView) view.findViewById(R.id.iv_num_of_person);
            viewHolder.tv_num_of_person = (TextView) view.findViewById(R.id.tv_num_of_person);
            viewHolder.iv_money_icon = (ImageView) view.findViewById(R.id.iv_money_icon);
            viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            viewHolder.llCountDown = (LinearLayout) view.findViewById(R.id.llCountDown);
            viewHolder.tv_time_hint = (TextView) view.findViewById(R.id.tv_time_hint);
            viewHolder.tvCountDownDay = (TextView) view.findViewById(R.id.tvCountDownDay);
            viewHolder.tv_day = (TextView) view.findViewById(R.id.tv_day);
            viewHolder.tv_hour_unit = (TextView) view.findViewById(R.id.tv_hour_unit);
            viewHolder.tv_hour_colon = (TextView) view.findViewById(R.id.tv_hour_colon);
            viewHolder.tv_min_unit = (TextView) view.findViewById(R.id.tv_min_unit);
            viewHolder.tv_min_colon = (TextView) view.findViewById(R.id.tv_min_colon);
            viewHolder.tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);
            // The countdown bean is tied to this row's four number views for the life of the view.
            // Recycled rows reuse the same bean with a new timestamp.
            viewHolder.countDownBean =
                    new CountDownBean(
                            viewHolder.tvCountDownDay,
                            viewHolder.tv_hour_unit,
                            viewHolder.tv_min_unit,
                            viewHolder.tv_sec_unit);
            viewHolder.ll_apply = (LinearLayout) view.findViewById(R.id.ll_apply);
            viewHolder.iv_is_private = (ImageView) view.findViewById(R.id.iv_is_private);
            viewHolder.tv_apply = (TextView) view.findViewById(R.id.tv_apply);
            viewHolder.iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);

            view.setTag(viewHolder);
        }
        else {
            // A recycled row still shows its previous item's state, so every branch below must set
            // each visibility, text and image it relies on.
            viewHolder = (ViewHolder) view.getTag();
        }

        ResponseBean.OwnApplyMatchInfo matchInfo = ownApplyMatchInfo.get(i);
        CommonUtil.loadImage(viewHolder.iv_promulgator_avatar, matchInfo.summary.promoter_avatar, "");
        viewHolder.tv_promulgator_name.setText(matchInfo.summary.promoter_name);
        // With no awards, both the amount and its icon are hidden. They must be made visible again
        // below because the row may be recycled.
        if (matchInfo.summary.award_list.isEmpty()) {
            viewHolder.tv_money.setVisibility(View.GONE);
            viewHolder.iv_money_icon.setVisibility(View.GONE);
        }
        else {
            // Any-time matches show the first award value as the raw string, with no parsing.
            if (Constant.ARG_ANY_TIME_JOIN_MATCH == matchInfo.summary.type || Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == matchInfo.summary.type) {
                viewHolder.tv_money.setText(matchInfo.summary.award_list.get(0).value);
            }
            else {
                // Other matches add the first two award values as numbers. For example "100" and
                // "50" give 150.0, shown as "150.0"; a single award "80" shows "80.0". A value
                // that is not a number makes Double.valueOf throw.
                double money = Double.valueOf(matchInfo.summary.award_list.get(0).value) + (matchInfo.summary.award_list.size() > 1 ? Double.valueOf(matchInfo.summary.award_list.get(1).value) : 0);
                viewHolder.tv_money.setText(String.valueOf(money));
            }
            
            viewHolder.tv_money.setVisibility(View.VISIBLE);
            viewHolder.iv_money_icon.setVisibility(View.VISIBLE);
        }

        // Any-time match branch. It sets the title, entrant count, icons, arrow and time hint,
        // then the button by mode and the lock by privacy.
        if (Constant.ARG_ANY_TIME_JOIN_MATCH == matchInfo.summary.type || Constant.ARG_ANY_TIME_JOIN_MATCH_MERCHANT == matchInfo.summary.type) {
            // A positive point switches to the revival layout: an icon before the title and a
            // plain entrant count with no limit.
            if (matchInfo.summary.point > 0) {
                // The icon span covers characters 0 and 1 of this string, which come from the
                // start of R.string.take_place. That text is therefore replaced on screen, and the
                // string needs at least two characters or setSpan throws.
                String arena_str = mContext.getResources().getString(R.string.take_place) + " " + matchInfo.summary.title;
                Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(arena_str);
                Drawable dw = mContext.getResources().getDrawable(R.mipmap.icon_revive);
                int w = dw.getMinimumWidth();
                int h = dw.getMinimumHeight();
                // An ImageSpan drawable needs bounds to be measured and drawn. Its intrinsic
                // minimum size is used here.
                dw.setBounds(0, 0, w, h);
                CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(dw);
                WordtoSpan.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tv_match_label.setText(WordtoSpan);
                viewHolder.tv_num_of_person.setText(String.valueOf(matchInfo.summary.apply_num));
            }
            else {
                viewHolder.tv_match_label.setText(matchInfo.summary.title);
                // Shows entrants against the limit, e.g. apply_num 3 and apply_limit 10 give "3",
                // then the R.string.slash text, then "10".
                viewHolder.tv_num_of_person.setText(matchInfo.summary.apply_num + mContext.getResources().getString(R.string.slash) + matchInfo.summary.apply_limit);
            }

            viewHolder.iv_match_label.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_list_any_time_match));
            viewHolder.iv_num_of_person.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_any_time_num_of_person));
            viewHolder.iv_money_icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_pk_match_money));
            // The arrow is always hidden for any-time matches. The PK branch sets it per mode.
            viewHolder.iv_arrow.setVisibility(View.GONE);
            viewHolder.tv_time_hint.setText(mContext.getResources().getString(R.string.any_time_end_time));

            // 即时比赛, 按钮状态
            if (type == ARG_IS_NOT_BEGIN) {
                if (matchInfo.summary.point > 0) {
                    // In the not-begun mode, a positive point offers another attempt. Otherwise
                    // the button leads to match details.
                    viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.again));
                }
                else {
                    viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.check_match_detail));
                }
                viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_db97f0_radius_4));
            }
            else if (ARG_IS_BEGIN == type) {
                // In the begun mode, any-time rows always read as ended, regardless of is_over.
                viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_cccccc_radius_4));
                viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.is_end));
            }

            // 即时比赛, 是否有 密码
            if (matchInfo.summary.is_private) {
                // For any-time matches the lock image follows the adapter mode. The PK branch
                // instead follows the item's is_over.
                viewHolder.iv_is_private.setVisibility(View.VISIBLE);
                if (type == ARG_IS_NOT_BEGIN) {
                    viewHolder.iv_is_private.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_yellow_gray_lock));
                } else if (ARG_IS_BEGIN == type) {
                    viewHolder.iv_is_private.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_gray_lock));
                }
            }
            else {
                viewHolder.iv_is_private.setVisibility(View.GONE);
            }
        }
        else {
            // PK match branch. The title and entrant count are always plain here; the revival
            // layout is never used.
            viewHolder.tv_match_label.setText(matchInfo.summary.title);
            viewHolder.tv_num_of_person.setText(matchInfo.summary.apply_num + mContext.getResources().getString(R.string.slash) + matchInfo.summary.apply_limit);
            viewHolder.iv_match_label.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_list_pk_match));
            viewHolder.iv_num_of_person.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.number_of_person));
            viewHolder.iv_money_icon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_money));
            viewHolder.tv_time_hint.setText(mContext.getResources().getString(R.string.match_count_down));

            // PK 比赛
            if (type == ARG_IS_NOT_BEGIN) {
                // The not-begun mode shows the arrow and a waiting label for every PK row.
                viewHolder.iv_arrow.setVisibility(View.VISIBLE);
                viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_ff8a8a_radius_4));
                viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.wait_match_start));
            }
            else if (ARG_IS_BEGIN == type) {
                viewHolder.iv_arrow.setVisibility(View.GONE);
                // In the begun mode the label depends on the item: ended rows are greyed out, and
                // others show the server's status_desp text.
                if (ARG_IS_OVER == matchInfo.is_over) {
                    viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_cccccc_radius_4));
                    viewHolder.tv_apply.setText(mContext.getResources().getString(R.string.is_end));
                }
                else {
                    viewHolder.ll_apply.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_color_ff8a8a_radius_4));
                    viewHolder.tv_apply.setText(matchInfo.summary.status_desp);
                }
            }

            // PK比赛, 是否有 密码
            if (matchInfo.summary.is_private) {
                viewHolder.iv_is_private.setVisibility(View.VISIBLE);
                // The lock turns grey only when the item is over, independent of the adapter mode.
                if (ARG_IS_OVER == matchInfo.is_over) {
                    viewHolder.iv_is_private.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_gray_lock));
                }
                else {
                    viewHolder.iv_is_private.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.lock));
                }
            } else {
                viewHolder.iv_is_private.setVisibility(View.GONE);
            }
        }

        // Countdown visibility depends only on the mode, not on the match kind. The begun mode
        // uses INVISIBLE, so the row keeps its height.
        if (type == ARG_IS_NOT_BEGIN) {
            viewHolder.llCountDown.setVisibility(View.VISIBLE);

            // 目前比賽倒數計時的時間 天、小時、分、秒 顏色
            viewHolder.tv_time_hint.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            // All countdown texts are recoloured on every bind because a recycled row may carry
            // other colours.
            viewHolder.tvCountDownDay.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            viewHolder.tv_day.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            viewHolder.tv_hour_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            viewHolder.tv_hour_colon.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            viewHolder.tv_min_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            viewHolder.tv_min_colon.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            viewHolder.tv_sec_unit.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
        else if (ARG_IS_BEGIN == type) {
            viewHolder.llCountDown.setVisibility(View.INVISIBLE);
        }

        // The bean always gets this item's start timestamp, even when the countdown is invisible,
        // so updateView never ticks a recycled row with the previous item's time.
        viewHolder.countDownBean.update(matchInfo.startTimestamp);

        return view;
    }

    /**
     * Caches the row's child views and its countdown bean. It is stored as the row view's tag so
     * both getView and updateView can recover it.
     */
    class ViewHolder {
        ImageView iv_match_label;
        RoundedImageView iv_promulgator_avatar;
        TextView tv_promulgator_name;
        TextView tv_match_label;
        ImageView iv_num_of_person;
        TextView tv_num_of_person;
        ImageView iv_money_icon;
        TextView tv_money;
        LinearLayout llCountDown;
        TextView tv_time_hint;
        TextView tvCountDownDay;
        TextView tv_day;
        TextView tv_hour_unit;
        TextView tv_hour_colon;
        TextView tv_min_unit;
        TextView tv_min_colon;
        TextView tv_sec_unit;
        LinearLayout ll_apply;
        ImageView iv_is_private;
        TextView tv_apply;
        CountDownBean countDownBean;
        ImageView iv_arrow;
    }
}
