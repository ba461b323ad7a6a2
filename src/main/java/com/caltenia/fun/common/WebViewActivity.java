package com.caltenia.fun.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltenia.fun.R;
import com.caltenia.fun.annotation.Extra;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ToolBarUtil;

/**
 * 网页：加载 ARG_URL，有 ARG_TITLE 时用它做标题
 */
public class WebViewActivity extends BaseActivity {

    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_TITLE = "ARG_TITLE";

    @Id
    private View paddingView;
    @Id
    private WebView wvContent;

    @Extra(name = ARG_URL)
    private String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ToolBarUtil.setToolBar(this);
        String title = getIntent().getStringExtra(ARG_TITLE);
        if (title != null) {
            ToolBarUtil.setTitle(this, title);
        }

        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        wvContent.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of a browser.
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.loadUrl(url);
    }
}
