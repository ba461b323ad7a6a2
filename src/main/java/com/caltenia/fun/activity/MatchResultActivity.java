/*
 * Shows the outcome of one match, chosen by the ARG_MATCH_ID extra, and lets the user open its red
 * packet or share the result. On each resume it sends a match-result request and a share-config
 * request, and each answer comes back through EventBus to the @Subscriber method with the same
 * tag. competitionResult polls until the result is ready, then fills the views, hides the loading
 * dialog and requests the red-packet details that the red-packet dialog reads later. A tap on a
 * share option downloads the configured image on a worker thread, scales it to a thumbnail, and
 * sends the share from the UI thread.
 */
package com.caltenia.fun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.MyMoneyActivity;
import com.caltenia.fun.adapter.MatchInfoAdapter;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.RedPacketDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.ShareRequest;
import com.caltenia.fun.share.IShareBtnClick;
import com.caltenia.fun.share.SendToWXActivity;
import com.caltenia.fun.share.ShareUtil;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.view.NonScrollListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MatchResultActivity extends BaseActivity implements IShareBtnClick {
    final private static String TAG = "MatchResultActivity";
    /**
     * Intent extra keys for callers: ARG_MATCH_NAME becomes the toolbar title and ARG_MATCH_ID
     * selects the match used by every request.
     */
    public final static String ARG_MATCH_NAME = "ARG_MATCH_NAME";
    public final static String ARG_MATCH_ID = "ARG_MATCH_ID";

    /**
     * EventBus tag for the match-result request; passing it routes the response to
     * competitionResult.
     */
    private final static String ARG_MATCH_RESULT = "ARG_MATCH_RESULT";
    private TextView tvContent;
    private TextView tvRedPacket;
    private NonScrollListView lvMatchInfo;
    private Dialog shareDialog;
    /**
     * These stay null until getWxMatchResultConfig receives result_code RESULT_OK, and
     * onShareBtnClick sends whatever they hold.
     */
    private String link, title, desp, img_url;

    private Long matchId;
    private TextView tvRmb;
    private LinearLayout llMyRedPacket;
    /**
     * Written by preOpenPacket and read by the red-packet click handler.
     */
    private ResponseBean.GetRedPacketInfo info;
    /**
     * Tag for the red-packet details request, which is sent only after a successful match result.
     */
    private final static String ARG_PRE_MATCH_RESULT = "ARG_PRE_MATCH_RESULT";
    /**
     * Tag for the share-config request; its response fills link, title, desp and img_url.
     */
    private static final String ARG_WX_SHARE = "ARG_WX_SHARE";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_result);

        initView();
        // Shown only here, not on later resumes, and hidden once competitionResult gets a
        // successful result.
        showLoadingDialog(R.string.loading_match_result);
    }

    @Override public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so tagged responses are handled only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        View view = findViewById(R.id.paddingView);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The padding view takes the status bar height before the first layout.
        params.height = CommonUtil.getStatusBarHeight();

        // A missing extra gives 0, which is then sent as the match id.
        matchId = getIntent().getLongExtra(ARG_MATCH_ID, 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView close = (TextView) toolbar.findViewById(R.id.tvClose);
        close.setTextColor(getResources().getColor(R.color.app_font_black_1));
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        String matchTitle = getIntent().getStringExtra(ARG_MATCH_NAME);
        TextView title = (TextView) toolbar.findViewById(R.id.tvTitle);
        title.setTextColor(getResources().getColor(R.color.app_font_black_1));
        title.setText(matchTitle);

        tvContent = (TextView) findViewById(R.id.tvContent);
        tvRedPacket = (TextView) findViewById(R.id.tvRedPacket);
        tvRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                RedPacketDialog dialog = RedPacketDialog.showDialog(MatchResultActivity.this);
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);

                dialog.setMatchId(matchId);
                // Reads the details stored by preOpenPacket. info is assigned only when that
                // response had result_code 0; until then the dialog opens without them.
                if (info != null) {
                    dialog.setPromulgatorName(info.promoter_name);
                    dialog.setRedPacketDetail(info.desp);
                    dialog.setRedPacketName(info.match_title);
                    dialog.setHeadImage(info.promoter_avatar);
                }
            }
        });

        TextView tvShare = (TextView) findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A new share dialog is built on each tap and kept in shareDialog so
                // onShareBtnClick can dismiss it. This activity is passed as the IShareBtnClick
                // callback.
                shareDialog = ShareUtil.initShareDialog(R.layout.share_layout, MatchResultActivity.this, MatchResultActivity.this);
                TextView tvTitle = (TextView) shareDialog.findViewById(R.id.tvTitle);
                tvTitle.setText(R.string.share_match_result);
                shareDialog.show();
            }
        });

        llMyRedPacket = (LinearLayout) findViewById(R.id.llMyRedPacket);
        llMyRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(MatchResultActivity.this, MyMoneyActivity.class);
                startActivity(intent);
            }
        });

        lvMatchInfo = (NonScrollListView) findViewById(R.id.lvMatchInfo);
        tvRmb = (TextView) findViewById(R.id.tvRmb);
    }

    @Override protected void onResume() {
        // Both requests run on every resume, so returning from MyMoneyActivity fetches the result
        // and the share config again. Their responses may arrive in either order.
        MatchRequest.competitionResult(matchId, ARG_MATCH_RESULT);
        ShareRequest.getWxMatchResultConfig(matchId, ARG_WX_SHARE);
        super.onResume();
    }

    @Subscriber(tag = ARG_MATCH_RESULT) private void competitionResult(BaseResponse<ResponseBean.CompetitionResult> response) {
        Log.d(TAG, "resultCode = " + response.result_code);
        if (response.result_code == ResponseCode.RESULT_OK) {
            hideLoadingDialog();
            fillData(response.data);
            // Because this request follows fillData, info is still null while only the match
            // result has arrived.
            MatchRequest.preOpenPacket(matchId, ARG_PRE_MATCH_RESULT);
        } else {
            // Result not ready yet: poll again after a second
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    MatchRequest.competitionResult(matchId, ARG_MATCH_RESULT);
                }
            }, 1000);
        }
    }


    @Subscriber(tag = ARG_PRE_MATCH_RESULT) private void preOpenPacket(BaseResponse<ResponseBean.GetRedPacketInfo> response) {
        Log.d(TAG, "resultCode = " + response.result_code);
        if (response.result_code == ResponseCode.RESULT_OK) {
            info = response.data;
        } else {
            // On failure info keeps any earlier value and the server's message is shown.
            CommonUtil.showToast(response.result_msg, Toast.LENGTH_SHORT);
        }
    }


    @Subscriber(tag = ARG_WX_SHARE) private void getWxMatchResultConfig(BaseResponse<ResponseBean.WxMatchResultConfig> response) {
        Log.d(TAG, "resultCode = " + response.result_code);
        // On failure the previous share values, or null, are kept.
        if (response.result_code == ResponseCode.RESULT_OK) {
            link = response.data.config.link;
            title = response.data.config.title;
            desp = response.data.config.desp;
            img_url = response.data.config.img_url;
        }
    }

    /**
     * Fills the views from one result. With has_prize true, the content shows value and both tvRmb
     * and the my-red-packet row appear. With it false, the content shows desp and both are hidden.
     * has_packet alone decides whether the red-packet button shows.
     */
    private void fillData(ResponseBean.CompetitionResult result) {
        if (result.has_prize) {
            tvContent.setText(result.value);
            tvRmb.setVisibility(View.VISIBLE);
            llMyRedPacket.setVisibility(View.VISIBLE);
        } else {
            tvContent.setText(result.desp);
            tvRmb.setVisibility(View.GONE);
            llMyRedPacket.setVisibility(View.GONE);
        }
        // A fresh adapter is set on each call, so a second successful result replaces the stat
        // list rather than adding to it.
        MatchInfoAdapter matchInfoAdapter = new MatchInfoAdapter(this);
        matchInfoAdapter.setData(result.stat_list);
        lvMatchInfo.setAdapter(matchInfoAdapter);

        if (result.has_packet) {
            tvRedPacket.setVisibility(View.VISIBLE);
        } else {
            tvRedPacket.setVisibility(View.GONE);
        }
    }

    @Override public void onShareBtnClick(final View v, Object... params) {
        // The download runs on a worker thread, since Android does not allow network access on the
        // main thread. The share call and the dialog are handled only inside runOnUiThread.
        new Thread() {
            private Bitmap scaledBitmap;

            @Override public void run() {
                try {
                    URL url = new URL(img_url);
                    //打开连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // Always produces a 150x150 bitmap, so a non-square source is stretched. The
                    // final true enables filtering. Data that is no image gives no thumbnail.
                    if (bitmap != null) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the download threw IOException or gave no image, scaledBitmap is still null
                // when this line runs.
                final byte[] bitmapByte = ShareUtil.bmpToByteArray(scaledBitmap, true);
                MatchResultActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // v is the tapped option in the share dialog. share_layout_1 passes 0 and
                        // share_layout_2 passes 1 to sendWxShareByType. Any other id does nothing
                        // and leaves the dialog open.
                        switch (v.getId()) {
                            case R.id.share_layout_1:
                                ShareUtil.sendWxShareByType(link, title, desp, bitmapByte, 0, MatchResultActivity.this, SendToWXActivity.WX_HD_SHARE);
                                shareDialog.dismiss();
                                break;

                            case R.id.share_layout_2:
                                ShareUtil.sendWxShareByType(link, title, desp, bitmapByte, 1, MatchResultActivity.this, SendToWXActivity.WX_HD_SHARE);
                                shareDialog.dismiss();
                                break;
                        }

                    }
                });
            }
        }.start();
    }
}
