/*
 * Hosts a tabbed ViewPager home screen for a logged-in account and runs two timed prompts: an
 * app-update dialog and a notification-permission dialog. onCreate logs out an account that is not
 * logged in; otherwise it builds the tabs and sends one message to noticeHandler. onResume
 * enqueues a version check whose callback passes its result to mHandler. Both handlers read a
 * millisecond timestamp from shared preferences, saved when the user answers the dialog, and use
 * it to decide whether enough time has passed to prompt again. While the activity is started,
 * EventBus delivers match pushes, which trigger an award-record request and then a result dialog.
 */
package com.caltenia.fun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.caltenia.fun.account.Account;
import com.caltenia.fun.account.AccountManager;
import com.caltenia.fun.activity.AllMatchActivity;
import com.caltenia.fun.activity.MatchTypeActivity;
import com.caltenia.fun.adapter.MainAdapter;
import com.caltenia.fun.common.BaseActivity;
import com.caltenia.fun.dialog.AnyTimeMatchResultDialog;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.dialog.VersionUpdateDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.RequestBuilder;
import com.caltenia.fun.network.RequestCallBack;
import com.caltenia.fun.network.RequestInterface;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.ResponseCode;
import com.caltenia.fun.util.CommonUtil;
import com.caltenia.fun.util.NotificationsUtils;
import com.caltenia.fun.util.SharedPreferenceUtil;
import com.caltenia.fun.version_manage.VersionManageActivity;
import com.caltenia.fun.view.MyViewPager;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    public static final String ANY_TIME_MATCH_PUSH_DIALOG = "ANY_TIME_MATCH_PUSH_DIALOG";
    private static final String ARG_ANY_TIME_MATCH_PUSH_PERSONAL_AWARD_INFO = "ARG_ANY_TIME_MATCH_PUSH_PERSONAL_AWARD_INFO";
    public static final String ARG_IS_LISTEN_TOUCH_EVENT = "ARG_IS_LISTEN_TOUCH_EVENT";

    private MyViewPager vpContent;
    private ImageView[] ivIcons = new ImageView[4];

    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop means the @Subscriber methods below receive
        // posts only between onStart and onStop.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init() runs only in the logged-in branch, so for a logged-out account vpContent and
        // ivIcons are never assigned.
        Account mAccount = MyApplication.getInstance().getAccount();
        if (!mAccount.isLoggedIn()) {
            Log.d(TAG, "logout because not login");
            AccountManager.logout(mAccount, null);
        } else {
            // The background login check is skipped without a network, but the screen is still
            // built.
            if (CommonUtil.isNetworkAvailable()) {
                AccountManager.checkLoginAsync();
            }

            init();

            boolean notice = NotificationsUtils.isNotificationEnabled(this);
            // Only ARG_NOTICE_NEED_OPEN leads to a prompt.
            if (notice == false) {
                noticeHandler.sendEmptyMessage(ARG_NOTICE_NEED_OPEN);
            } else {
                noticeHandler.sendEmptyMessage(ARG_NOTICE_NOT_NEED_OPEN);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        // Runs on every resume, so coming back from Settings or the update screen checks again;
        // the saved cancel time keeps the dialog from reappearing each time.
        checkVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    /**
     * Message codes for mHandler; mNewVersionInfo is assigned just before VERSION_UPDATE is sent
     * and is read by showDialogUpdateVersion.
     */
    private static final int NO_VERSION_UPDATE = 101;
    private static final int VERSION_UPDATE = 102;
    private BaseResponse<ResponseBean.CheckUpdate> mNewVersionInfo;
    private long mStartTime;
    /**
     * Preference key whose value is the epoch-millisecond time of the last update-dialog cancel,
     * stored as a decimal string.
     */
    public static final String VERSION_UPDATE_TIME = "version_update_time";
    private VersionUpdateDialog mVersionUpdateDialog;
    public boolean isUpdateTime = false;

    /**
     * 版本检测
     */
    private void checkVersion() {

        // The callback stores the response and signals mHandler rather than showing a dialog
        // itself; a non-OK result code only shows the server's message as a toast.
        RequestCallBack<BaseResponse<ResponseBean.CheckUpdate>>
                cb = new RequestCallBack<BaseResponse<ResponseBean.CheckUpdate>>() {
            @Override
            public void onSuccess(Call<BaseResponse<ResponseBean.CheckUpdate>> call, Response<BaseResponse<ResponseBean.CheckUpdate>> response) {
                Log.i(TAG, "resultCode = " + response.body().result_code);
                if (response.body().result_code == ResponseCode.RESULT_OK) {
                    if (response.body().data.has_new_version) {
                        mNewVersionInfo = response.body();
                        mHandler.sendEmptyMessage(VERSION_UPDATE);
                    } else {
                        mHandler.sendEmptyMessage(NO_VERSION_UPDATE);
                    }
                } else {
                    CommonUtil.showToast(response.body().result_msg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(Call<BaseResponse<ResponseBean.CheckUpdate>> call, Throwable t) {
                Toast.makeText(MainActivity.this, "网络错误，检测升级失败", Toast.LENGTH_SHORT).show();
                Log.e("version", "RetrofitError: ");
            }
        };
        // Builds the version service, sends the body produced by buildBody(null), and enqueues the
        // call asynchronously, so the result arrives later through cb.
        RequestInterface.VersionInterface versionInterface = RequestBuilder.getInstance()
                .build(RequestInterface.VersionInterface.class);

        Call<BaseResponse<ResponseBean.CheckUpdate>> call = versionInterface.check_update(RequestBuilder.getInstance()
                .buildBody(null));
        call.enqueue(cb);
    }

    /**
     * Built with Handler's no-argument constructor while the activity is constructed, so messages
     * are handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (NO_VERSION_UPDATE == msg.what) {
                Log.d(TAG, "已经是最新的版本");
            } else if (VERSION_UPDATE == msg.what) {
                String updateTime = SharedPreferenceUtil.readConfig(MainActivity.this, VERSION_UPDATE_TIME, "");
                Long time;
                // An empty preference means no cancel was ever saved; time is then 0 only for the
                // log line, because the empty string by itself triggers the dialog below.
                if (updateTime.isEmpty()) {
                    time = 0L;
                } else {
                    time = Long.valueOf(updateTime);
                }
                Log.d(TAG, "time = " + time + "updateTime = " + updateTime + " System = " + (System.currentTimeMillis() - time) / 1000 + " prompt_period_seconds = " + mNewVersionInfo.data.prompt_period_seconds);

                // Prompts again once the seconds since the last cancel exceed
                // prompt_period_seconds. For example, a cancel 3600 s ago with a period of 86400
                // gives no prompt. isUpdateTime is worked out afresh on every check.
                isUpdateTime = false;
                if (!TextUtils.isEmpty(updateTime) && (System.currentTimeMillis() - time) / 1000 > mNewVersionInfo.data.prompt_period_seconds) {
                    isUpdateTime = true;
                }
                Log.d(TAG, "isUpdateTime = " + isUpdateTime);

                // Prompts on the first detection (no saved time) or once the period since the last
                // cancel has run out.
                if (TextUtils.isEmpty(updateTime) || isUpdateTime == true) {
                    showDialogUpdateVersion();
                }
            }
        }
    };

    /**
     * 是否升级的弹窗
     */
    private void showDialogUpdateVersion() {

        // The dialog is built once and reused, so cancelHide is fixed by the first response, while
        // the click listener and setTipInfo read mNewVersionInfo at use time and follow the latest
        // response.
        if (mVersionUpdateDialog == null) {
            String title = getResources().getString(R.string.discover_new_version);
            int cancelHide;
            // force_update picks ARG_CANCEL_HIDE (1), otherwise ARG_CANCEL_NOT_HIDE (0); the value
            // is passed as VersionUpdateDialog's last argument.
            if (mNewVersionInfo.data.force_update) {
                cancelHide = ARG_CANCEL_HIDE;
            } else {
                cancelHide = ARG_CANCEL_NOT_HIDE;
            }
            mVersionUpdateDialog = new VersionUpdateDialog(MainActivity.this, R.string.none, R.string.dialog_positive, R.string.cancel, new VersionUpdateDialog.OnClickListener() {
                @Override
                public void cancelClick() {
                    // Saving the cancel time starts a new prompt period, measured by mHandler on
                    // later checks.
                    mStartTime = System.currentTimeMillis();
                    Log.d(TAG, "mStartTime = " + mStartTime);
                    SharedPreferenceUtil.writeConfig(MainActivity.this, VERSION_UPDATE_TIME, String.valueOf(mStartTime));
                    mVersionUpdateDialog.dismiss();
                }

                @Override
                public void commitClick(String content) {
                    // Passes the new version's URL under the extra key ver_url. Committing writes
                    // no cancel time, so the next check still uses whatever time was saved before.
                    Intent intent = new Intent(getApplicationContext(), VersionManageActivity.class);
                    intent.putExtra("ver_url", mNewVersionInfo.data.v_url);
                    startActivity(intent);
                    mVersionUpdateDialog.dismiss();

                }
            }, cancelHide);

            mVersionUpdateDialog.setTitle(title);
        }
        mVersionUpdateDialog.show();
        mVersionUpdateDialog.setTipInfo(mNewVersionInfo.data.v_content);
        mVersionUpdateDialog.setCanceledOnTouchOutside(false);
    }

    public boolean isNoticeUpdateTime = false;
    /**
     * Preference key for the epoch-millisecond time the notification dialog was last answered;
     * written by noticeStartTime and read by noticeHandler.
     */
    public static final String ARG_NOTICE_UPDATE_TIME = "ARG_NOTICE_UPDATE_TIME";
    private static final int ARG_NOTICE_NEED_OPEN = 0;
    private static final int ARG_NOTICE_NOT_NEED_OPEN = 1;

    private Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ARG_NOTICE_NEED_OPEN) {
                String updateTime = SharedPreferenceUtil.readConfig(MainActivity.this, ARG_NOTICE_UPDATE_TIME, "");
                Long time;
                if (updateTime.isEmpty()) {
                    time = 0L;
                } else {
                    time = Long.valueOf(updateTime);
                }

                // 7 * 24 * 60 * 60 is 604800 seconds, one week. For example, an answer 700000 s
                // ago prompts again, while one 259200 s (three days) ago does not.
                if (!TextUtils.isEmpty(updateTime) && (System.currentTimeMillis() - time) / 1000 > 7 * 24 * 60 * 60) {
                    isNoticeUpdateTime = true;
                }

                if (TextUtils.isEmpty(updateTime) || isNoticeUpdateTime == true) {
                    notificationsDialog();
                }
            }
        }
    };

    /**
     * 通知设置消息
     */
    private void notificationsDialog() {

        // Both buttons call noticeStartTime, so either answer holds off the prompt for a week;
        // only confirm also opens the system settings page.
        final SelectDialog dialog = SelectDialog.showDialog(MainActivity.this);
        dialog.show();
        dialog.setDescription(R.string.open_notice_permissions);
        dialog.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeStartTime();
                dialog.dismiss();
            }
        });

        dialog.getConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeStartTime();
                dialog.dismiss();
                requestPermission(MainActivity.this);
            }
        });

    }

    protected void requestPermission(Context context) {
        // A package: URI with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's details screen
        // in system Settings.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    private void noticeStartTime() {
        // Saved as a decimal string because noticeHandler reads it back with Long.valueOf.
        SharedPreferenceUtil.writeConfig(MainActivity.this, ARG_NOTICE_UPDATE_TIME, String.valueOf(Long.valueOf(System.currentTimeMillis())));
    }

    private void init() {
        // Array positions 0 to 3 are home, match, release and mine, the same indexes used by
        // setSelectedIndex, onClick and the page listener.
        vpContent = (MyViewPager) findViewById(R.id.vpContent);
        ivIcons[0] = (ImageView) findViewById(R.id.iv_homepage);
        ivIcons[1] = (ImageView) findViewById(R.id.iv_match);
        ivIcons[2] = (ImageView) findViewById(R.id.iv_release);
        ivIcons[3] = (ImageView) findViewById(R.id.iv_mine);
        RelativeLayout rlHomepage = (RelativeLayout) findViewById(R.id.rl_homepage);
        RelativeLayout rlMatch = (RelativeLayout) findViewById(R.id.rl_match);
        RelativeLayout rlRelease = (RelativeLayout) findViewById(R.id.rl_release);
        RelativeLayout rlMine = (RelativeLayout) findViewById(R.id.rl_mine);

        MainAdapter mAdapter = new MainAdapter(getSupportFragmentManager());
        // An offscreen limit of 4 keeps up to four pages on each side of the current one alive
        // instead of destroying them when the page changes.
        vpContent.setOffscreenPageLimit(4);
        vpContent.setAdapter(mAdapter);

        // The icon highlight and the page are set separately, because the page listener below only
        // posts touch flags and never changes icons.
        setSelectedIndex(0);
        vpContent.setCurrentItem(0, false);
        vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page 0 posts true to ARG_IS_LISTEN_TOUCH_EVENT subscribers; pages 1 to 3
                // post false.
                switch (position) {
                    case 0:
                        EventBus.getDefault().post(true, ARG_IS_LISTEN_TOUCH_EVENT);
                        break;
                    case 1:
                        EventBus.getDefault().post(false, ARG_IS_LISTEN_TOUCH_EVENT);
                        break;
                    case 2:
                        EventBus.getDefault().post(false, ARG_IS_LISTEN_TOUCH_EVENT);
                        break;
                    case 3:
                        EventBus.getDefault().post(false, ARG_IS_LISTEN_TOUCH_EVENT);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rlHomepage.setOnClickListener(this);
        rlMatch.setOnClickListener(this);
        rlRelease.setOnClickListener(this);
        rlMine.setOnClickListener(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        vpContent.setOffscreenPageLimit(4);
        int position = vpContent.getCurrentItem();
        // The range check allows 0 to 4, but setSelectedIndex lights an icon only for 0 to 3, so 4
        // leaves every icon gray.
        if (position >= 0 && 4 >= position) {
            setSelectedIndex(vpContent.getCurrentItem());
        }
    }

    private static final int ARG_CANCEL_NOT_HIDE = 0;
    private static final int ARG_CANCEL_HIDE = 1;

    @Override
    public void onClick(View v) {
        Intent intent;
        // The match and release tabs open separate activities instead of switching pages, so
        // clicks only ever select index 0 or 3.
        switch (v.getId()) {
            case R.id.rl_homepage:

                setSelectedIndex(0);
                vpContent.setCurrentItem(0, false);
                break;
            case R.id.rl_match:
                intent = new Intent(this, AllMatchActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_release:
                intent = new Intent(this, MatchTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_mine:
                setSelectedIndex(3);
                vpContent.setCurrentItem(3, false);
                break;
        }
    }

    private void setSelectedIndex(int index) {
        // Every icon is reset to gray first and then the chosen one is lit, so exactly one icon is
        // lit for indexes 0 to 3.
        ivIcons[0].setImageDrawable(getResources().getDrawable(R.mipmap.icon_homepage_gray));
        ivIcons[1].setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_gray));
        ivIcons[2].setImageDrawable(getResources().getDrawable(R.mipmap.icon_release_gray));
        ivIcons[3].setImageDrawable(getResources().getDrawable(R.mipmap.icon_mine_gray));
        switch (index) {
            case 0:
                ivIcons[0].setImageDrawable(getResources().getDrawable(R.mipmap.icon_homepage_light));
                break;
            case 1:
                ivIcons[1].setImageDrawable(getResources().getDrawable(R.mipmap.icon_match_light));
                break;
            case 2:
                ivIcons[2].setImageDrawable(getResources().getDrawable(R.mipmap.icon_release_light));
                break;
            case 3:
                ivIcons[3].setImageDrawable(getResources().getDrawable(R.mipmap.icon_mine_light));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "--------------onBackPressed-------------");
        // 转到后台
        Intent i = new Intent(Intent.ACTION_MAIN);
        // Starting the home launcher moves the app to the background; super.onBackPressed is not
        // called, so this activity is not finished.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    /**
     * On each dispatched touch, listeners run in registration order and their boolean results are
     * ignored; the event always continues to super. The list accepts duplicates, and remove drops
     * only one occurrence.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<>();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener listener : onTouchListeners) {
            if (listener != null) {
                listener.onTouch(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    /**
     * matchId and title keep the latest push until its award-record response arrives; a second
     * push before then overwrites them.
     */
    private Long matchId;
    private String title;

    @Subscriber(tag = ANY_TIME_MATCH_PUSH_DIALOG)
    private void anyTimeMatchPush(ResponseBean.PushData pushData) {
        Log.d(TAG, "anyTimeMatchPush");
        matchId = pushData.matchId;
        title = pushData.title;
        // The second argument is the reply tag, the same one get_award_rank subscribes to, which
        // is how the award response reaches that method.
        MatchRequest.get_award_record(pushData.matchId, ARG_ANY_TIME_MATCH_PUSH_PERSONAL_AWARD_INFO);
    }

    @Subscriber(tag = ARG_ANY_TIME_MATCH_PUSH_PERSONAL_AWARD_INFO)
    private void get_award_rank(BaseResponse<ResponseBean.GetAwardRecordListInfo> result) {
        Log.d(TAG, "resultCode = " + result.result_code);
        // A non-OK result shows nothing. On OK, the dialog gets the stored matchId and title plus
        // the rank and prize as strings.
        if (result.result_code == ResponseCode.RESULT_OK) {
            final AnyTimeMatchResultDialog dialog = AnyTimeMatchResultDialog.showDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMatchId(matchId);
            dialog.setTitle(title);
            dialog.setRank(String.valueOf(result.data.awardRank.rank));
            dialog.setAward(String.valueOf(result.data.awardRank.prize));
        }
    }
}
