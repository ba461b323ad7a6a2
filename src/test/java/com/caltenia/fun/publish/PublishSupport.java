/*
 * Shared helpers that open activities the way users reach them and fill the publish form, built on
 * ApiTestSupport's server and idling. Every activity started through start() or open() is kept in
 * a static list and paused, stopped and destroyed after each test, so one test's screens do not
 * keep receiving events in the next. fill() and publish() together give a valid PK form and wait
 * until it finishes or starts the next screen. lastMatch() then reads the result from the server
 * model.
 */
package com.caltenia.fun.publish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.MatchTypeActivity;
import com.caltenia.fun.activity.PublishMatchActivity;
import com.caltenia.fun.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apistub.Model;

/** The publish form as a user reaches and fills it, shared by the publish and pay tests. */
abstract class PublishSupport extends ApiTestSupport {
    /**
     * Static because open and start are static; emptied after each test.
     */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    /** starts an activity as its caller does; closed after the test (its EventBus subscription with it) */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start and resume, so it is visible and
        // interactive on return.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        sOpened.add(c);
        return c;
    }

    @After
    public void closeActivities() {
        // Each controller is taken down in lifecycle order before the list is cleared.
        for (ActivityController<?> c : sOpened) c.pause().stop().destroy();
        sOpened.clear();
    }

    /** PublishMatchActivity as MatchTypeActivity opens it for the tapped type (R.id.ll_pk_match / ll_any_time_join_match) */
    static PublishMatchActivity openForm(int typeButton) {
        // The chooser needs no intent; tapping a type starts PublishMatchActivity, and that exact
        // intent is reused to open it.
        MatchTypeActivity chooser = open(MatchTypeActivity.class, null);
        chooser.findViewById(typeButton).performClick();
        return open(PublishMatchActivity.class, shadowOf(chooser).getNextStartedActivity());
    }

    /**
     * setText fills the field directly, without key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the time row's DatePickDialog, its year wheel moved by years, confirmed */
    static void pickTime(Activity a, int years) {
        // The year wheel's index counts years from the current one, so 0 keeps this year.
        a.findViewById(R.id.llSelectStartTime).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheel_year)).setCurrentItem(years);
        d.findViewById(R.id.wheel_btn).performClick();
    }

    /** a valid form: title, text, prize, red-packet %, 3 questions, 10 applicants, a time a year ahead */
    static void fill(Activity a, String title, String award) {
        type(a, R.id.etCompetitionName, title);
        type(a, R.id.et_match_text_content, "比赛说明");
        type(a, R.id.etTotalMoney, award);
        type(a, R.id.etRedPacketPercent, "20");
        type(a, R.id.etTotalQuestionVolume, "3");
        type(a, R.id.etApplyNum, "10");
        pickTime(a, 1);
    }

    /** taps publish and waits for the screen to finish or open the next one */
    static void publish(Activity a) {
        a.findViewById(R.id.tvRightBtn).performClick();
        // peek leaves the started intent queued, so the caller can still take it with
        // getNextStartedActivity.
        idleUntil(() -> a.isFinishing() || shadowOf(a).peekNextStartedActivity() != null, 10000);
    }

    /** the newest match the logged-in user published */
    static Model.Match lastMatch() {
        // Matches are filtered by the logged-in account's user id, as promoter_uid.
        long uid = MyApplication.getInstance().getAccount().getUserId();
        Model.Match last = null;
        // The last match of this user met in the map's iteration order is returned; the result is
        // null when the user has none.
        for (Model.Match m : server().state().model.matches.values()) {
            if (m.promoter_uid == uid) last = m;
        }
        return last;
    }

    /** the first view under root showing text (e.g. a key of the pay keyboard) */
    static View find(View root, String text) {
        // A depth-first search, parent before children; the text must match exactly, and null is
        // returned when no view shows it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
