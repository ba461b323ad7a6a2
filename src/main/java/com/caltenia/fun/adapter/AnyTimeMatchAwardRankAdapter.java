/*
 * Fills ranking rows from award-record entries: ranks 1 to 3 get a medal image, others show the
 * rank as text, and each row also carries an avatar, a name, passNum, a time and a prize. setData
 * must run before the list asks for getCount. addData appends a later page to that same list and
 * redraws.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;

public class AnyTimeMatchAwardRankAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ResponseBean.GetAwardRecordListInfo> awardInfo;

    public AnyTimeMatchAwardRankAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself without redrawing; addData later appends into this same
     * object.
     */
    public void setData(ArrayList<ResponseBean.GetAwardRecordListInfo> infoArrayList) {
        awardInfo = infoArrayList;
    }

    /**
     * Appending to the shared list and then notifying lets a paged list grow in place, e.g. 20
     * rows plus a page of 20 gives a count of 40.
     */
    public void addData(ArrayList<ResponseBean.GetAwardRecordListInfo> infoArrayList) {
        awardInfo.addAll(infoArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Expects setData to have been called first.
        return awardInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return awardInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflating against the parent with attachToRoot false lets the row layout's own layout
        // params apply without adding the view twice.
        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_any_time_match_rank, viewGroup, false);
            holder.iv_ranking = (ImageView) view.findViewById(R.id.iv_ranking);
            holder.tv_ranking = (TextView) view.findViewById(R.id.tv_ranking);
            holder.ivUserAvatar = (RoundedImageView) view.findViewById(R.id.ivUserAvatar);
            holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            holder.tv_right_num = (TextView) view.findViewById(R.id.tv_right_num);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_award = (TextView) view.findViewById(R.id.tv_award);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ResponseBean.GetAwardRecordListInfo info = awardInfo.get(i);

        // info.rank must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise; "2" selects the second-place image, while "7" hides the
        // image and shows the text 7.
        int ranking = Integer.valueOf(info.rank);
        // Both branches set both visibilities because a recycled row may last have shown the other
        // widget.
        if (1 == ranking || 2 == ranking || 3 == ranking){
            holder.iv_ranking.setVisibility(View.VISIBLE);
            holder.tv_ranking.setVisibility(View.GONE);
            switch (ranking) {
                case 1:
                    holder.iv_ranking.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_rank_first));
                    break;
                case 2:
                    holder.iv_ranking.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_rank_second));
                    break;
                case 3:
                    holder.iv_ranking.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_rank_three));
                    break;
                default:
                    break;
            }
        }else {
            holder.iv_ranking.setVisibility(View.GONE);
            holder.tv_ranking.setVisibility(View.VISIBLE);
            holder.tv_ranking.setText(info.rank);
        }

        // A null avatar is passed on as an empty string, so CommonUtil.loadImage runs for every
        // bound row.
        if (null != info.avatar) {
            CommonUtil.loadImage(holder.ivUserAvatar, info.avatar, "");
        } else {
            CommonUtil.loadImage(holder.ivUserAvatar, "", "");
        }

        // A missing name falls back to the app name string.
        if (null != info.name) {
            holder.tv_user_name.setText(info.name);
        } else {
            holder.tv_user_name.setText(context.getResources().getString(R.string.app_name));
        }

        // These three strings are set on every bind, so a recycled row never keeps the previous
        // entry's values.
        holder.tv_right_num.setText(info.passNum);
        holder.tv_time.setText(info.time);
        holder.tv_award.setText(info.prize);

        return view;
    }

    class ViewHolder {
        ImageView iv_ranking;
        TextView tv_ranking;
        RoundedImageView ivUserAvatar;
        TextView tv_user_name;
        TextView tv_right_num;
        TextView tv_time;
        TextView tv_award;
    }
}
