/*
 * Checks the screen listing the matches the user applied to. It covers the not-started tab's rows
 * and button text, the started tab's order and where a tap on each row leads, and that a destroyed
 * screen leaves nothing scheduled on the main looper. It also checks how a PK match with only a
 * prize shows its money there and in the all-matches list. Matches are built through
 * MatchTestSupport before the screen opens or switches tab, and taps are read back as the shadow's
 * next started intent.
 */
package com.caltenia.fun.match;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllMatchActivity;
import com.caltenia.fun.activity.AnswerActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.myfragment.MyApplyActivity;
import com.caltenia.fun.refresh.PullToRefreshListView;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.Model;

/** The matches I applied to, not started and started, and entering one. */
@RunWith(RobolectricTestRunner.class)
public class MyApplyTest extends MatchTestSupport {

    private static void assertOpens(Activity a, Class<?> screen, long matchId) {
        // The intent is removed once returned, so each call checks only the activity started since
        // the previous one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The extra must be a Long equal to matchId. Both sides are compared as boxed objects, so
        // an Integer extra would fail.
        assertEquals(matchId, next.getExtras().get("ARG_MATCH_ID"));
    }

    private static String button(ListView lv, long matchId) {
        // A match id absent from the list gives index -1, and get() then throws
        // IndexOutOfBoundsException.
        Object item = items(lv).get(ids(lv).indexOf(matchId));
        return ((TextView) row(lv, item).findViewById(R.id.tv_apply)).getText().toString();
    }

    @Test
    public void notStartedAndStartedTabsAndEnter() {
        long uid = login(newMobile()).data.uid;
        // waiting starts in an hour and anyTime has already started. done started two minutes ago
        // and gets a finished 2 of 3 session. 未报名 is never applied to, so it must appear in
        // neither tab.
        Model.Match waiting = newMatch(Model.TYPE_PK, "未开赛", HOUR, "10", "5");
        Model.Match anyTime = newMatch(Model.TYPE_ANY_TIME, "随时赛", HOUR, "10", "答对3题");
        Model.Match done = newMatch(Model.TYPE_PK, "已答完", -2 * MINUTE, "10", "5");
        newMatch(Model.TYPE_PK, "未报名", HOUR, "10", "5");
        for (Model.Match m : List.of(waiting, anyTime)) apply(m, uid, 0, 0);
        apply(done, uid, 2, 3);

        // as the home tab's and the Mine tab's shortcuts open it (no extras)
        MyApplyActivity a = open(MyApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyApplyActivity.class));
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvApply)).getRefreshableView();
        idleUntil(() -> !items(lv).isEmpty(), 10000);
        // Compared as sets, so the row order on this tab is not checked.
        assertEquals(Set.of(waiting.id, anyTime.id), Set.copyOf(ids(lv)));
        assertEquals(a.getString(R.string.wait_match_start), button(lv, waiting.id));
        clickRow(lv, items(lv).get(ids(lv).indexOf(waiting.id)));
        assertOpens(a, MatchDetailActivity.class, waiting.id);

        // a PK match that has just started (its round is still on)
        Model.Match started = newMatch(Model.TYPE_PK, "已开赛", -1000, "10", "5");
        apply(started, uid, 0, 0);
        // tv_match_begin switches to the started tab, which loads asynchronously, so the test
        // waits for the new match to show.
        a.findViewById(R.id.tv_match_begin).performClick();
        idleUntil(() -> ids(lv).contains(started.id), 10000);
        assertEquals(List.of(started.id, done.id), ids(lv));
        assertEquals("已开赛", button(lv, started.id));
        assertEquals(a.getString(R.string.is_end), button(lv, done.id));
        // started and still to answer: straight to answering; answered: the detail
        clickRow(lv, items(lv).get(0));
        assertOpens(a, AnswerActivity.class, started.id);
        clickRow(lv, items(lv).get(1));
        assertOpens(a, MatchDetailActivity.class, done.id);
    }

    @Test
    public void leftScreenStopsItsCountdown() {
        login(newMobile());
        // A full create-to-destroy cycle without ever opening through show(), so closeScreens has
        // nothing of it to clean up.
        Robolectric.buildActivity(MyApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyApplyActivity.class))
                .setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s of looper time, no next scheduled task means the screen left no countdown
        // queued behind it.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // nothing ticks on
    }

    @Test
    public void aPkMatchWithAPrizeAloneShowsItsPrize() {
        long uid = login(newMobile()).data.uid;
        Model.Match prizeOnly = newMatch(Model.TYPE_PK, "只有奖金", HOUR, "30", "0");
        synchronized (state()) {
            // Drops the second award item under the lock, leaving only the prize of "30".
            prizeOnly.award_list.remove(1);
        }
        apply(prizeOnly, uid, 0, 0);

        MyApplyActivity a = open(MyApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyApplyActivity.class));
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvApply)).getRefreshableView();
        idleUntil(() -> ids(lv).contains(prizeOnly.id), 10000);
        // The prize "30" is expected as "30.0".
        assertEquals("30.0", money(lv, prizeOnly.id));

        // all matches, newest first, show it alike
        AllMatchActivity all = open(AllMatchActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllMatchActivity.class));
        ListView allList = ((PullToRefreshListView) all.findViewById(R.id.lvCompetitionList)).getRefreshableView();
        idleUntil(() -> ids(allList).contains(prizeOnly.id), 10000);
        assertEquals("30.0", money(allList, prizeOnly.id));
    }

    private static String money(ListView lv, long matchId) {
        Object item = items(lv).get(ids(lv).indexOf(matchId));
        return ((TextView) row(lv, item).findViewById(R.id.tv_money)).getText().toString();
    }
}
