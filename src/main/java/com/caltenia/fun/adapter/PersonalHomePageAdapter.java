/*
 * Supplies a ListView with rows for a personal page's event trace, one row per
 * ResponseBean.EventTraceInfo in a list held by reference. The caller fills the list with setData
 * and may then append pages with addData. getView inflates item_personal_home_page_comment only
 * for new views, caches the row's child views in a ViewHolder stored as the view's tag, and
 * rebinds every field from the row's item. The avatar given to the constructor is shown as the
 * user photo on every row, while the promoter's avatar and the other texts come from each item.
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

public class PersonalHomePageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ResponseBean.EventTraceInfo> eventTrace;
    /**
     * Image source loaded into ivUserPhoto for every row; it does not vary per item.
     */
    private String avatar;


    public PersonalHomePageAdapter(Context mContext, String avatar){
        this.context = mContext;
        this.avatar = avatar;
    }

    /**
     * Stores the caller's list itself, not a copy, and does not notify observers; it must run
     * before getCount, getView or addData, which all read this list.
     */
    public void setData(ArrayList<ResponseBean.EventTraceInfo> eventTraceInfo){
        this.eventTrace = eventTraceInfo;
    }
    
    /**
     * Appends into the list last passed to setData, so the caller's list grows too, then asks the
     * attached view to redraw.
     */
    public void addData(ArrayList<ResponseBean.EventTraceInfo> eventTrace){
        this.eventTrace.addAll(eventTrace);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return eventTrace.size();
    }

    @Override
    public Object getItem(int position) {
        return eventTrace.get(position);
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
                    R.layout.item_personal_home_page_comment, viewGroup, false);

            holder.ivUserPhoto = (RoundedImageView) view.findViewById(R.id.ivUserPhoto);
            holder.ivPromulgatorAvatar = (RoundedImageView) view.findViewById(R.id.ivPromulgatorAvatar);
            holder.tvAction = (TextView) view.findViewById(R.id.tvAction);
            holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
            holder.tvCommentContent = (TextView) view.findViewById(R.id.tvCommentContent);
            holder.tvCompetitionTitle = (TextView) view.findViewById(R.id.tvCompetitionTitle);
            holder.tvTotalMoney = (TextView) view.findViewById(R.id.tvTotalMoney);
            holder.tvTotalRedPacket = (TextView) view.findViewById(R.id.tvTotalRedPacket);
            holder.tvRelease = (TextView) view.findViewById(R.id.tvRelease);
            holder.tvCompetition = (TextView) view.findViewById(R.id.tvCompetition);
            holder.tvPromulgatorName = (TextView) view.findViewById(R.id.tvPromulgatorName);
            holder.tvTypeOne = (TextView) view.findViewById(R.id.tvTypeOne);
            holder.tvTypeTwo = (TextView) view.findViewById(R.id.tvTypeTwo);
            holder.llDetail = (LinearLayout) view.findViewById(R.id.llDetail);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A recycled view keeps the previous row's texts and visibilities, so every field below is
        // written on each call, and each optional part has both a visible and a gone branch.
        ResponseBean.EventTraceInfo eventTraceInfo = eventTrace.get(i);
        CommonUtil.loadImage(holder.ivUserPhoto,avatar,"");
        holder.tvAction.setText(eventTraceInfo.action);
        CommonUtil.loadImage(holder.ivPromulgatorAvatar,eventTraceInfo.promoter_avatar,"");
        holder.tvPublishTime.setText(eventTraceInfo.time);
        if (eventTraceInfo.desp.isEmpty()){
            holder.tvCommentContent.setVisibility(View.GONE);
        }else {
            holder.tvCommentContent.setVisibility(View.VISIBLE);
            holder.tvCommentContent.setText(eventTraceInfo.desp);
        }
        holder.tvCompetitionTitle.setText(eventTraceInfo.title);
        if (eventTraceInfo.award_list.isEmpty()){
            holder.llDetail.setVisibility(View.GONE);
        }else {
            holder.llDetail.setVisibility(View.VISIBLE);
            // These four fields are cleared first because the loop only writes the slots whose
            // award type appears; for an award_list holding just a type 2 entry, tvTypeOne and
            // tvTotalMoney stay blank instead of showing a reused row's values.
            holder.tvTypeOne.setText("");
            holder.tvTotalMoney.setText("");
            holder.tvTypeTwo.setText("");
            holder.tvTotalRedPacket.setText("");
            // Type 1 fills the first name/value pair and type 2 the second; other types are
            // skipped, and if a type repeats, the later entry's text replaces the earlier one.
            for (int j = 0; j < eventTraceInfo.award_list.size(); j++){
                switch (eventTraceInfo.award_list.get(j).type){
                    case 1:
                        holder.tvTypeOne.setText(eventTraceInfo.award_list.get(j).name);
                        holder.tvTotalMoney.setText(eventTraceInfo.award_list.get(j).value);
                        break;
                    case 2:
                        holder.tvTypeTwo.setText(eventTraceInfo.award_list.get(j).name);
                        holder.tvTotalRedPacket.setText(eventTraceInfo.award_list.get(j).value);
                        break;
                    default:
                        break;
                }
            }
        }
        holder.tvPromulgatorName.setText(eventTraceInfo.promoter_name);
        holder.tvRelease.setText(eventTraceInfo.promoter_type_desp);
        holder.tvCompetition.setText(eventTraceInfo.type_name);
        return view;
    }

    class ViewHolder {
        RoundedImageView ivUserPhoto;
        TextView tvAction;
        RoundedImageView ivPromulgatorAvatar;
        TextView tvRelease;
        TextView tvPublishTime;
        TextView tvCommentContent;
        TextView tvCompetitionTitle;
        LinearLayout llDetail;
        TextView tvTypeOne;
        TextView tvTypeTwo;
        TextView tvTotalMoney;
        TextView tvTotalRedPacket;
        TextView tvPromulgatorName;
        TextView tvCompetition;

    }
}
