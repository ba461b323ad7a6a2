/*
 * Shows the signed-in user's own page: a header with name, avatar, sex, age and sign-in state,
 * counts for matches and unopened red packets, and rows that each open another screen. Each
 * onResume sends a page-info request, and its reply comes back through EventBus under
 * ARG_USER_PAGE_INFO, so the fragment has to be registered between onStart and onStop to receive
 * it. That reply also stores the help URL and the sign-in values that later clicks pass on. The
 * share row opens a dialog whose buttons ask for a WeChat share config. The config reply, also
 * delivered by tag, downloads a thumbnail on a worker thread and then sends the share on the UI
 * thread.
 */
package com.caltenia.fun.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.Account;
import com.caltenia.fun.account.User;
import com.caltenia.fun.activity.myfragment.MyApplyActivity;
import com.caltenia.fun.activity.myfragment.MyMoneyActivity;
import com.caltenia.fun.activity.myfragment.MyRedPacketActivity;
import com.caltenia.fun.activity.myfragment.MyReleaseCompetitionActivity;
import com.caltenia.fun.activity.myfragment.MyTBeansActivity;
import com.caltenia.fun.activity.myfragment.MyTitleActivity;
import com.caltenia.fun.activity.myfragment.PersonalHomePageActivity;
import com.caltenia.fun.activity.myfragment.SettingActivity;
import com.caltenia.fun.activity.myfragment.SignInActivity;
import com.caltenia.fun.activity.myfragment.SystemRankingActivity;
import com.caltenia.fun.activity.myfragment.UserProfileActivity;
import com.caltenia.fun.annotation.AnnotationUtil;
import com.caltenia.fun.annotation.Id;
import com.caltenia.fun.common.WebViewActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.network.ShareRequest;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.share.IShareBtnClick;
import com.caltenia.fun.share.SendToWXActivity;
import com.caltenia.fun.share.ShareUtil;
import com.caltenia.fun.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyFragment extends Fragment implements View.OnClickListener ,IShareBtnClick {
    private static final String ARG_USER_PAGE_INFO = "ARG_USER_PAGE_INFO";
    private static final String ARG_WX_RECOMMEND_CONFIG = "ARG_WX_RECOMMEND_CONFIG";
    private static final String TAG = "MyFragment";

    @Id
    private ImageView ivMyInfo;
    @Id
    private RoundedImageView ivUserPhoto;
    @Id
    private LinearLayout llMyApply;
    @Id
    private LinearLayout llMyWallet;
    @Id
    private LinearLayout llMyRanking;
    @Id
    private LinearLayout llMyRank;
    @Id
    private LinearLayout llMyRedPacket;
    @Id
    private LinearLayout llMyRelease;
    @Id
    private LinearLayout llMyFriendster;
    @Id
    private LinearLayout llMyEnshrine;
    @Id
    private LinearLayout llMyHelp;
    @Id
    private LinearLayout llSetting;
    @Id
    private TextView tvName;
    @Id
    private TextView tvRanking;
    @Id
    private TextView tvMyHomePager;
    @Id
    private View paddingView;
    @Id
    private LinearLayout llMyShare;
    @Id
    private TextView tvApplyNotStartedNum;
    @Id
    private TextView tvApplyIsEnd;
    @Id
    private TextView tvAge;
    @Id
    private TextView tvRedPacketUnopened;
    @Id
    private LinearLayout llSignIn;
    @Id
    private TextView tvSignState;
    @Id
    private LinearLayout llMyIntegral;
    @Id
    private TextView tvPersonMan;
    @Id
    private TextView tvPersonWoman;
    @Id
    private TextView tvRank;


    /**
     * Built when the share row is clicked and dismissed on the UI thread once the WeChat share has
     * been sent.
     */
    private Dialog shareDialog;

    public static MyFragment getInstance() {
        return new MyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the subscriber methods receive replies only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnnotationUtil.initAnnotation(this);
        // The spacer view takes the status bar's height, so the header starts below the status
        // bar. The layout params object is changed in place.
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        params.height = CommonUtil.getStatusBarHeight();

        setClickListener();


    }

    @Override
    public void onResume() {
        // Asked again on every resume, so the counts and header reflect changes made on the
        // screens this page opens.
        UserRequest.get_mine_page_info(ARG_USER_PAGE_INFO);
        super.onResume();
    }
    @Subscriber(tag = ARG_USER_PAGE_INFO)
    private void get_mine_page_info(BaseResponse<ResponseBean.MyFragmentInfo> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // On any other code the server message is shown as a toast and every view keeps its
        // previous content.
        if (result.result_code.intValue() == ResponseCode.RESULT_OK) {
            tvApplyNotStartedNum.setText(String.valueOf(result.data.not_started_match_num));
            tvApplyIsEnd.setText(String.valueOf(result.data.finished_match_num));

            // The unopened badge is hidden only when the count is exactly zero, and shown for any
            // other value.
            if (result.data.unopened_packet_num == 0) {
                tvRedPacketUnopened.setVisibility(View.GONE);
            } else {
                tvRedPacketUnopened.setVisibility(View.VISIBLE);
            }

            //更新用户信息
            Account account = MyApplication.getInstance().getAccount();
            // The reply's user is merged into the shared account first and then read back, so the
            // header shows the account's current user, not the raw reply object.
            account.updateUser(result.data.user);

            User mUser = MyApplication.getInstance().getAccount().getCurrentUser();

            tvName.setText(mUser.getName());
            CommonUtil.loadImage(ivUserPhoto,mUser.getAvatar(),"");

            // A sex value of 1 shows the man tag. Every other value, 0 included, shows the woman
            // tag.
            if (1 == mUser.getSex()) {
                tvPersonMan.setVisibility(View.VISIBLE);
                tvPersonWoman.setVisibility(View.GONE);
            }else {
                tvPersonMan.setVisibility(View.GONE);
                tvPersonWoman.setVisibility(View.VISIBLE);
            }

           // Kept for the help row; it stays null until the first successful reply.
           helpUrl = result.data.help_url;

            //生日-->年龄
            if (!mUser.getBirth().isEmpty()) {
                Time time = new Time("GMT+8");
                time.setToNow();
                int year = time.year;

                int age = year - Integer.valueOf(mUser.getBirth().substring(0, 4));
                tvAge.setText(String.valueOf(age) + getResources().getString(R.string.age));
            }

            // Stored as 1 or 0 because SignInActivity receives it as an int extra, together with
            // sign_point.
            if (result.data.is_signed) {
                is_signed = 1;
                tvSignState.setText(getResources().getString(R.string.signed));
            } else {
                is_signed = 0;
                tvSignState.setText(getResources().getString(R.string.not_sign));
            }
            sign_point = result.data.sign_point;

        } else {
            CommonUtil.showToast(result.result_msg, Toast.LENGTH_SHORT);
        }
    }

    private void setClickListener() {
        ivMyInfo.setOnClickListener(this);
        llMyApply.setOnClickListener(this);
        llMyWallet.setOnClickListener(this);
        llMyRanking.setOnClickListener(this);
        llMyRank.setOnClickListener(this);
        llMyRedPacket.setOnClickListener(this);
        llMyRelease.setOnClickListener(this);
        llMyFriendster.setOnClickListener(this);
        llMyEnshrine.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        llMyShare.setOnClickListener(this);
        llMyHelp.setOnClickListener(this);
        tvMyHomePager.setOnClickListener(this);
        llSignIn.setOnClickListener(this);
        llMyIntegral.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Most rows only start an activity, and a few pass
        // extras taken from the account or from the last page-info reply.
        switch (view.getId()) {
            case R.id.llMyRedPacket:
                //我的红包
                Intent intentRedPacket = new Intent(getActivity(), MyRedPacketActivity.class);
                startActivity(intentRedPacket);
                break;
            case R.id.ivMyInfo:
                Intent intentMyInfo = new Intent(getActivity(), UserProfileActivity.class);
                startActivity(intentMyInfo);
                break;
            case R.id.tvMyHomePager:
                //个人主页
                User mUser = MyApplication.getInstance().getAccount().getCurrentUser();
                Intent intentHomePage = new Intent(getActivity(), PersonalHomePageActivity.class);
                // The user id is read from the account at click time, so it follows the latest
                // updateUser call.
                intentHomePage.putExtra("ARG_USER_ID", mUser.getUid());
                startActivity(intentHomePage);
                break;
            case R.id.llMyApply:
                //我的申请
                Intent intentMyApply = new Intent(getActivity(), MyApplyActivity.class);
                startActivity(intentMyApply);
                break;
            case R.id.llSignIn:
                Intent signIn = new Intent(getActivity(), SignInActivity.class);
                // Both values come from the last page-info reply; before any reply they are still
                // 0.
                signIn.putExtra("ARG_IS_SIGNED", is_signed);
                signIn.putExtra("ARG_SIGN_POINT",sign_point);
                startActivity(signIn);
                break;
            case R.id.llMyWallet:
                //我的钱包
                Intent intentMyMoney = new Intent(getActivity(), MyMoneyActivity.class);
                startActivity(intentMyMoney);
                break;
            case R.id.llMyIntegral:
               startActivity(new Intent(getActivity(), MyTBeansActivity.class));
                break;
            case R.id.llMyRelease:
                //我的发布
                Intent intentMyRelease = new Intent(getActivity(), MyReleaseCompetitionActivity.class);
                startActivity(intentMyRelease);
                break;
            case R.id.llMyShare:
                //分享
                shareDialog = ShareUtil.initShareDialog(R.layout.share_layout, getActivity(), MyFragment.getInstance());
                ((TextView) shareDialog.findViewById(R.id.tvTitle)).setText(R.string.share_to);
                shareDialog.show();
                break;
            case R.id.llMyRanking:
                //系统排名
                Intent intentMyRanking = new Intent(getActivity(), SystemRankingActivity.class);
                startActivity(intentMyRanking);
                break;
            case R.id.llMyRank:
                //我的称号
                Intent intentTitle = new Intent(getActivity(), MyTitleActivity.class);
                startActivity(intentTitle);
                break;
            case R.id.llMyHelp:
                //帮助与反馈
                Intent intentHelp = new Intent(getActivity(), WebViewActivity.class);
                // helpUrl is null if the row is tapped before the first successful page-info
                // reply.
                intentHelp.putExtra("ARG_URL",helpUrl);
                intentHelp.putExtra("ARG_TITLE",getResources().getString(R.string.my_help));
                startActivity(intentHelp);
                break;
            case R.id.llSetting:
                //系统设置
                Intent intentSetting = new Intent(getActivity(), SettingActivity.class);
                startActivity(intentSetting);
                break;
            default:
                break;
        }
    }

    /**
     * These fields are written only by get_mine_page_info and read only by onClick.
     */
    private String helpUrl;

    private int is_signed;
    private int sign_point;

    @Subscriber(tag = ARG_WX_RECOMMEND_CONFIG)
    private void getWxRecommendConfig(ShareRequest.WxShare result) {
        Log.d(TAG, "resultCode = " + result.wxMatchResultConfig.result_code);
        // A non-OK config reply is only logged: no toast is shown and the share dialog stays open.
        if (result.wxMatchResultConfig.result_code.intValue() == ResponseCode.RESULT_OK) {
            // 获取微信分享配置
            final String link = result.wxMatchResultConfig.data.config.link;
            final String shareTitle = result.wxMatchResultConfig.data.config.title;
            final String img_url = result.wxMatchResultConfig.data.config.img_url;
            final String desp = result.wxMatchResultConfig.data.config.desp;
            // Taken now, while attached: the fragment may be detached before the download ends.
            final Activity activity = getActivity();
            // The image download runs on its own thread, because Android forbids network access on
            // the main thread.
            Thread t = new Thread() {
                private Bitmap scaledBitmap;

                @Override
                public void run() {
                    try {
                        // Get bitmap
                        URL imgUrl = new URL(img_url);
                        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // Scale bitmap to thumbnail (none when the data is no image)
                        if (bitmap != null) {
                            // Scaled to a fixed 150 by 150 thumbnail with filtering on, whatever
                            // the source image's aspect ratio.
                            scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Convert to require Wechat Bitmap array format
                    final byte[] bitmapByte = ShareUtil.bmpToByteArray(scaledBitmap, true);
                    // The share call and the dismissal of the dialog go back to the UI thread, unless
                    // the fragment was detached meanwhile and the dialog went with its screen.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This runs later on the UI thread, so the fragment is checked again;
                            // after detaching, the share is not sent and the dialog is not
                            // touched.
                            if (!isAdded()) return;
                            Log.d(TAG, "bitmapByte = " + Arrays.toString(bitmapByte) + " link = " + link + " shareTitle = " + shareTitle + " img_url = " + img_url + " desp = " + desp);
                            // The reply's flag is passed through unchanged, together with the
                            // link, title, description and thumbnail bytes.
                            ShareUtil.sendWxShareByType(link, shareTitle, desp, bitmapByte, result.flag, getActivity(), SendToWXActivity.WX_HD_SHARE);
                            shareDialog.dismiss();
                        }
                    });
                }
            };
            t.start();
        }
    }
    @Override
    public void onShareBtnClick(View v, Object... obj) {
        // share_layout_1 requests the config with 0 and share_layout_2 with 1. The reply goes to
        // getWxRecommendConfig, and any other id is ignored.
        switch (v.getId()) {
            case R.id.share_layout_1:
                ShareRequest.getWxRecommendConfig(0, ARG_WX_RECOMMEND_CONFIG);
                break;
            case R.id.share_layout_2:
                ShareRequest.getWxRecommendConfig(1, ARG_WX_RECOMMEND_CONFIG);
                break;
        }


    }
}
