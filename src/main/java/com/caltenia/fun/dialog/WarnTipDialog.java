package com.caltenia.fun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caltenia.fun.R;

/**
 * 单按钮的提示对话框：标题 + 描述 + “知道了”。标题用 Dialog.setTitle 设置，写到布局里的标题上。
 */
public class WarnTipDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvDescription;

    public WarnTipDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.dialog_warn_tip);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 只创建，调用方设好标题、描述后自己调 show()。
     */
    public static WarnTipDialog showDialog(Context context) {
        return new WarnTipDialog(context);
    }

    /**
     * 创建并立即显示。
     */
    public static WarnTipDialog showDialog(Context context, String description) {
        WarnTipDialog dialog = new WarnTipDialog(context);
        dialog.setDescription(description);
        dialog.show();
        return dialog;
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setDescription(int resId) {
        tvDescription.setText(resId);
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
    }
}
