/*
 * Shows a list of match comments as rows and lets the user like one. setData must run before the
 * list asks for a count, because getCount reads the stored list. setData also fills two maps keyed
 * by comment id, holding the liked flag and the like count. A tap on a row's like area sends a
 * like request with the match id and the tag ARG_DO_LIKE. The constructor registered the adapter
 * with EventBus, so the reply arrives in like(), which updates the maps for the id saved at tap
 * time and redraws the list.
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
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.CommentRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommentAdapter extends BaseAdapter {
    private static final String TAG = CommentAdapter.class.getSimpleName();
    /**
     * Values for flag, which picks how getView draws the like area: hot shows the item's own count
     * and disables taps, and all draws the count and icon from the maps.
     */
    public static final int ARG_HOT_COMMENT = 0;
    public static final int ARG_ALL_COMMENT = 1;
    public static final int ARG_CONVERSATION_COMMENT = 2;
    public static final int ARG_IS_DELETE = 3;

    private Context context;
    private ArrayList<ResponseBean.AllCommentInfo> infoList;
    private int flag;

    /**
     * Id of the comment whose like request was sent last; like() applies the reply to this id.
     */
    private Long commentId;
    /**
     * Both maps must hold an entry for every comment shown under the flags that read them, since
     * getView and the tap handler unbox the looked-up values and a missing key would throw.
     */
    private Map<Long, Boolean> isLiked = new HashMap<>();
    private Map<Long, Integer> likeCount = new HashMap<>();
    private int isDelete;

    /**
     * Registers with EventBus before anything else so that replies tagged ARG_DO_LIKE reach
     * like().
     */
    public CommentAdapter(Context context, int flag, Long matchId, int isDelete) {
        EventBus.getDefault().register(this);
        this.context = context;
        this.flag = flag;
        this.matchId = matchId;
        this.isDelete = isDelete;
    }

    /**
     * Any non-zero is_liked counts as liked, so is_liked 0 stores false and 1 stores true; a
     * repeated id overwrites the earlier entry.
     */
    private void init(ArrayList<ResponseBean.AllCommentInfo> infoList) {
        for (ResponseBean.AllCommentInfo info : infoList) {
            if (0 == info.is_liked) {
                isLiked.put(info.id, false);
            } else {
                isLiked.put(info.id, true);
            }
            likeCount.put(info.id, info.like_count);
        }
    }

    /**
     * The like maps are filled here for ARG_ALL_COMMENT, whose rendering reads them, and for
     * ARG_CONVERSATION_COMMENT, whose like area reads them when tapped.
     */
    public void setData(ArrayList<ResponseBean.AllCommentInfo> infoList) {
        this.infoList = infoList;
        if (ARG_ALL_COMMENT == flag || ARG_CONVERSATION_COMMENT == flag) {
            init(infoList);
        }
    }

    /**
     * Appends to the list given to setData, so setData must have run first; unlike setData, it
     * fills the maps whatever the flag.
     */
    public void addData(ArrayList<ResponseBean.AllCommentInfo> infoList) {
        this.infoList.addAll(infoList);
        init(infoList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int i) {
        return infoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row inflates the layout and caches its child views in a ViewHolder on the tag; a
        // recycled row takes the holder back and is rebound below.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_comment, viewGroup, false);
            holder.ivUserPhoto = (RoundedImageView) view.findViewById(R.id.ivUserPhoto);
            holder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvCommentContent = (TextView) view.findViewById(R.id.tvCommentContent);
            holder.tvLikeNum = (TextView) view.findViewById(R.id.tvLikeNum);
            holder.llLike = (LinearLayout) view.findViewById(R.id.llLike);
            holder.ivLike = (ImageView) view.findViewById(R.id.ivLike);
            holder.llCommentItem = (LinearLayout) view.findViewById(R.id.llCommentItem);
            holder.llToName = (LinearLayout) view.findViewById(R.id.llToName);
            holder.tvToName = (TextView) view.findViewById(R.id.tvToName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ResponseBean.AllCommentInfo info = infoList.get(i);

        CommonUtil.loadImage(holder.ivUserPhoto, info.avatar, "");
        holder.tvUserName.setText(info.name);
        holder.tvTime.setText(info.publish_time);
        holder.tvCommentContent.setText(info.content);

        switch (flag) {
            case ARG_HOT_COMMENT:
                // The disabled like area does not pass taps to the listener below, so the hot list
                // never reads the unfilled maps.
                holder.llLike.setEnabled(false);
                holder.tvLikeNum.setText(String.valueOf(info.like_count));
                break;

            case ARG_ALL_COMMENT:
                // An empty to_name hides the reply target line.
                if (info.to_name.isEmpty()) {
                    holder.llToName.setVisibility(View.GONE);
                } else {
                    holder.llToName.setVisibility(View.VISIBLE);
                    holder.tvToName.setText(info.to_name);
                }

                // A count of zero hides the number instead of showing 0.
                if (0 != likeCount.get(info.id)) {
                    holder.tvLikeNum.setVisibility(View.VISIBLE);
                    holder.tvLikeNum.setText(String.valueOf(likeCount.get(info.id)));
                } else {
                    holder.tvLikeNum.setVisibility(View.GONE);
                }

                if (isLiked.get(info.id)) {
                    holder.ivLike.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_like_light));
                } else {
                    holder.ivLike.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_like));
                }

                // Only when isDelete is 2 are deleted comments greyed and others set white.
                if (2 == isDelete) {
                    if (1 == info.is_deleted) {
                        holder.llCommentItem.setBackgroundColor(context.getResources().getColor(R.color.color_f8f8f8));
                    } else {
                        holder.llCommentItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                }
                break;
        }

        holder.llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An already liked comment ignores taps, so there is no unlike, and the user's own
                // comment gets a toast and no request.
                if (!isLiked.get(info.id)) {
                    Long uid = MyApplication.getInstance().getAccount().getUserId();
                    if (uid.equals(info.from_uid)) {
                        CommonUtil.showToast(R.string.can_not_like_yourself, Toast.LENGTH_SHORT);
                    } else {
                        // Saved before sending so that like() knows which comment the reply
                        // belongs to.
                        commentId = info.id;
                        CommentRequest.like(matchId, info.id, ARG_DO_LIKE);
                    }
                }
            }
        });

        return view;
    }

    class ViewHolder {
        RoundedImageView ivUserPhoto;
        TextView tvUserName;
        TextView tvTime;
        TextView tvCommentContent;
        TextView tvLikeNum;
        LinearLayout llLike;
        ImageView ivLike;
        LinearLayout llCommentItem;
        LinearLayout llToName;
        TextView tvToName;
    }

    private Long  matchId;
    private static final String ARG_DO_LIKE = "ARG_DO_LIKE";

    /**
     * On RESULT_OK it marks the saved comment liked and takes the server's count rather than
     * adding one locally, so a reply with like_count 5 shows 5. Other result codes change nothing.
     */
    @Subscriber(tag = ARG_DO_LIKE)
    private void like(BaseResponse<ResponseBean.Like> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        if (ResponseCode.RESULT_OK == result.result_code) {
            isLiked.put(commentId, true);
            likeCount.put(commentId, result.data.like_count);
            notifyDataSetChanged();
        }
    }
}
