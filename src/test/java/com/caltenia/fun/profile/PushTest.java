/*
 * Drives the app's push handling under Robolectric against the stub server. The first test logs in
 * with an SMS code and checks that MiPush holds a registration id. It then broadcasts a token and
 * waits for the server's user record to carry it, and finally logs out to see the id cleared. The
 * second test seeds matches straight into the shared server State. It opens notices through CLICK
 * broadcasts built by notificationOpened and through direct PushManager.umengMsgProc calls, then
 * checks which screen, label or dialog each notice type leads to.
 */
package com.caltenia.fun.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.SplashActivity;
import com.caltenia.fun.account.AccountManager;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.dialog.AnyTimeMatchResultDialog;
import com.caltenia.fun.login.LoginActivity;
import com.caltenia.fun.push.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.Model;
import apistub.State;

/**
 * Push: MiPush registers at login and unregisters at logout; the Huawei push service (played by the test,
 * as its receiver gets it) reports a token and opens match-start (1001) and any-time-result (1002) notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ScreenTestSupport {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** the user opens a notification: the push service's CLICK broadcast with the header and body */
    private static void notificationOpened(int type, long matchId, String title) {
        // The header's type picks the handling. The timestamp is the current time with a
        // 600-second expire_seconds window, so the header describes a notice issued just now.
        String head = "{\"type\":" + type + ",\"timestamp\":" + System.currentTimeMillis() + ",\"expire_seconds\":600}";
        String body = "{\"match_id\":" + matchId + ",\"title\":\"" + title + "\"}";
        // pushMsg is a JSON array of two one-key objects whose values are the header and body as
        // JSON strings, so each is quoted once more: {"type":1001,...} becomes
        // "{\"type\":1001,...}".
        String pushMsg = "[{\"pheader\":" + quote(head) + "},{\"pbody\":" + quote(body) + "}]";
        // Sent as an ordinary app-wide broadcast, so whatever receiver the app registers for the
        // CLICK action gets it as if the push service had sent it.
        app().sendBroadcast(new Intent("com.huawei.android.push.intent.CLICK").putExtra("pushMsg", pushMsg));
    }

    private static String quote(String s) {
        // Escapes only double quotes, which is enough for the header and body built above because
        // they hold no backslashes: {"a":1} becomes "{\"a\":1}".
        return "\"" + s.replace("\"", "\\\"") + "\"";
    }

    /**
     * Builds a match and puts it into the server's model while holding the State's lock, so the
     * server never reads a half-built one. Start and end are both startOrEnd, so a future time
     * gives a match not yet started and a past time one already over. A PK match gets a second
     * award item of type 2; other types get a type-4 award-line item.
     */
    private static Model.Match match(int type, long startOrEnd) {
        State st = server().state();
        Model.Match m = new Model.Match();
        synchronized (st) {
            // Taken from State.nextId so it cannot clash with ids the server assigns itself.
            m.id = st.nextId();
            m.type = type;
            m.title = "推送赛" + m.id;
            m.question_num = 5;
            m.award_line = 3;
            m.award_list.add(new Model.AwardItem(1, "奖金", "30"));
            m.award_list.add(type == Model.TYPE_PK ? new Model.AwardItem(2, "红包", "10") : new Model.AwardItem(4, "获奖线", "答对3题"));
            m.start_millis = m.end_millis = startOrEnd;
            st.model.matches.put(m.id, m);
        }
        return m;
    }

    @Test
    public void loginRegistersTheTokenIsReportedAndLogoutUnregisters() {
        String mobile = newMobile();
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        login.findViewById(R.id.tv_acquire_verify_code).performClick();
        // Requesting the code is asynchronous, so the test idles until the server has recorded a
        // code for this number and then types that code.
        idleUntil(() -> server().smsCode(mobile) != null, 10000);
        ((EditText) login.findViewById(R.id.etVerifyCode)).setText(server().smsCode(mobile));
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> MyApplication.getInstance().getAccount().isLoggedIn(), 10000);
        // Registration must already have happened as part of login, since no idling follows.
        assertNotNull(MiPushClient.getRegId(app()));

        // The token goes as UTF-8 bytes. The wait below, on the server-side push_id equalling the
        // decoded string, shows that the app read the token and reported it.
        app().sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .putExtra("device_token", "hw-token-1".getBytes(StandardCharsets.UTF_8)).putExtra("belongId", "1"));
        // The user record is fetched once and its push_id field is polled live.
        State.User u = server().state().userByMobile(mobile);
        idleUntil(() -> "hw-token-1".equals(u.push_id), 10000);

        AccountManager.logout(MyApplication.getInstance().getAccount(), null);
        // Checked right after logout with no idling, so unregistering has to happen inside the
        // logout call.
        assertNull(MiPushClient.getRegId(app()));
    }

    @Test
    public void openedNotificationsOpenTheMatchOrShowTheResult() {
        login(newMobile());
        long me = MyApplication.getInstance().getAccount().getUserId();
        Model.Match applied = match(Model.TYPE_PK, System.currentTimeMillis() + 3600_000);
        // Listing me as an applicant makes this match's page show the waiting-for-start label
        // (等待开赛) instead of the apply label.
        applied.applicants.put(me, System.currentTimeMillis());
        // Not applied to, so its page shows the apply label (去报名); that is how the switch below is
        // observed.
        Model.Match other = match(Model.TYPE_ANY_TIME, System.currentTimeMillis() + 3600_000);

        // 1001 while a match's page is open: the page turns to the pushed match
        MatchDetailActivity detail = open(MatchDetailActivity.class, new Intent().putExtra("ARG_MATCH_ID", applied.id));
        TextView apply = detail.findViewById(R.id.tvApply);
        idleUntil(() -> "等待开赛".equals(apply.getText().toString()), 10000);
        notificationOpened(PushManager.NOTICE_MATCH_START, other.id, other.title);
        // The label of the same, still-open detail screen changing shows it reloaded with the
        // pushed match. hwPushMatchId is where it records that id.
        idleUntil(() -> "去报名".equals(apply.getText().toString()), 10000);
        assertEquals(Long.valueOf(other.id), MatchDetailActivity.hwPushMatchId);

        // 1002 on the main screen: my rank and prize in the any-time match that has ended
        Model.Match ended = match(Model.TYPE_ANY_TIME, System.currentTimeMillis() - 1000);
        Model.Session s = new Model.Session();
        s.uid = me;
        s.correct = 4;
        s.finished = true;
        ended.applicants.put(me, System.currentTimeMillis() - 60_000);
        ended.sessions.put(me, s);
        MainActivity main = open(MainActivity.class, null);
        notificationOpened(PushManager.NOTICE_ANY_TIME_MATCH_RESULT, ended.id, ended.title);
        // A one-element array lets the lambda hand the found dialog out.
        Dialog[] shown = new Dialog[1];
        idleUntil(() -> {
            // Scans every dialog shown so far and keeps the last result dialog, since other
            // dialogs may also be showing.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AnyTimeMatchResultDialog) shown[0] = d;
            return shown[0] != null;
        }, 10000);
        Dialog result = shown[0];
        assertEquals(ended.title, ((TextView) result.findViewById(R.id.tv_match_title)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.tv_rank)).getText().toString().endsWith("1"));
        assertTrue(((TextView) result.findViewById(R.id.tv_award)).getText().toString().endsWith("30.00"));

        // the same header and body through PushManager.umengMsgProc: 1001 opens the match, another type the start
        PushManager.umengMsgProc(main, "{\"type\":1001}", "{\"match_id\":" + other.id + "}");
        // started() passes over intents the main screen launched earlier and takes the first one
        // for MatchDetailActivity.
        assertEquals(Long.valueOf(other.id), started(main, MatchDetailActivity.class).getSerializableExtra("ARG_MATCH_ID"));
        // Type 1 is not one of the notice codes handled above, so the app falls back to starting
        // SplashActivity.
        PushManager.umengMsgProc(main, "{\"type\":1}", "{}");
        assertNotNull(started(main, SplashActivity.class));
    }
}
