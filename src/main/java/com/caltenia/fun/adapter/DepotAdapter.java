/*
 * Lists question repositories by name in a ListView and adds one extra row at the end that reads
 * as cancel. setData only stores the given list and does not call notifyDataSetChanged.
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

public class DepotAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ResponseBean.QuestionReposInfo> questionReposInfo;

    public DepotAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<ResponseBean.QuestionReposInfo> questionReposInfo) {
        // Keeps the caller's list itself, not a copy, so later changes to it show up on the next
        // rebind.
        this.questionReposInfo = questionReposInfo;
    }

    @Override
    public int getCount() {
        // Always one more than the repository count, for the trailing cancel row. For example,
        // three repositories give four rows. With no data, the cancel row is the only row.
        return questionReposInfo == null ? 1 : questionReposInfo.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return questionReposInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView tv_depot; //题库名称
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout params of item_depot's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_depot, null);
            viewHolder.tv_depot = (TextView) convertView.findViewById(R.id.tv_depot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 最后一行为取消
        if (questionReposInfo == null || position == questionReposInfo.size()) {
            viewHolder.tv_depot.setText(mContext.getResources().getString(R.string.cancel));
            viewHolder.tv_depot.setTextColor(mContext.getResources().getColor(R.color.color_5680f3));
        } else {
            ResponseBean.QuestionReposInfo questionRepos = questionReposInfo.get(position);
            viewHolder.tv_depot.setText(questionRepos.repos_name);
            viewHolder.tv_depot.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        }

        return convertView;
    }
}
