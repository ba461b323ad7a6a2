/*
 * Builds comment-test fixtures straight into the server's state object (matches, named users,
 * comments and replies) and drives the app's screens through Robolectric. Every screen opened with
 * open() is recorded in a static list, and the @After hook walks it so no screen outlives its
 * test. The list helpers count, row and tap all skip the adapter's header views, so tests address
 * rows from 0 whatever headers a screen adds. pullUp gives the list a fixed size and feeds it a
 * touch drag, because the pull gesture reads positions that only exist after layout.
 */
package com.caltenia.fun.comment;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.CommentApi;
import apistub.Model;
import apistub.State;

/** Shared setup of the comment tests: a match of one's own on the stand-in, other users, screens and list rows. */
abstract class CommentTestSupport extends ApiTestSupport {
    /**
     * Static so the static open() can record into it; closeScreens() empties it after each test,
     * so it only ever holds the current test's controllers.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    static State st() {
        return server().state();
    }

    /** a PK match starting in an hour, put on the stand-in as publishing would */
    static long newMatch() {
        // Holds the state's monitor so taking the next id and inserting the match happen together
        // for any other code that locks the same object.
        synchronized (st()) {
            Model.Match m = new Model.Match();
            m.id = st().nextId();
            m.type = Model.TYPE_PK;
            m.title = "评论测试赛";
            m.award_list.add(new Model.AwardItem(1, "奖金", "10"));
            m.award_list.add(new Model.AwardItem(2, "红包", "2"));
            m.apply_limit = 10;
            // 3600000 ms is 60 minutes, so the match has not started while the test runs.
            m.start_millis = System.currentTimeMillis() + 3600000;
            st().model.matches.put(m.id, m);
            return m.id;
        }
    }

    /** logs a new user in through the app and gives them a name; returns their uid */
    static long loginAs(String mobile, String name) {
        // login() returns the server's answer; the name is then set on the server's own user
        // record, not through the app.
        long uid = login(mobile).data.uid;
        st().user(uid).name = name;
        return uid;
    }

    /** a comment (to == 0) or a reply of uid, as comment/add or comment/reply stores it */
    static long comment(long match, long uid, String content, long to) {
        // A missing id also yields null from get(), so it is passed on exactly as a top-level
        // comment would be.
        return CommentApi.add(st(), match, uid, content, to == 0 ? null : st().comments.comments.get(to)).id;
    }

    static CommentApi.Comment stored(long id) {
        return st().comments.comments.get(id);
    }

    /** opens a screen; it is closed after the test, so it hears no later test's replies */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already sent when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    @After
    public void closeScreens() {
        // Runs the remaining lifecycle in order; the list is then cleared so the next test does
        // not destroy these screens again.
        for (ActivityController<?> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // Pull-to-refresh screens wrap their ListView; any other view must itself be a ListView or
        // the cast throws.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** the number of rows of the list's adapter (headers not counted), -1 while it has none */
    static int count(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Example: one header and three comments give getCount() 4, so this returns 3.
        return a == null ? -1 : a.getCount() - lv.getHeaderViewsCount();
    }

    /** the row view the list's adapter makes for item i (headers not counted) */
    static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a fresh row, so the view reflects the current
        // data rather than a recycled one.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** taps item i (headers not counted) */
    static void tap(ListView lv, int i) {
        int pos = lv.getHeaderViewsCount() + i;
        // Passes the same view, adapter position and item id a real click would, so the list's
        // item-click listener sees real arguments.
        lv.performItemClick(row(lv, i), pos, lv.getAdapter().getItemId(pos));
    }

    /** drags the list up past its footer and lets go, as a user loads the next page */
    static void pullUp(PullToRefreshListView v) {
        ListView lv = v.getRefreshableView();
        lv.setSelection(lv.getCount() - 1); // scrolled to its end
        // Measuring and laying out at 480x800 gives the rows positions; without it the list has no
        // bounds and the drag cannot reach its end.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // A down at y 2000, then moves to 1900 and 1000: a 1000 px upward drag that the up event
        // at 1000 releases.
        int[] ys = {2000, 1900, 1000};
        for (int i = 0; i < ys.length; i++) {
            v.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0, ys[i], 0));
        }
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
    }

    static String text(View root, int id) {
        // Throws if the id is absent or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
