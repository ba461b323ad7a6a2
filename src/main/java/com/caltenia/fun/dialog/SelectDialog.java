package com.caltenia.fun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caltenia.fun.R;

/**
 * 两个按钮的确认对话框（描述 + 取消 + 确定）。
 * 布局在构造时就设好，所以 getCancel/getConfirm/setDescription 在 show() 前后都能用。
 * 两个按钮的 id 是 R.id.tvCancel 和 R.id.tvConfirm，调用方可以把 Activity 自己设为监听器，
 * 在 onClick 里按 id 区分；没设监听器的按钮只关闭对话框。
 */
public class SelectDialog extends Dialog {

    private TextView tvDescription;
    private TextView tvCancel;
    private TextView tvConfirm;

    public SelectDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.dialog_select);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        tvCancel.setOnClickListener(dismissListener);
        tvConfirm.setOnClickListener(dismissListener);
    }

    /**
     * 只创建，不显示：调用方自己调 show()。
     */
    public static SelectDialog showDialog(Context context) {
        return new SelectDialog(context);
    }

    public void setDescription(int resId) {
        tvDescription.setText(resId);
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
    }

    public TextView getCancel() {
        return tvCancel;
    }

    public TextView getConfirm() {
        return tvConfirm;
    }
}
