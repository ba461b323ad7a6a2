package com.caltenia.fun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.caltenia.fun.R;

/**
 * 带一行提示文字的加载对话框。tvTipInfo 在 onCreate 里取得，所以 setTipInfo 要在 show() 之后调用。
 */
public class LoadingDialog extends Dialog {

    private TextView tvTipInfo;

    public LoadingDialog(Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tvTipInfo = (TextView) findViewById(R.id.tvTipInfo);
    }

    public void setTipInfo(String tip) {
        tvTipInfo.setText(tip);
    }
}
