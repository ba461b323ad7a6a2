/*
 * Writes award records straight into the server's state, then opens the award ranking from the
 * home tab's ticker and checks the order of the names, my place and my total. Rows are read from
 * the pull-to-refresh list's inner ListView, skipping its header rows and any item that is not a
 * TextEntity. A final check with a new user covers someone who has won nothing.
 */
package com.caltenia.fun.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.AwardRankActivity;
import com.caltenia.fun.refresh.PullToRefreshListView;
import com.caltenia.fun.view.textloopswitch.TextEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import apistub.Model;
import apistub.State;

/** The award ranking (all prizes and red packets a user won) and my place in it, from the home ticker. */
@RunWith(RobolectricTestRunner.class)
public class AwardRankTest extends PlayTestSupport {

    /** names the user and gives them awards of a match */
    private static void won(long uid, String name, double... amounts) {
        // Each award needs a match id; this PK match with no entrants supplies it.
        Model.Match m = newMatch(Model.TYPE_PK, 0, 10000, 0, 0, "A");
        State st = server().state();
        synchronized (st) {
            st.user(uid).name = name;
            for (double amount : amounts) {
                Model.Award a = new Model.Award();
                // Ids come from the state's counter, so they cannot clash with other awards in the
                // map.
                a.id = st.nextId();
                a.uid = uid;
                a.match_id = m.id;
                a.type = 1;
                a.amount = amount;
                st.model.awards.put(a.id, a);
            }
        }
    }

    private static String field(AwardRankActivity a, String name) {
        return ((TextView) ReflectionHelpers.getField(a, name)).getText().toString();
    }

    private static List<String> names(AwardRankActivity a) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_award_rank)).getRefreshableView();
        List<String> names = new ArrayList<>();
        // The loop starts after the header rows and stops while the adapter is still null, so an
        // unloaded list reads as empty.
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof TextEntity) names.add(((TextEntity) lv.getItemAtPosition(i)).userName);
        }
        return names;
    }

    @Test
    public void rankedByAllTheyWon() {
        // A suffix from nanoTime keeps these names apart from users made by other tests on the
        // same server, so indexOf finds exactly these three.
        String tag = String.valueOf(System.nanoTime() % 100000);
        long first = newUser();
        // The totals are 600000 + 400000 = 1,000,000 here, 800,000 for the third and 900,000 for
        // me. The list must therefore read first, me, third.
        won(first, "甲" + tag, 600000, 400000);
        long third = newUser();
        won(third, "丙" + tag, 800000);
        long me = newUser();
        won(me, "乙" + tag, 900000);

        // the home tab's ticker of the ranking opens it
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":0");
        View ticker = ReflectionHelpers.getField(home, "textLoopSwitchView");
        // The touch only works once the ticker has a click listener, which is set after the home
        // data arrives.
        idleUntil(() -> ReflectionHelpers.getField(ticker, "onClickListener") != null, 10000);
        // One ACTION_DOWN at 0,0 is enough to make the ticker start the ranking screen.
        ticker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent open = shadowOf(main).getNextStartedActivity();
        c.pause().stop().destroy();
        AwardRankActivity a = Robolectric.buildActivity(AwardRankActivity.class, open).setup().get();
        // The test waits for the lowest of the three and for my ranking text, so that both parts
        // of the screen have loaded.
        idleUntil(() -> names(a).contains("丙" + tag) && !field(a, "tv_ranking").isEmpty(), 10000);
        List<String> names = names(a);
        int mine = names.indexOf("乙" + tag);
        assertTrue(mine > 0);
        assertEquals(mine - 1, names.indexOf("甲" + tag));
        assertEquals(mine + 1, names.indexOf("丙" + tag));
        // The ranking is one-based, so list index mine is place mine + 1.
        assertEquals(String.valueOf(mine + 1), field(a, "tv_ranking"));
        // My own total of 900000 is shown as a double.
        assertEquals("900000.0", field(a, "tv_award"));

        // nothing won: not on the list
        newUser();
        // Built after newUser, this screen is for a user with no awards.
        AwardRankActivity none = Robolectric.buildActivity(AwardRankActivity.class).setup().get();
        idleUntil(() -> !field(none, "tv_award").isEmpty(), 10000);
        assertEquals("未上榜", field(none, "tv_ranking"));
        assertEquals("0.0", field(none, "tv_award"));
    }
}
