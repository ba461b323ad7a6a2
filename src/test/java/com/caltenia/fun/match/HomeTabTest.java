/*
 * Exercises HomePageFragment inside MainActivity: the hot list, the shortcut buttons, the
 * carousel, the ranking marquee and the jump to an applied match that is about to start. The
 * fragment is found by the tag its pager adapter gives page 0. Its private fields
 * (practice_match_id, localDeadLine, soonStartMatchId and the countdown handlers) are read by
 * reflection to learn when answers and timers have arrived. The soon-start deadline is a
 * wall-clock time, so time advances both by idling the main looper and by real sleeps. Server
 * matches changed here are restored in finally blocks.
 */
package com.caltenia.fun.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllMatchActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.myfragment.MyApplyActivity;
import com.caltenia.fun.common.WebViewActivity;
import com.caltenia.fun.fragment.HomePageFragment;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.view.textloopswitch.TextEntity;
import com.caltenia.fun.view.textloopswitch.TextLoopSwitchView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import apistub.Model;

/** The home tab - hot matches, the shortcuts, the jump to an applied match that is about to start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends MatchTestSupport {

    private static void assertOpens(MainActivity a, Class<?> screen, Object matchId) {
        // Takes the next started intent, so each call checks a new launch, and a null matchId
        // skips the extra check.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        if (matchId != null) assertEquals(matchId, next.getExtras().get("ARG_MATCH_ID"));
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError so the call fits inside
     * idleUntil's lambda.
     */
    private static Object get(java.lang.reflect.Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hotMatchesShortcutsAndSoonStartJump() throws Exception {
        long uid = login(newMobile()).data.uid;
        // the hot list: open matches, most applicants first
        Model.Match hot = newMatch(Model.TYPE_PK, "热门赛", HOUR, "100", "50");
        Model.Match started = newMatch(Model.TYPE_PK, "已开赛", -MINUTE, "100", "50");
        // Gives hot one more applicant than the busiest existing match, for example 4 when the
        // busiest has 3. That way hot must lead the hot list whatever the seed holds.
        int most = 0;
        for (Model.Match m : state().model.matches.values()) most = Math.max(most, m.applicants.size());
        for (int i = 0; i <= most; i++) applicant(hot, "用户" + i, 0, 0);
        ActivityController<MainActivity> c = show(Robolectric.buildActivity(MainActivity.class));
        MainActivity a = c.get();
        // android:switcher:<pager id>:0 is the tag FragmentPagerAdapter gives page 0, the home
        // tab.
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":0");
        ListView hotList = (ListView) home.getView().findViewById(R.id.lv_hot_match);
        idleUntil(() -> !items(hotList).isEmpty(), 10000);
        assertEquals(Long.valueOf(hot.id), ids(hotList).get(0));
        // started began a minute ago, so the hot list must leave it out.
        assertFalse(ids(hotList).contains(started.id));
        clickRow(hotList, items(hotList).get(0));
        assertOpens(a, MatchDetailActivity.class, hot.id);

        // the shortcuts: the practice match of the special list, my applications, all matches
        long practice = 0;
        // The expected practice match is the first special == 1 match in the map's order, and the
        // shortcut must open that one.
        for (Model.Match m : state().model.matches.values()) if (m.special == 1 && practice == 0) practice = m.id;
        java.lang.reflect.Field practiceMatchId = HomePageFragment.class.getDeclaredField("practice_match_id");
        practiceMatchId.setAccessible(true);
        // The fragment sets practice_match_id when its request answers, and the click waits for it
        // so there is an id to open.
        idleUntil(() -> get(practiceMatchId, home) != null, 5000);
        home.getView().findViewById(R.id.ll_honor).performClick();
        assertOpens(a, MatchDetailActivity.class, practice);
        home.getView().findViewById(R.id.ll_my_apply).performClick();
        assertOpens(a, MyApplyActivity.class, null);
        home.getView().findViewById(R.id.tv_more_match).performClick();
        assertOpens(a, AllMatchActivity.class, null);

        // the carousel opens its page
        ViewGroup carousel = (ViewGroup) home.getView().findViewById(R.id.loop_switch_view);
        // The carousel gets its children only later, and runClockUntil keeps time moving until one
        // exists.
        runClockUntil(() -> carousel.getChildCount() > 0, 10000);
        carousel.getChildAt(0).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("ARG_URL").startsWith("http"));

        // back on the home tab (match/check_soon_start) with an applied match about to start: its detail opens when it starts
        Model.Match soon = newMatch(Model.TYPE_PK, "即将开赛", 3000, "10", "5");
        apply(soon, uid, 0, 0);
        c.pause().resume();
        runClockUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 8000);
        assertOpens(a, MatchDetailActivity.class, soon.id);
    }

    @Test
    public void rankingMarqueeTakesAShorterList() {
        login(newMobile());
        MainActivity a = show(Robolectric.buildActivity(MainActivity.class)).get();
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":0");
        TextLoopSwitchView marquee = (TextLoopSwitchView) home.getView().findViewById(R.id.text_loop_switch);
        String[] name = new String[1]; // the first text of a frame: the entry's name
        // Overriding drawText lets the test read what the marquee paints without a screen, and
        // only the first text of each draw is kept.
        Canvas screen = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                if (name[0] == null) name[0] = text;
            }
        };
        marquee.setmTexts(Arrays.asList(new TextEntity("甲", 1, 10), new TextEntity("乙", 2, 5)));
        // Draws frames until the second entry's name is painted, and stops after 10000 frames so a
        // stuck marquee fails at the assert.
        for (int frame = 0; frame < 10000 && !"乙".equals(name[0]); frame++) {
            name[0] = null;
            marquee.draw(screen);
        }
        assertEquals("乙", name[0]);
        // a shorter list comes while the second entry shows
        marquee.setmTexts(Collections.singletonList(new TextEntity("丙", 1, 8)));
        // The marquee is on index 1 when a one-entry list arrives. The very next frame must paint
        // 丙, so the shown index may not outlive the shorter list.
        name[0] = null;
        marquee.draw(screen);
        assertEquals("丙", name[0]);
    }

    /** a private field of the home tab's fragment */
    private static Object field(Fragment home, String name) {
        try {
            // A missing field becomes an AssertionError, so a renamed field fails the test
            // plainly.
            java.lang.reflect.Field f = HomePageFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return get(f, home);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    /** lets the clocks run until the home tab's soon-start deadline has passed and its check has run */
    private static void pastTheDeadline(Fragment home) throws InterruptedException {
        // localDeadLine is compared with wall-clock milliseconds, so real time must pass. Each
        // round idles one second of looper time and sleeps 100 ms, until one second past the
        // deadline.
        long deadline = (Long) field(home, "localDeadLine");
        while (System.currentTimeMillis() < deadline + 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // A last two-second idle runs any check posted right at the deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void noJumpOnceTheUserLeftTheHomeTabAndNoTicksAfterDestroy() throws Exception {
        long uid = login(newMobile()).data.uid;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":0");
        Model.Match soon = newMatch(Model.TYPE_PK, "即将开赛", 5000, "10", "5");
        apply(soon, uid, 0, 0);
        c.pause().resume();
        // soonStartMatchId equal to soon's id shows the fragment found the match before the tab
        // switch.
        idleUntil(() -> Long.valueOf(soon.id).equals(field(home, "soonStartMatchId")), 10000);
        // to the Mine tab before the start: the home tab's jump does not follow
        a.findViewById(R.id.rl_mine).performClick();
        pastTheDeadline(home);
        // null means no screen was started at all, not just no detail screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // back on the home tab, then out of the app before the next one starts
        Model.Match next = newMatch(Model.TYPE_PK, "下一场", 5000, "10", "5");
        apply(next, uid, 0, 0);
        a.findViewById(R.id.rl_homepage).performClick();
        // Returning to the home tab makes it pick up the next applied match.
        idleUntil(() -> Long.valueOf(next.id).equals(field(home, "soonStartMatchId")), 10000);
        // Stopping the activity takes it out of the foreground before the deadline passes.
        c.pause().stop();
        pastTheDeadline(home);
        assertNull(shadowOf(a).getNextStartedActivity());

        // the screen destroyed: its countdowns are gone from the main thread
        c.destroy();
        // Reads the handlers after destroy, so any runnable still posted would show up here.
        assertFalse(((Handler) field(home, "countDownhandler")).hasCallbacks((Runnable) field(home, "countDownRunnable")));
        assertFalse(((Handler) field(home, "soonStartCountDownHandler")).hasCallbacks((Runnable) field(home, "soonStartCountDownRunnable")));
    }

    @Test
    public void noPracticeMatchLeavesTheHomeTabShown() throws Exception {
        login(newMobile());
        List<Model.Match> practice = new ArrayList<>();
        // Setting special to -2 takes every practice match out of every list. The originals are
        // collected first so the finally block can set special back to 1, under the state's
        // monitor both times.
        synchronized (state()) {
            for (Model.Match m : state().model.matches.values()) if (m.special == 1) practice.add(m);
            for (Model.Match m : practice) m.special = -2; // in no list
        }
        try {
            PracticeReply reply = new PracticeReply();
            EventBus.getDefault().register(reply); // hears the reply in the same delivery as the home tab
            ActivityController<MainActivity> c = show(Robolectric.buildActivity(MainActivity.class));
            Fragment home = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":0");
            // Waits on the reply itself, because practice_match_id stays null whether or not the
            // answer has arrived.
            idleUntil(() -> reply.got, 10000);
            EventBus.getDefault().unregister(reply);
            assertNull(field(home, "practice_match_id"));
            // An empty practice answer must leave the home tab resumed rather than closing or
            // leaving it.
            assertTrue(home.isResumed());
        } finally {
            synchronized (state()) {
                for (Model.Match m : practice) m.special = 1;
            }
        }
    }

    /**
     * Registered only in one test, on the tag the fragment also listens on. got is volatile
     * because idleUntil's condition reads it.
     */
    static class PracticeReply {
        volatile boolean got;

        @Subscriber(tag = "TAG_GET_PRACTICE_MATCH")
        private void onReply(BaseResponse<ResponseBean.CompetitionList> result) {
            got = true;
        }
    }
}
