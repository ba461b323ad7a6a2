package com.caltenia.fun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.RedPacketDetailActivity;
import com.caltenia.fun.util.CommonUtil;

/**
 * 拆红包对话框：发起人头像、名字、红包名称和说明。拆开按钮打开 RedPacketDetailActivity，
 * 由它去请求拆红包（ARG_IS_OPENED_PACKET = 未拆）。
 * 布局在构造时设好，所以 setter 在 show() 前后都能调用。
 */
public class RedPacketDialog extends Dialog {

    private Long matchId;
    private RoundedImageView ivHeadImage;
    private TextView tvPromulgatorName;
    private TextView tvRedPacketName;
    private TextView tvRedPacketDetail;

    public RedPacketDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.dialog_red_packet);
        ivHeadImage = (RoundedImageView) findViewById(R.id.ivHeadImage);
        tvPromulgatorName = (TextView) findViewById(R.id.tvPromulgatorName);
        tvRedPacketName = (TextView) findViewById(R.id.tvRedPacketName);
        tvRedPacketDetail = (TextView) findViewById(R.id.tvRedPacketDetail);
        findViewById(R.id.tvOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RedPacketDetailActivity.class);
                intent.putExtra(RedPacketDetailActivity.ARG_MATCH_ID, matchId);
                intent.putExtra(RedPacketDetailActivity.ARG_IS_OPENED_PACKET, RedPacketDetailActivity.ARG_NOT_OPENED_PACKET);
                getContext().startActivity(intent);
                dismiss();
            }
        });
    }

    /**
     * 只创建，调用方自己调 show()。
     */
    public static RedPacketDialog showDialog(Context context) {
        return new RedPacketDialog(context);
    }

    public void setMatchId(Long matchId) {
        this.matchId = matchId;
    }

    public void setHeadImage(String url) {
        CommonUtil.loadImage(ivHeadImage, url, "");
    }

    public void setPromulgatorName(String name) {
        tvPromulgatorName.setText(name);
    }

    public void setRedPacketName(String name) {
        tvRedPacketName.setText(name);
    }

    public void setRedPacketDetail(String detail) {
        tvRedPacketDetail.setText(detail);
    }
}
