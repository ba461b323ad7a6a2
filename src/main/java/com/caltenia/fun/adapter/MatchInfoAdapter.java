/*
 * Shows a list of name/value statistic pairs as two text views per row, rendering both strings as
 * HTML so that any markup in them is styled.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;

import java.util.ArrayList;

/**
 * MatchInfo适配器
 */

public class MatchInfoAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<ResponseBean.StatList> statList;

    public MatchInfoAdapter(Context context){
        this.context = context;
    }

    public void setData(ArrayList<ResponseBean.StatList> myStatList) {
        // Keeps the caller's list itself rather than a copy, so the caller's later changes reach
        // the rows on the next rebind. Null is accepted and shows no rows.
        statList = myStatList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return statList == null ? 0 : statList.size();
    }

    @Override
    public Object getItem(int position) {
        return statList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the root layout attributes of item_match_info are not
            // applied as layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_match_info, null);

            viewHolder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ResponseBean.StatList info = statList.get(position);
        // Newlines become <br/> because Html.fromHtml treats a raw newline as plain whitespace;
        // without this step, a newline between "a" and "b" would render as a b on one line.
        viewHolder.tvKey.setText(Html.fromHtml(info.name.replaceAll("\n","<br/>").replaceAll(" "," ")));
        viewHolder.tvValue.setText(Html.fromHtml(info.value.replaceAll("\n","<br/>").replaceAll(" "," ")));
        return convertView;
    }

    class ViewHolder {
        TextView tvKey;
        TextView tvValue;

    }
}
