/*
 * Shared helpers for the match tests. The builders create matches, applicants and answering
 * sessions directly in the server's state, always under the state's lock, and must run before the
 * screen that loads them is opened or refreshed. show and open track the screens a test opens, so
 * only the newest one is running and all of them are destroyed after each test. The remaining
 * helpers read a list adapter's rows, tap or render a row, trigger the list's refresh listener and
 * advance the main looper's clock.
 */
package com.caltenia.fun.match;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.refresh.PullToRefreshBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.Model;
import apistub.State;

/** A test's own matches on the API stand-in (put through its Model), and the list screens' rows. */
abstract class MatchTestSupport extends ApiTestSupport {
    /**
     * In milliseconds: MINUTE is 60,000 and HOUR is 3,600,000.
     */
    static final long MINUTE = 60000, HOUR = 60 * MINUTE;

    static State state() {
        return server().state();
    }

    /** a published match: PK types start, any-time types (9, 10) end, inMillis from now */
    static Model.Match newMatch(int type, String title, long inMillis, String prize, String packet) {
        synchronized (state()) {
            Model.Match m = new Model.Match();
            m.id = state().nextId();
            m.type = type;
            m.title = title;
            m.promoter_name = "测试";
            m.award_list.add(new Model.AwardItem(1, "奖金", prize));
            // Any-time matches get a type 4 item labelled 获奖线 and PK matches a type 2 item
            // labelled 红包. Both carry packet as their value.
            m.award_list.add(new Model.AwardItem(m.isAnyTime() ? 4 : 2, m.isAnyTime() ? "获奖线" : "红包", packet));
            // Takes the first three questions in the map's iteration order. With fewer than three
            // questions the list is shorter, but question_num below is still 3.
            for (Model.Question q : state().model.questions.values()) if (m.question_ids.size() < 3) m.question_ids.add(q.id);
            m.question_num = 3;
            m.apply_limit = 100;
            long now = System.currentTimeMillis();
            // An any-time match runs from now to now plus inMillis, while a PK match starts and
            // ends at now plus inMillis. For example, -1000 gives a PK match that started a second
            // ago.
            m.start_millis = m.isAnyTime() ? now : now + inMillis;
            m.end_millis = now + inMillis;
            state().model.matches.put(m.id, m);
            return m;
        }
    }

    /** a new user named name who applied to m (with an answering session of correct/answered when answered > 0) */
    static State.User applicant(Model.Match m, String name, int correct, int answered) {
        synchronized (state()) {
            State.User u = state().newUser();
            u.name = name;
            u.avatar = "http://127.0.0.1/" + u.uid + ".png";
            apply(m, u.uid, correct, answered);
            return u;
        }
    }

    static void apply(Model.Match m, long uid, int correct, int answered) {
        synchronized (state()) {
            // Each time is now plus the current count, so later applicants get strictly larger
            // times even within one millisecond. A uid already present keeps its place in the map
            // but gets a new time.
            m.applicants.put(uid, System.currentTimeMillis() + m.applicants.size());
            // With answered 0 no session is stored and correct is ignored.
            if (answered == 0) return;
            Model.Session s = new Model.Session();
            s.uid = uid;
            s.correct = correct;
            // The answers list only sets the answered count. The correct count is stored
            // separately and is not derived from the answers.
            for (int i = 0; i < answered; i++) s.answers.add("A");
            s.used_millis = 12000;
            s.finished = true;
            m.sessions.put(uid, s);
        }
    }

    /**
     * Static, so shared by all tests in the JVM. sRunning holds the one resumed screen and sOpened
     * every screen show() set up; closeScreens clears both after each test.
     */
    private static final List<ActivityController<?>> sRunning = new ArrayList<>(), sOpened = new ArrayList<>();

    /** opens a screen as the user does: the one before it stops (and stops listening on the EventBus) */
    static <T extends Activity> ActivityController<T> show(ActivityController<T> screen) {
        // The previous screen is paused and stopped before the new one's setup() creates, starts
        // and resumes it, as happens when a user moves to another screen.
        for (ActivityController<?> c : sRunning) c.pause().stop();
        sRunning.clear();
        sRunning.add(screen.setup());
        sOpened.add(screen);
        return screen;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Only the activity is returned. The controller stays in the lists so closeScreens can
        // still stop and destroy it.
        return show(Robolectric.buildActivity(type, intent)).get();
    }

    @After
    public void closeScreens() {
        // Running screens are stopped first, so every screen is in the stopped state before
        // destroy.
        for (ActivityController<?> c : sRunning) c.pause().stop();
        for (ActivityController<?> c : sOpened) c.destroy();
        sRunning.clear();
        sOpened.clear();
    }

    static Intent intent(Class<?> type, long matchId) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ARG_MATCH_ID", matchId);
    }

    /** the rows of a list (its header rows left out) */
    static List<Object> items(ListView lv) {
        List<Object> rows = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // A list without an adapter gives no rows. Null items, which are the header rows, are
        // skipped.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null) rows.add(a.getItem(i));
        }
        return rows;
    }

    /** the match ids of a list of CompetitionInfo or OwnApplyMatchInfo rows */
    static List<Long> ids(ListView lv) {
        List<Long> ids = new ArrayList<>();
        for (Object o : items(lv)) {
            // Any row that is not a CompetitionInfo is cast to OwnApplyMatchInfo, so other row
            // types throw ClassCastException.
            ids.add(o instanceof ResponseBean.CompetitionInfo ? ((ResponseBean.CompetitionInfo) o).summary.match_id
                    : ((ResponseBean.OwnApplyMatchInfo) o).summary.match_id);
        }
        return ids;
    }

    /** the position of the row that shows item */
    static int position(ListView lv, Object item) {
        // Compares by identity and counts over the adapter including headers, so the result is a
        // ListView position usable for performItemClick and getView.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) == item) return i;
        }
        throw new AssertionError("no row for " + item);
    }

    /** taps the row of item */
    static void clickRow(ListView lv, Object item) {
        int p = position(lv, item);
        // Builds a fresh row view and passes the position as both position and id to the list's
        // item click listener.
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
    }

    /** the screen's list as it would show the row of item */
    static android.view.View row(ListView lv, Object item) {
        int p = position(lv, item);
        // Always inflates a new row (null convertView), so the view reflects the item's current
        // data.
        return lv.getAdapter().getView(p, null, lv);
    }

    /** a pull down (refresh) or up (more) as the list's touch handling reports it to the screen's listener */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshBase<ListView> v, boolean up) throws Exception {
        // The listener field is private, so it is read reflectively. If the screen never set one,
        // l is null and the call below throws NullPointerException.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
        if (up) l.onPullUpToRefresh(v);
        else l.onPullDownToRefresh(v);
    }

    /** lets the main looper's clock run (1 s a step) until done, at most maxMillis of real time */
    static void runClockUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        // Each round checks done, then the deadline, then moves the looper's clock 1 s ahead so
        // delayed tasks such as countdowns run, then sleeps 50 ms of real time so work on other
        // threads can finish.
        for (long end = System.currentTimeMillis() + maxMillis; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not within " + maxMillis + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
