/*
 * Every screen opened through open() has its ActivityController kept in mOpened. stopScreens can
 * then pause and stop them all after each test, and comeBack can drive one through a return cycle.
 * started() and weixinAnswers read the launch intents a screen queued on its Robolectric shadow,
 * which hands them out in order and removes each one it returns.
 */
package com.caltenia.fun.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens screens as the app starts them and stops them after each test: a screen subscribes on the process-wide
 * EventBus from onStart to onStop, so one left started would take the next test's replies.
 */
public abstract class ScreenTestSupport extends ApiTestSupport {
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() creates, starts, resumes and shows the activity, so the screen is live and
        // subscribed when it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mOpened.add(c);
        return c.get();
    }

    /** the next activity the screen started of the class cls (others it started before are passed over), or null */
    protected static Intent started(Activity screen, Class<?> cls) {
        // Each getNextStartedActivity call removes the intent it returns, so intents for other
        // classes are used up and later calls will not see them. Implicit intents have no
        // component and are skipped.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** the user comes back to a screen from another app (WeChat): onRestart, onStart, onResume */
    protected void comeBack(Activity a) {
        for (ActivityController<?> c : mOpened) {
            // Matched by identity; an activity not opened through open() is ignored silently.
            if (c.get() == a) c.pause().stop().restart().start().resume();
        }
    }

    /**
     * WeChat (its stand-in) answers the screen's sign-in request, as the phone's own account or (openid not null) as the
     * account a test names; WXEntryActivity gets the reply
     */
    protected WXEntryActivity weixinAnswers(Activity screen, String openid) {
        // The sign-in request must be the screen's next queued launch, and it has to target
        // WXEntryActivity.
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The server links the auth code carried in the intent to the named openid before the
        // entry screen exchanges that code.
        if (openid != null) server().state().setWeixinCode(answer.getStringExtra("stub_wx_auth_code"), openid);
        WXEntryActivity entry = open(WXEntryActivity.class, answer);
        idleUntil(entry::isFinishing, 10000);
        return entry;
    }

    @After
    public void stopScreens() {
        // Pausing and stopping ends each screen's EventBus subscription. The screens are not
        // destroyed.
        for (ActivityController<?> c : mOpened) c.pause().stop();
    }
}
