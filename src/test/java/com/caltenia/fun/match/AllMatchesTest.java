/*
 * Checks the match lists against matches created on the test server. For AllMatchActivity it
 * covers the default, prize and accuracy orders, paging by pull-up and reload by pull-down. It
 * also checks SpecialMatchActivity's read and invite lists, and that both screens drop their
 * countdown callback when destroyed. Matches are created through the MatchTestSupport helpers
 * before a screen opens. The ids, items, pull and clickRow helpers read and drive the inner
 * ListView of the PullToRefreshListView.
 */
package com.caltenia.fun.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllMatchActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.SpecialMatchActivity;
import com.caltenia.fun.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import apistub.Model;

/** All matches sorted three ways, refreshed and paged; the special "read" and "invite" lists. */
@RunWith(RobolectricTestRunner.class)
public class AllMatchesTest extends MatchTestSupport {

    /** pulls up until the list holds all ids */
    private static void pullUntilShown(PullToRefreshListView list, List<Long> want) throws Exception {
        ListView lv = list.getRefreshableView();
        // Each pull-up must grow the list before the next one is fired, so pulls never overlap a
        // page still loading. The loop stops only when every wanted id is present.
        while (!ids(lv).containsAll(want)) {
            int before = items(lv).size();
            pull(list, true);
            idleUntil(() -> items(lv).size() > before, 10000);
        }
    }

    @Test
    public void sortByPrizeAccuracyAndNewestAndPage() throws Exception {
        login(newMobile());
        // rich and richer differ only in their last argument, and the prize order must put richer
        // first and rich second.
        Model.Match rich = newMatch(Model.TYPE_PK, "奖金最多", HOUR, "9000000", "1000000");
        Model.Match richer = newMatch(Model.TYPE_PK, "奖金更多", HOUR, "9000000", "2000000");
        Model.Match sharp = newMatch(Model.TYPE_PK, "正确率高", -HOUR, "1", "1");
        // sharp gets one applicant with 3, 3, while blunt gets 1, 3 and 3, 3. Both started an hour
        // ago, and the accuracy order must rank sharp above blunt.
        applicant(sharp, "甲", 3, 3);
        Model.Match blunt = newMatch(Model.TYPE_PK, "正确率低", -HOUR, "1", "1");
        applicant(blunt, "乙", 1, 3);
        applicant(blunt, "丙", 3, 3);
        List<Long> mine = new ArrayList<>();
        // Eleven extra matches make the list longer than one page of 10, so the pull-up has rows
        // to load, and their ids are kept to check that they appear.
        for (int i = 0; i < 11; i++) mine.add(newMatch(Model.TYPE_PK, "补位" + i, HOUR + i, "1", "1").id);
        // Created last, so it is the newest open match and heads the default order.
        Model.Match newest = newMatch(Model.TYPE_ANY_TIME, "最新随时赛", HOUR, "5", "答对3题");

        AllMatchActivity a = open(AllMatchActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllMatchActivity.class));
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.lvCompetitionList);
        ListView lv = list.getRefreshableView();
        // comprehensive: open matches first, the newest first; a page holds 10
        idleUntil(() -> !items(lv).isEmpty(), 10000);
        assertEquals(Long.valueOf(newest.id), ids(lv).get(0));
        assertEquals(10, items(lv).size());
        // Pull-up appends the next page, and pull-down then reloads from the first page, bringing
        // the count back to exactly 10.
        pull(list, true);
        idleUntil(() -> items(lv).size() > 10, 10000);
        assertTrue(ids(lv).containsAll(mine));
        pull(list, false);
        idleUntil(() -> items(lv).size() == 10, 10000);

        a.findViewById(R.id.llSortMoney).performClick();
        // Sorting reloads asynchronously, so the wait is on the head row changing rather than on
        // the click.
        idleUntil(() -> ids(lv).get(0) == richer.id, 10000);
        assertEquals(Long.valueOf(rich.id), ids(lv).get(1));

        a.findViewById(R.id.llSortRate).performClick();
        // richer leaving the top only proves the reload happened. sharp and blunt may sit beyond
        // the first page, hence pullUntilShown.
        idleUntil(() -> ids(lv).get(0) != richer.id, 10000);
        pullUntilShown(list, List.of(sharp.id, blunt.id));
        assertTrue(ids(lv).indexOf(sharp.id) < ids(lv).indexOf(blunt.id));

        // a started match I did not apply to opens its detail
        clickRow(lv, items(lv).get(ids(lv).indexOf(sharp.id)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sharp.id, next.getExtras().get("ARG_MATCH_ID"));
    }

    @Test
    public void specialReadAndInviteLists() {
        login(newMobile());
        for (int type : new int[]{SpecialMatchActivity.ARG_READ_MATCH, SpecialMatchActivity.ARG_INVITE_MATCH}) {
            List<Long> special = new ArrayList<>();
            // Expects every server match whose special equals the screen's type, in the map's
            // iteration order, and the screen must reproduce that list exactly.
            for (Model.Match m : state().model.matches.values()) if (m.special == type) special.add(m.id);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialMatchActivity.class).putExtra("ARG_TYPE", type);
            SpecialMatchActivity a = open(SpecialMatchActivity.class, intent);
            ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvCompetitionList)).getRefreshableView();
            idleUntil(() -> !items(lv).isEmpty(), 10000);
            assertEquals(special, ids(lv));
            // The title string depends on the type passed in ARG_TYPE.
            assertEquals(a.getString(type == SpecialMatchActivity.ARG_READ_MATCH ? R.string.read_competition : R.string.invite_competition),
                    ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
            // Tapping the first row must open the detail of the first expected match.
            clickRow(lv, items(lv).get(0));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MatchDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(special.get(0), next.getExtras().get("ARG_MATCH_ID"));
        }
    }

    @Test
    public void listsStopTheirTickerWhenClosed() {
        login(newMobile());
        for (Class<? extends Activity> type : List.of(AllMatchActivity.class, SpecialMatchActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type,
                    new Intent(RuntimeEnvironment.getApplication(), type)).setup();
            // Reflection reaches the screen's private countdown handler and runnable. A tick must
            // be posted after setup and removed once the screen is destroyed, so no tick runs for
            // a closed screen.
            Handler handler = ReflectionHelpers.getField(c.get(), "countDownhandler");
            Runnable tick = ReflectionHelpers.getField(c.get(), "countDownRunnable");
            assertTrue(handler.hasCallbacks(tick));
            c.pause().stop().destroy();
            assertFalse(handler.hasCallbacks(tick));
        }
    }
}
