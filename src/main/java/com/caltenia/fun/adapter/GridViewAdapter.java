/*
 * Grid adapter for pictures picked for publishing, backed directly by the caller's list of local
 * file paths. It shows one cell per path and, while the list is shorter than
 * Constant.MAX_SELECT_PIC_NUM, one extra add cell at the end. getItem returns null for that cell,
 * so the caller can tell it apart from a picture.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.caltenia.fun.Constant;
import com.caltenia.fun.R;

import java.io.File;
import java.util.List;

/**
 * 发布页已选图片的九宫格。直接用调用方的列表（调用方改了列表再 notifyDataSetChanged）。
 * 图片少于 Constant.MAX_SELECT_PIC_NUM 张时，最后多一个“添加”格。
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> picList;

    public GridViewAdapter(Context context, List<String> picList) {
        this.context = context;
        this.picList = picList;
    }

    @Override
    public int getCount() {
        // 不满 6 张时多一个“添加”格
        if (picList.size() < Constant.MAX_SELECT_PIC_NUM) {
            // Example with a limit of 6: four paths give 5 cells, the last being the add cell. Six
            // or more paths give exactly 6 cells, so paths past the limit are not shown.
            return picList.size() + 1;
        }
        return Constant.MAX_SELECT_PIC_NUM;
    }

    @Override
    public Object getItem(int position) {
        return position < picList.size() ? picList.get(position) : null;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_pic, parent, false);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.tvAdd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set both visibilities, because a recycled cell may have been either kind
        // before.
        if (position < picList.size()) {
            holder.tvAdd.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.VISIBLE);
            // fit() waits until the ImageView has a size, and centerCrop then fills the cell
            // without distortion.
            Picasso.with(context).load(new File(picList.get(position))).fit().centerCrop().into(holder.ivPic);
        } else {
            holder.ivPic.setVisibility(View.GONE);
            holder.tvAdd.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvAdd;
    }
}
