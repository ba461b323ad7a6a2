/*
 * Lists award records, each with an avatar, name, open time, a sum followed by the currency
 * string, and optional packet and prize sections shown only when the record's flags are set.
 * setData replaces the list and redraws. addData appends into that same list, so setData must come
 * first.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;

public class AwardRecordListAdapter extends BaseAdapter{

    private Context context;

    private ArrayList<ResponseBean.GetAwardRecordListInfo> awardRecordLists;

    public AwardRecordListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and redraws at once.
     */
    public void setData(ArrayList<ResponseBean.GetAwardRecordListInfo> infos) {
        awardRecordLists = infos;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list given to setData, so the caller's list grows too.
     */
    public void addData(ArrayList<ResponseBean.GetAwardRecordListInfo> infos) {
        awardRecordLists.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Expects setData to have been called first.
        return awardRecordLists.size();
    }

    @Override
    public Object getItem(int i) {
        return awardRecordLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // With a null parent the inflater does not apply the root element's layout_ attributes
            // from the row layout.
            view = LayoutInflater.from(context).inflate(R.layout.award_record_list_item, null);
            holder.ivHeadImage = (RoundedImageView) view.findViewById(R.id.ivHeadImage);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            holder.tvPacket = (TextView) view.findViewById(R.id.tvPacket);
            holder.tvPrize = (TextView) view.findViewById(R.id.tvPrize);
            holder.llPacket = (LinearLayout) view.findViewById(R.id.llPacket);
            holder.llPrize = (LinearLayout) view.findViewById(R.id.llPrize);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ResponseBean.GetAwardRecordListInfo recordListInfo = awardRecordLists.get(i);
        // The avatar is passed as is, including when it is null.
        CommonUtil.loadImage(holder.ivHeadImage, recordListInfo.avatar, "");
        holder.tvName.setText(recordListInfo.name);
        holder.tvTime.setText(recordListInfo.open_time);
        // The currency string is appended to the sum, e.g. a sum of 12.5 shows as 12.5 followed by
        // the rmb resource text.
        holder.tvMoney.setText(recordListInfo.sum + context.getResources().getString(R.string.rmb));
        // Each optional section is set to VISIBLE or GONE on every bind because a recycled row may
        // carry the other state from its previous record; its text is updated only when it is
        // shown.
        if (recordListInfo.has_packet) {
            holder.llPacket.setVisibility(View.VISIBLE);
            holder.tvPacket.setText(recordListInfo.packet);
        }else{
            holder.llPacket.setVisibility(View.GONE);
        }
        if (recordListInfo.has_prize) {
            holder.llPrize.setVisibility(View.VISIBLE);
            holder.tvPrize.setText(recordListInfo.prize);
        }else{
            holder.llPrize.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        RoundedImageView ivHeadImage;
        TextView tvName;
        TextView tvTime;
        TextView tvMoney;
        TextView tvPacket;
        TextView tvPrize;
        LinearLayout llPacket, llPrize;
    }

}
