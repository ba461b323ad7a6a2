/*
 * Shows notices as rows of title and description, with the background shaded by read state. Items
 * come from the list given to setData and grow through addData, and rows reuse a ViewHolder kept
 * in the view tag.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.network.ResponseBean;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<ResponseBean.NoticeInfo> noticeInfo;

    public NoticeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so an attached list redraws only
     * when something else triggers a layout or notify.
     */
    public void setData(ArrayList<ResponseBean.NoticeInfo> noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    /**
     * Appends into the list from setData and notifies. The list must already be set, or this
     * throws.
     */
    public void addData(ArrayList<ResponseBean.NoticeInfo> noticeInfo) {
        this.noticeInfo.addAll(noticeInfo);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return noticeInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return noticeInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates and caches the four child views once per row view. Recycled rows recover them
        // from the tag.
        if (null == view) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_notice, viewGroup, false);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHolder.tvEvent = (TextView) view.findViewById(R.id.tvEvent);
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
            viewHolder.llNotice = (LinearLayout) view.findViewById(R.id.llNotice);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ResponseBean.NoticeInfo info = noticeInfo.get(i);
        viewHolder.tvName.setText(info.title);
        // The event text is cleared on every bind, so a recycled row never shows stale text there.
        viewHolder.tvEvent.setText("");
        viewHolder.tvContent.setText(info.desp);
        // 已读: 白色背景
        if (1 == info.is_read) {
            viewHolder.llNotice.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        else {
            // Any is_read value other than 1 counts as unread and gets the grey background. Both
            // branches set a colour because the row may be recycled.
            viewHolder.llNotice.setBackgroundColor(context.getResources().getColor(R.color.color_f8f8f8));
        }

        return view;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvEvent;
        TextView tvContent;
        LinearLayout llNotice;
    }
}
