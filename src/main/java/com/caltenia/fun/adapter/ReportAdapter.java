/*
 * Shows a fixed list of report reasons, one TextView row per string, reusing inflated item_report
 * views through a ViewHolder kept in the view's tag. The list passed to the constructor is held by
 * reference and is never replaced, so getItem returns the reason string at that position.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenia.fun.R;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> reason;

    public ReportAdapter(Context context, ArrayList<String> reason) {
        this.context = context;
        this.reason = reason;
    }

    @Override
    public int getCount() {
        return reason.size();
    }

    @Override
    public Object getItem(int position) {
        return reason.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_report, viewGroup, false);

            holder.tvReportReason = (TextView) view.findViewById(R.id.tvReportReason);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The text is reset on every bind because a recycled view still shows the string of the
        // row it last displayed.
        holder.tvReportReason.setText(reason.get(i));
        return view;
    }

    class ViewHolder {
        TextView tvReportReason;
    }
}
