package com.caltenia.fun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caltenia.fun.R;

/**
 * 发现新版本对话框：标题（Dialog.setTitle）、更新说明（setTipInfo）、更新按钮和取消按钮。
 * cancelHide 为 1 时是强制更新，不显示取消按钮，也不能用返回键关闭。
 */
public class VersionUpdateDialog extends Dialog {

    private static final int CANCEL_HIDE = 1;

    private TextView tvTitle;
    private TextView tvTipInfo;

    public VersionUpdateDialog(Context context, int tipResId, int positiveResId, int negativeResId,
                               final OnClickListener listener, int cancelHide) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.dialog_version_update);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTipInfo = (TextView) findViewById(R.id.tvTipInfo);
        tvTipInfo.setText(tipResId);

        final TextView tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvConfirm.setText(positiveResId);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.commitClick(tvTipInfo.getText().toString());
            }
        });

        TextView tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setText(negativeResId);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelClick();
            }
        });
        if (cancelHide == CANCEL_HIDE) {
            tvCancel.setVisibility(View.GONE);
            setCancelable(false);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setTipInfo(String tip) {
        tvTipInfo.setText(tip);
    }

    public interface OnClickListener {
        void cancelClick();

        void commitClick(String content);
    }
}
