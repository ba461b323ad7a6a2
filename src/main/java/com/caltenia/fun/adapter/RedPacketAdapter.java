/*
 * Lists the user's own award red packets and lets the user start opening an unopened one. getView
 * binds each GetOwnAwardInfo, showing either the unopened image or the amount, and a tap on the
 * unopened image sends MatchRequest.preOpenPacket under the ARG_READY_TO_OPEN_PACKET tag and
 * remembers that packet's match id. The adapter registers itself with EventBus when built, so the
 * tagged response reaches the private preOpenPacket subscriber, which opens a RedPacketDialog
 * filled from the response plus the remembered match id, or shows the server's message as a toast.
 */
package com.caltenia.fun.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.R;
import com.caltenia.fun.dialog.RedPacketDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class RedPacketAdapter extends BaseAdapter {
    private static final String TAG = "RedPacketAdapter";
    private Context mContext;
    private ArrayList<ResponseBean.GetOwnAwardInfo> list;
    private static final String ARG_READY_TO_OPEN_PACKET = "ARG_READY_TO_OPEN_PACKET";
    /**
     * Match id of the packet whose open request was sent most recently; written by the click
     * listener, read by the subscriber when its response arrives.
     */
    private Long matchId;

    public RedPacketAdapter(Context context) {
        this.mContext = context;
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps the given list by reference; addData later appends into that same list, so setData
     * must come first.
     */
    public void setData(ArrayList<ResponseBean.GetOwnAwardInfo> infos) {
        this.list = infos;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<ResponseBean.GetOwnAwardInfo> infos) {
        this.list.addAll(infos);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_not_apart_red_packet, viewGroup, false);

            holder.ll_red_packet_bg = (LinearLayout) view.findViewById(R.id.ll_red_packet_bg);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.ivRedPacket = (ImageView) view.findViewById(R.id.ivRedPacket);
            holder.tvMerchantName = (TextView) view.findViewById(R.id.tvMerchantName);
            holder.tvMerchantImage = (RoundedImageView) view.findViewById(R.id.tvMerchantImage);
            holder.llRedPacketMoney = (LinearLayout) view.findViewById(R.id.llRedPacketMoney);
            holder.tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Declared final so the click listener below captures this row's item; the listener is
        // replaced on every bind because the view may be reused for another position.
        final ResponseBean.GetOwnAwardInfo info = list.get(i);
        holder.tvTitle.setText(info.title);
        holder.tvTime.setText(info.open_time);
        holder.tvMerchantName.setText(info.promoter_name);
        CommonUtil.loadImage(holder.tvMerchantImage,info.promoter_avatar,"");
        holder.tvMoney.setText(info.amt);
        // Opened packets show the opened background and the amount block; unopened ones show the
        // tap image and hide the amount. Both branches set all three so a reused row drops its old
        // state.
        if (info.is_opened) {
            holder.ll_red_packet_bg.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_open_packet));
            holder.ivRedPacket.setVisibility(View.GONE);
            holder.llRedPacketMoney.setVisibility(View.VISIBLE);
        } else {
            holder.ll_red_packet_bg.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_not_open_red_packet));
            holder.ivRedPacket.setVisibility(View.VISIBLE);
            holder.llRedPacketMoney.setVisibility(View.GONE);
        }
        holder.ivRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MatchRequest.preOpenPacket(info.match_id, ARG_READY_TO_OPEN_PACKET);
                matchId = info.match_id;
            }
        });
        return view;
    }

    class ViewHolder {
        LinearLayout ll_red_packet_bg;
        TextView tvTitle;
        TextView tvTime;
        ImageView ivRedPacket;
        TextView tvMerchantName;
        RoundedImageView tvMerchantImage;
        LinearLayout llRedPacketMoney;
        TextView tvMoney;
    }


    /**
     * Runs for events posted with the same tag string handed to MatchRequest.preOpenPacket. On
     * RESULT_OK the dialog is shown first and then given its match id and texts; any other result
     * code shows result_msg instead.
     */
    @Subscriber(tag = ARG_READY_TO_OPEN_PACKET)
    private void preOpenPacket(BaseResponse<ResponseBean.GetRedPacketInfo> response) {
        Log.d(TAG, "resultCode = " + response.result_code);
        if (response.result_code == ResponseCode.RESULT_OK) {
            ResponseBean.GetRedPacketInfo data = response.data;
            RedPacketDialog dialog = RedPacketDialog.showDialog(mContext);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            // The match id comes from the adapter field, not from the response data.
            dialog.setMatchId(matchId);
            dialog.setPromulgatorName(data.promoter_name);
            dialog.setRedPacketDetail(data.desp);
            dialog.setRedPacketName(data.match_title);
            dialog.setHeadImage(data.promoter_avatar);
        } else {
            CommonUtil.showToast(response.result_msg, Toast.LENGTH_SHORT);
        }
    }
}
