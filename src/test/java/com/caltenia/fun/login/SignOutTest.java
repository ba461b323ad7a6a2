/*
 * Tests that a session the server rejects, and a logout from settings, both sign the user out and
 * end at the launcher. signedOutBy logs a fresh user in, breaks their session on the server under
 * its lock, opens a screen whose request gets the rejection, then drains started activities until
 * the launcher appears. The launcher must show a dialog with the matching reason and, once
 * confirmed, go on to the guide login. A third test checks a logged-out user's signature is not
 * read back by a later account.
 */
package com.caltenia.fun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.MainActivity;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.SplashActivity;
import com.caltenia.fun.account.Account;
import com.caltenia.fun.account.AccountManager;
import com.caltenia.fun.activity.myfragment.MyMoneyActivity;
import com.caltenia.fun.activity.myfragment.SettingActivity;
import com.caltenia.fun.dialog.WarnTipDialog;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apistub.State;

/** A session the server no longer accepts, and the settings' logout, end at the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends ApiTestSupport {

    @Test
    public void invalidSessionEndsAtTheLauncherWithTheReason() {
        State st = server().state();
        // A fresh token makes the app's saved one stale.
        signedOutBy(u -> st.issueToken(u), MainActivity.class, R.string.double_login);     // 10002: logged in elsewhere
        signedOutBy(u -> u.disabled = true, MainActivity.class, R.string.account_exception); // 10003
        // while the app is open: any request's 10002 (here the wallet's balance) signs out too
        signedOutBy(u -> st.issueToken(u), MyMoneyActivity.class, R.string.double_login);
    }

    @Test
    public void logoutFromSettingsEndsAtTheLauncher() {
        login(newMobile());
        // Opened directly, not through a tracked helper, and never destroyed here.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvLogout).performClick();
        Intent splash = shadowOf(setting).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // A voluntary logout carries no reason.
        assertNull(splash.getStringExtra(AccountManager.ARG_LOGOUT_REASON));
        assertFalse(MyApplication.getInstance().getAccount().isLoggedIn());

        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // With no one logged in, the launcher goes straight to the guide login.
        assertEquals(GuideLoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutUsersSignatureIsNotReloaded() {
        login(newMobile());
        // A signature saved for the first user.
        MyApplication.getInstance().getAccount().setUserSig("sig", 3600);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvLogout).performClick();
        login(newMobile()); // another user logs in; the app starts again
        // A new Account reads stored settings, and must find no signature left.
        assertNull(new Account(RuntimeEnvironment.getApplication()).getUserSig());
    }

    /** logs a new user in, breaks the session on the server, opens screen: it must end at the launcher with reason */
    private static void signedOutBy(Consumer<State.User> breakSession, Class<? extends Activity> screen, int reason) {
        String mobile = newMobile();
        login(mobile);
        // Under the state's lock so the change is not seen half-made.
        synchronized (server().state()) {
            breakSession.accept(server().state().userByMobile(mobile));
        }
        Account account = MyApplication.getInstance().getAccount();
        Robolectric.buildActivity(screen).setup(); // MainActivity checks the session (login/check_status)
        // A one-element array holds the result because the lambda can only write through an
        // effectively final reference.
        Intent[] started = new Intent[1];
        // Each call pops a started intent, so any screen started before the launcher is skipped.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && SplashActivity.class.getName().equals(started[0].getComponent().getClassName()), 10000);
        Intent splash = started[0];
        // Signed out before the launcher even opens.
        assertFalse(account.isLoggedIn());

        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // The latest dialog must be a WarnTipDialog, or the cast throws.
        WarnTipDialog dialog = (WarnTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(reason), ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
        dialog.findViewById(R.id.tvConfirm).performClick();
        // Confirming starts the next screen, possibly after a delay, hence the wait.
        idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 1000);
        assertEquals(GuideLoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
