/*
 * Shows TextEntity items as ranking rows: ranks 1 to 3 appear as medal images and other ranks as
 * text, alongside an avatar, a user name and an amount. setData attaches the caller's list by
 * reference without redrawing. addData appends to that list and redraws. getView reuses row views
 * through a ViewHolder tag.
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
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.view.textloopswitch.TextEntity;

import java.util.ArrayList;

public class AwardRankAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TextEntity> awardinfo;

    public AwardRankAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the list asks for getCount; it does not trigger a redraw.
     */
    public void setData(ArrayList<TextEntity> infoArrayList) {
        awardinfo = infoArrayList;
    }

    /**
     * Mutates the list passed to setData, so the caller's list grows too.
     */
    public void addData(ArrayList<TextEntity> infoArrayList) {
        awardinfo.addAll(infoArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Expects setData to have been called first.
        return awardinfo.size();
    }

    @Override
    public Object getItem(int i) {
        return awardinfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_award_rank, viewGroup, false);
            holder.iv_ranking = (ImageView) view.findViewById(R.id.iv_ranking);
            holder.tv_ranking = (TextView) view.findViewById(R.id.tv_ranking);
            holder.ivUserAvatar = (RoundedImageView) view.findViewById(R.id.ivUserAvatar);
            holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            holder.tv_award = (TextView) view.findViewById(R.id.tv_award);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TextEntity textEntity = awardinfo.get(i);

        // rank is an int here, so no parsing is needed; a rank of 4 or 0 takes the text branch.
        if (1 == textEntity.rank || 2 == textEntity.rank || 3 == textEntity.rank){
            // Both visibilities are set in each branch because a recycled row may last have shown
            // the other widget.
            holder.iv_ranking.setVisibility(View.VISIBLE);
            holder.tv_ranking.setVisibility(View.GONE);
            switch (textEntity.rank) {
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
            // Converted with String.valueOf because setText with an int would treat the number as
            // a string resource id.
            holder.tv_ranking.setText(String.valueOf(textEntity.rank));
        }

        // A null avatar is passed on as an empty string, so the image load still runs for every
        // bound row.
        if (null != textEntity.avatar) {
            CommonUtil.loadImage(holder.ivUserAvatar, textEntity.avatar, "");
        } else {
            CommonUtil.loadImage(holder.ivUserAvatar, "", "");
        }

        // A missing user name falls back to the app name string.
        if (null != textEntity.userName) {
            holder.tv_user_name.setText(textEntity.userName);
        } else {
            holder.tv_user_name.setText(context.getResources().getString(R.string.app_name));
        }

        // The amount is converted with String.valueOf to its text form before display.
        holder.tv_award.setText(String.valueOf(textEntity.amount));

        return view;
    }

    class ViewHolder {
        ImageView iv_ranking;
        TextView tv_ranking;
        RoundedImageView ivUserAvatar;
        TextView tv_user_name;
        TextView tv_award;
    }
}
