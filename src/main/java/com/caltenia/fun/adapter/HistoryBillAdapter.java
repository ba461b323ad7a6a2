/*
 * Shows a ListView of bill records, with a name, a time, a signed amount and an optional status
 * line for each row, using a ViewHolder cached in each row's tag. setData must run before the list
 * is drawn, because getCount reads the list without a null check. addData then appends more
 * records to that same list.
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

public class HistoryBillAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<ResponseBean.BillDetailInfo> listInfo; // 数据集合

    private static final int ARG_PROCESSING = 0; //订单处理中
    private static final int ARG_SUCCESS = 1; //订单处理成功
    private static final int ARG_FAIL = 2; //订单处理失败

    public HistoryBillAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<ResponseBean.BillDetailInfo> detailInfos) {
        // Stores the caller's list itself, so a later addData appends into the caller's object
        // too.
        listInfo = detailInfos;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<ResponseBean.BillDetailInfo> detailInfos) {
        this.listInfo.addAll(detailInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No null check here, so setData must have run before the ListView asks for a count.
        return listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates against the parent without attaching it, so the parent's layout params
            // apply.
            convertView = mInflater.inflate(R.layout.item_history_bill, parent, false);
            holder.tvBillName = (TextView) convertView.findViewById(R.id.tvBillName);
            holder.tvBillTime = (TextView) convertView.findViewById(R.id.tvBillTime);
            holder.tvBillNumber = (TextView) convertView.findViewById(R.id.tvBillNumber);
            holder.tvDesp = (TextView) convertView.findViewById(R.id.tvDesp);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResponseBean.BillDetailInfo detailInfo = listInfo.get(position);

        holder.tvBillName.setText(detailInfo.type_desp);
        holder.tvBillTime.setText(detailInfo.record_time);
        holder.tvBillNumber.setText(detailInfo.amt);
        // The first character of amt decides the colour. A leading minus, as in -20.00, turns the
        // amount grey, and anything else takes the theme colour. amt must be non-empty, or
        // substring throws.
        String character = detailInfo.amt.substring(0, 1);
        if (character.equals("-")) {
            holder.tvBillNumber.setTextColor(context.getResources().getColor(R.color.color_666666));
        } else {
            holder.tvBillNumber.setTextColor(context.getResources().getColor(R.color.app_theme_color));
        }

        // The status line appears only when the record asks for it. The else branch hides it again
        // on a recycled row.
        if (detailInfo.is_show_status) {
            holder.tvDesp.setVisibility(View.VISIBLE);
            holder.tvDesp.setText(detailInfo.status_desp);
        } else {
            holder.tvDesp.setVisibility(View.GONE);
        }

        return convertView;
    }

    final class ViewHolder {
        public TextView tvBillName; // 账单名称
        public TextView tvBillTime; // 账单生成时间
        public TextView tvBillNumber; // 账单金额
        public TextView tvDesp; //账单处理描述
    }
}
