/*
 * Shared helpers for the wallet tests. newUser() logs a fresh mobile in and keeps uid and mobile,
 * which serverUser() and wallet() then use to reach that user's records in the server state. The
 * static helpers start fully set-up activities, read and write TextViews by id, click views and
 * take the next started intent. call() runs an app request sent with TAG and waits on EventBus for
 * its reply.
 */
package com.caltenia.fun.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.network.BaseResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import apistub.Model;
import apistub.State;

/** Helpers of the wallet, points and pay password tests. */
public abstract class WalletTestSupport extends ApiTestSupport {
    /**
     * Requests passed to call() must use this tag, because Reply subscribes to it only.
     */
    static final String TAG = "WalletTestSupport_reply";

    long uid;
    String mobile;

    /** logs a fresh user in through the app */
    void newUser() {
        mobile = newMobile();
        // uid comes from the login reply, so newUser() must run before serverUser() or wallet() is
        // used.
        uid = login(mobile).data.uid;
    }

    State.User serverUser() {
        return server().state().user(uid);
    }

    Model.Wallet wallet() {
        return server().state().model.wallet(uid);
    }

    static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready when
        // this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent next(Activity a) {
        // This removes the intent from the queue, so a second call does not return it again;
        // peekNextStartedActivity only looks.
        return shadowOf(a).getNextStartedActivity();
    }

    /** the view under root whose text is s (e.g. a PassWordView key) */
    static View withText(View root, String s) {
        // The search is depth-first, so the first match in child order wins, and null means no
        // view has that text.
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), s);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** the reply of an app request sent with tag TAG */
    static BaseResponse call(Runnable request) {
        Reply r = new Reply();
        // Registering before the request runs keeps a fast reply from being missed.
        EventBus.getDefault().register(r);
        request.run();
        idleUntil(() -> r.result != null, 10000);
        EventBus.getDefault().unregister(r);
        return r.result;
    }

    static class Reply {
        /**
         * volatile so that the value the subscriber writes is seen by the waiting loop even if
         * EventBus delivers it on another thread.
         */
        volatile BaseResponse result;

        @Subscriber(tag = TAG)
        private void onReply(BaseResponse result) {
            this.result = result;
        }
    }
}
