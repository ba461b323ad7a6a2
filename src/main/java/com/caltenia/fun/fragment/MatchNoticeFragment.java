/*
 * Shows a match's notice page in a WebView above a short hot-comment list, as one page of a
 * CustomViewPager. The match detail arrives as a JSON string argument. initView parses it for the
 * match id and the ordered notice entries, requests hot comments, then sets up the WebView and
 * loads the notice page for that id. Hot-comment replies and refresh requests arrive as EventBus
 * posts, so they are handled only between onStart and onStop. Links the page follows either load
 * in place or open in WebViewActivity, and page script calls image through the "jump" bridge to
 * open a link or the image viewer.
 */
package com.caltenia.fun.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllCommentActivity;
import com.caltenia.fun.activity.PlusImageActivity;
import com.caltenia.fun.adapter.CommentAdapter;
import com.caltenia.fun.common.WebViewActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.CommentRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.ConfigUtil;
import com.caltenia.fun.view.CustomViewPager;
import com.caltenia.fun.view.NonScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MatchNoticeFragment extends Fragment {

    public static final String ARG_IS_DATA_RETURN = "ARG_IS_DATA_RETURN";
    private static final String ARG_MATCH_INFO = "ARG_MATCH_INFO";
    private static final String ARG_HOT_COMMENT = "ARG_HOT_COMMENT";

    /**
     * Match detail JSON taken from the arguments; initData needs it to be non-null and to contain
     * a summary and a notice list.
     */
    private String info;
    private WebView wv_content;
    private Long match_id;
    private NonScrollListView lvHotComment;
    private LinearLayout llNoComment;
    private CustomViewPager viewPager;
    /**
     * Contents of the type 1 notices in ascending order, handed to the image viewer; the numeric
     * position passed to image indexes into this list.
     */
    private ArrayList<String> notice_list;
    /**
     * Becomes true once the WebView reports full progress; getStatus reloads the page only while
     * this is still false.
     */
    private boolean is_data_return;
    /**
     * Notice page address built from match_id in init; isNoticePage compares link scheme and host
     * against it.
     */
    private String url;

    /**
     * Keeps the pager directly; when the no-argument constructor is used instead, onCreateView
     * falls back to casting its container.
     */
    public MatchNoticeFragment(CustomViewPager viewPager){
        this.viewPager = viewPager;
    }

    // The system recreates the fragment through this; onCreateView then takes its container as the pager.
    public MatchNoticeFragment(){
    }

    /**
     * The detail string goes into the arguments so it survives recreation, but the pager is kept
     * only in the field.
     */
    public static MatchNoticeFragment newInstance(String detail, CustomViewPager viewPager) {
        MatchNoticeFragment fragment = new MatchNoticeFragment(viewPager);
        Bundle args = new Bundle();
        args.putString(ARG_MATCH_INFO, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for the ARG_HOT_COMMENT and ARG_IS_DATA_RETURN posts; anything posted while
        // the fragment is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            info = getArguments().getString(ARG_MATCH_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_notice, container, false);
        // The cast holds only while this fragment is hosted as a page directly inside a
        // CustomViewPager.
        if (viewPager == null) {
            viewPager = (CustomViewPager) container;
        }
        // Registers this view as pager position 0; MatchRuleFragment registers its view as
        // position 2.
        viewPager.setObjectForPosition(view, 0);
        initView(view);
        return view;
    }

    private void initView(View view) {
        wv_content = (WebView)view.findViewById(R.id.wv_content);

        LinearLayout llAllComment = (LinearLayout)view.findViewById(R.id.llAllComment);
        llAllComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentComment = new Intent(getActivity(), AllCommentActivity.class);
                intentComment.putExtra("ARG_MATCH_ID", match_id);
                startActivity(intentComment);
            }
        });

        lvHotComment = (NonScrollListView)view.findViewById(R.id.lvHotComment);
        llNoComment = (LinearLayout)view.findViewById(R.id.llNoComment);

        // Reset on each new view, so a refresh event reloads this view's page until that page
        // itself reaches full progress.
        is_data_return = false;

        initData();
        init();
    }

    private void initData() {
        Gson gson = new Gson();
        ResponseBean.CompetitionDetail matchDetail = gson.fromJson(info, ResponseBean.CompetitionDetail.class);
        match_id = matchDetail.summary.match_id;
        notice_list = new ArrayList<>();
        ArrayList<ResponseBean.NoticeList> list = matchDetail.notice_list;
        // Sorting first makes notice_list follow ascending order: entries with order 3, 1, 2 come
        // out as 1, 2, 3, so position 0 is the order-1 entry.
        sortContentList(list);
        for (int i = 0; i < list.size(); i++) {
            // Only type 1 entries are kept; with promoter_type 1 the content is used as it is,
            // otherwise the content is itself JSON and only its url is kept.
            if (1 == list.get(i).type) {
                if (1 == matchDetail.summary.promoter_type) {
                    notice_list.add(list.get(i).content);
                } else {
                    ResponseBean.ActImage actImage = gson.fromJson(list.get(i).content, ResponseBean.ActImage.class);
                    notice_list.add(actImage.url);
                }
            }
        }
        Log.d("TAG","lz notice_list = " + notice_list);
        // The reply comes back as an EventBus post tagged ARG_HOT_COMMENT and is handled in
        // getHotList.
        CommentRequest.get_hot_list(match_id, ARG_HOT_COMMENT);
    }

    private void sortContentList(ArrayList<ResponseBean.NoticeList> datas) {
        Collections.sort(datas, new Comparator<ResponseBean.NoticeList>() {
            @Override
            public int compare(ResponseBean.NoticeList lhs, ResponseBean.NoticeList rhs) {
                // Ascending by order; Collections.sort is stable, so entries with equal order keep
                // the sequence in which they arrived.
                return lhs.order > rhs.order ? 1 : (lhs.order == rhs.order ? 0: -1);
            }
        });
    }

    @Subscriber(tag = ARG_HOT_COMMENT)
    private void getHotList(BaseResponse<ResponseBean.HotCommentList> result) {
        if(result.result_code == ResponseCode.RESULT_OK) {
            // An absent or empty list shows the no-comment block instead of the list; a result
            // code other than RESULT_OK leaves both views as inflated.
            if (null == result.data.comment_list || result.data.comment_list.isEmpty() || 0 == result.data.comment_list.size()) {
                llNoComment.setVisibility(View.VISIBLE);
                lvHotComment.setVisibility(View.GONE);
            } else {
                llNoComment.setVisibility(View.GONE);
                lvHotComment.setVisibility(View.VISIBLE);
                CommentAdapter adapter = new CommentAdapter(getContext(), CommentAdapter.ARG_HOT_COMMENT, match_id, 3);
                adapter.setData(result.data.comment_list);
                lvHotComment.setAdapter(adapter);
            }
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void init() {
        WebSettings webSettings = wv_content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        // Maps known screen densities to a default zoom: 240, 320 and 213 use FAR, 120 uses CLOSE,
        // and 160 or any other value, for example 480, uses MEDIUM.
        if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 320){
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 213) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        // Mixed content mode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        wv_content.setHorizontalScrollBarEnabled(false);
        wv_content.setVerticalScrollBarEnabled(false);
        wv_content.canGoBack();
        wv_content.canGoForward();
        Log.d("TAG","lz notice match_id = " + match_id);
        // Debug builds use the debug host and other builds the production host; in both, match_id
        // is the only query parameter.
        if(ConfigUtil.isDebug()) {
            url = "https://debug.quizfun.example/front/match/notice_list?match_id=" + match_id;
        } else {
            url = "https://www.quizfun.example/front/match/notice_list?match_id=" + match_id;
        }
        // Both shouldOverrideUrlLoading overloads return true, so the WebView never follows a link
        // by itself; the newer one gets a request and the deprecated one a string, and both pass
        // it to handleNavigation.
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("TAG", "lz notice shouldOverrideUrlLoading WebResourceRequest = " + request.toString());
                handleNavigation(view, request.getUrl().toString());
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                Log.d("TAG", "lz notice shouldOverrideUrlLoading url = " + target);
                handleNavigation(view, target);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String strUrl, Bitmap favicon) {
                Log.d("TAG", "lz notice onPageStarted strUrl = " + strUrl + " favicon = " + favicon);
                super.onPageStarted(view, strUrl, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String strUrl) {
                // Runs after every finished load, in-place notice loads included: it starts the
                // first audio element and then calls the page's startPlay, both of which the page
                // itself must provide.
                String js = "javascript: var v=document.getElementsByTagName('audio')[0]; v.play(); javascript:startPlay(); ";
                Log.d("TAG", "lz notice onPageFinished strUrl = " + strUrl);
                view.loadUrl(js);
                super.onPageFinished(view, strUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d("TAG", "lz notice onLoadResource url = " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Log.d("TAG", "lz notice onPageFinished errorCode = " + errorCode + " description = " + description + " v = " + failingUrl);
                // Only shows a toast; is_data_return stays false, so a later refresh event reloads
                // the page.
                CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("TAG", "lz notice onReceivedSslError error = " + error);
                // Default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }
        });

        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only full progress counts, so a load that stops short of 100 leaves the flag
                // false.
                if (progress == 100) {
                    is_data_return = true;
                }
            }
        });
        // Exposes this fragment's @JavascriptInterface methods, here only image, to page script as
        // the object named jump.
        wv_content.addJavascriptInterface(this, "jump");
        wv_content.loadUrl(url);
    }

    private void handleNavigation(WebView view, String target) {
        // Links on the notice site load in this WebView, and other strings that CommonUtil.isUrl
        // accepts open in WebViewActivity; anything else is dropped, because the caller has
        // already cancelled the WebView's own navigation.
        if (isNoticePage(target)) {
            view.loadUrl(target);
        } else if (CommonUtil.isUrl(target)) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("ARG_URL", target);
            startActivity(intent);
        }
    }

    private boolean isNoticePage(String target) {
        if (null == url || null == target) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri uri = Uri.parse(target);
        // Compares only scheme and host, case-insensitively, and ignores path and query: against
        // an https notice url, https on the same host in upper case matches, while http on the
        // same host does not.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    @JavascriptInterface
    public void image(String order) {
        Log.d("TAG","lz order = " + order);

        if (CommonUtil.isUrl(order)) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("ARG_URL", order);
            startActivity(intent);
        } else {
            Intent imageIntent = new Intent(getActivity(), PlusImageActivity.class);
            imageIntent.putStringArrayListExtra("img_list", notice_list);
            imageIntent.putExtra("position", Integer.valueOf(order));
            imageIntent.putExtra("ARG_DELETE_ICON", 1);
            startActivity(imageIntent);
        }
    }

    @Subscriber(tag = ARG_IS_DATA_RETURN)
    private void getStatus(boolean is_refresh) {
        Log.d("TAG","lz is_refresh = "+ is_refresh + " is_data_return = " + is_data_return);
        if (!is_data_return && is_refresh) {
            if (null != url) {
                Log.d("TAG", "lz refresh");
                wv_content.loadUrl(url);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its parent before destroy; if it has no parent, it is
        // neither destroyed nor set to null here.
        if (wv_content != null && wv_content.getParent() != null) {
            ((ViewGroup) wv_content.getParent()).removeView(wv_content);
            wv_content.destroy();
            wv_content = null;
        }
        super.onDestroy();
    }

}
