/*
 * List adapter for the people who applied to a match, with one row of avatar, name and time per
 * entry. The caller replaces the data with setData for the first page and appends later pages with
 * addData, and both then refresh the list. Rows are recycled through a ViewHolder stored in each
 * view's tag.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;

/**
 * 比赛报名人列表：头像、名字、报名时间。setData 换掉列表，addData 追加（分页）。
 */
public class ApplyListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Null until setData runs. getCount reads its size, so setData must come before the list first
     * asks for rows and before any addData.
     */
    private ArrayList<ResponseBean.ApplyListInfo> applyListInfos;

    public ApplyListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ResponseBean.ApplyListInfo> infos) {
        // The caller's list object is stored as is, so addData appends into that same object and
        // the caller sees the added items too.
        applyListInfos = infos;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<ResponseBean.ApplyListInfo> infos) {
        // setData must have run first. The items are appended to that same list.
        applyListInfos.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applyListInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return applyListInfos.get(i);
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
            // Inflated against the parent but not attached, so the row takes the parent's layout
            // params. A recycled row keeps its holder and only rebinds the data below.
            view = LayoutInflater.from(context).inflate(R.layout.item_apply_list, viewGroup, false);
            holder.ivHeadImage = (RoundedImageView) view.findViewById(R.id.ivHeadImage);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ResponseBean.ApplyListInfo info = applyListInfos.get(i);
        // All three fields are rebound every time, so a recycled row never shows the previous
        // entry's avatar, name or time.
        CommonUtil.loadImage(holder.ivHeadImage, info.avatar, "");
        holder.tvName.setText(info.name);
        holder.tvTime.setText(info.time);
        return view;
    }

    class ViewHolder {
        RoundedImageView ivHeadImage;
        TextView tvName;
        TextView tvTime;
    }
}
