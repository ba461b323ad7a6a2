/*
 * List adapter for PointDetailInfo records, each row showing desp, create_time and amt. setData
 * replaces the backing list with the first page and addData appends later pages into it, each
 * followed by a refresh. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;

import java.util.ArrayList;

/**
 * 芸豆明细：说明、时间、数量。setData 换掉列表，addData 追加（分页）。
 */
public class PointDetailAdapter extends BaseAdapter {

    private Context context;

    /**
     * Null until setData runs. getCount reads its size, so setData must come before the list first
     * asks for rows and before any addData.
     */
    private ArrayList<ResponseBean.PointDetailInfo> pointDetailInfos;

    public PointDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ResponseBean.PointDetailInfo> infos) {
        // The caller's list object is kept as is, so later appends also change the caller's list.
        pointDetailInfos = infos;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<ResponseBean.PointDetailInfo> infos) {
        // setData must have run first. The items are appended to that same list.
        pointDetailInfos.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pointDetailInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return pointDetailInfos.get(i);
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
            view = LayoutInflater.from(context).inflate(R.layout.item_point_detail, viewGroup, false);
            holder.tvDesp = (TextView) view.findViewById(R.id.tvDesp);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvAmt = (TextView) view.findViewById(R.id.tvAmt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // All three fields are rebound every time, so a recycled row never keeps the previous
        // record's text.
        ResponseBean.PointDetailInfo info = pointDetailInfos.get(i);
        holder.tvDesp.setText(info.desp);
        holder.tvTime.setText(info.create_time);
        holder.tvAmt.setText(info.amt);
        return view;
    }

    class ViewHolder {
        TextView tvDesp;
        TextView tvTime;
        TextView tvAmt;
    }
}
