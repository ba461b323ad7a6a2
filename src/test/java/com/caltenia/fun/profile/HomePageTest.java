/*
 * Opens PersonalHomePageActivity for another player, reached from a match's applicant list, and
 * for the logged-in user, reached from the Mine tab. Matches and awards are written straight into
 * the server state. The tests check the head figures, the timeline rows and their paging through
 * pullUp, and that a recycled row shows no stale red-packet fields. They also check that coming
 * back from a match reloads the timeline from its first page. In the timeline list three positions
 * come before the first entry: the head is at 1, the empty notice at 2 and the newest entry at 3.
 */
package com.caltenia.fun.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.ApplyListActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.myfragment.PersonalHomePageActivity;
import com.caltenia.fun.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.Model;
import apistub.State;

/** My own and another player's home page (PersonalHomePageActivity), from the Mine tab and the applicant list. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends ScreenTestSupport {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** a player who published 4 PK matches, applied to and finished each; the last one won a prize and a red packet */
    private static Model.Match[] playerWithFourMatches(State.User p) {
        State st = server().state();
        Model.Match[] ms = new Model.Match[4];
        synchronized (st) {
            // An hour back, so every time set below lies in the past.
            long base = System.currentTimeMillis() - 3600_000;
            for (int i = 0; i < 4; i++) {
                Model.Match m = ms[i] = new Model.Match();
                m.id = st.nextId();
                m.type = Model.TYPE_PK;
                m.title = "擂台" + i;
                m.promoter_uid = p.uid;
                m.promoter_name = p.name;
                m.question_num = 5;
                m.award_list.add(new Model.AwardItem(1, "奖金", "10.00"));
                m.award_list.add(new Model.AwardItem(2, "红包", "2.00"));
                // One minute apart, so match 3 is the newest and match 0 the oldest in the
                // timeline.
                m.create_millis = base + i * 60_000;
                m.start_millis = m.create_millis + 10_000;
                // Applied 1 s after creation and finished 20 s after it with 3 of the 5 questions
                // right.
                m.applicants.put(p.uid, m.create_millis + 1000);
                Model.Session s = new Model.Session();
                s.uid = p.uid;
                s.correct = 3;
                s.finished = true;
                s.finish_millis = m.create_millis + 20_000;
                m.sessions.put(p.uid, s);
                m.results_decided = true; // its prizes are the ones below
                st.model.matches.put(m.id, m);
            }
            // Only match 3 pays out: type 1 is a prize of 6.50 and type 2 a red packet of 1.20,
            // while every match offers 10.00 and 2.00 in its award_list.
            for (int type = 1; type <= 2; type++) {
                Model.Award a = new Model.Award();
                a.id = st.nextId();
                a.uid = p.uid;
                a.match_id = ms[3].id;
                a.type = type;
                a.amount = type == 1 ? 6.5 : 1.2;
                st.model.awards.put(a.id, a);
            }
        }
        return ms;
    }

    /** the finger drags the list up past its end and lets go: the list asks for more */
    private static void pullUp(PullToRefreshListView lv) {
        ListView list = lv.getRefreshableView();
        // The drag only counts as a pull-up once the list's last item is on screen, so the test
        // waits for that first.
        list.setSelection(list.getCount() - 1);
        idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 10000);
        long t = SystemClock.uptimeMillis();
        // Down at y 400, then moves to 300 and 0, then up: a 400 px upward drag over 30 ms at x
        // 100.
        float[] ys = {400, 300, 0};
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    @Test
    public void applicantsHomePageShowsTheirMatchesAndPagedTimeline() {
        login(newMobile());
        State.User p = server().state().newUser();
        p.name = "小李";
        p.sex = 2;
        Model.Match[] ms = playerWithFourMatches(p);

        ApplyListActivity applicants = open(ApplyListActivity.class, new Intent().putExtra("ARG_MATCH_ID", ms[3].id));
        ListView applyList = ((PullToRefreshListView) applicants.findViewById(R.id.lvApplyList)).getRefreshableView();
        // A count of 2 is one header plus p, the only applicant.
        idleUntil(() -> applyList.getAdapter() != null && applyList.getCount() == 2, 10000);
        applyList.performItemClick(null, 1, 0);
        Intent toHome = shadowOf(applicants).getNextStartedActivity();
        assertEquals(p.uid, toHome.getLongExtra(PersonalHomePageActivity.ARG_USER_ID, 0));

        PersonalHomePageActivity home = open(PersonalHomePageActivity.class, toHome);
        PullToRefreshListView lv = home.findViewById(R.id.lvMatchComment);
        ListView list = lv.getRefreshableView();
        // Four matches give twelve timeline entries; the first page holds ten, so the count is 3 +
        // 10.
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 3 + 10, 10000);
        View head = list.getAdapter().getView(1, null, list);
        // The head fills in after its own load; this player expects "4" there and a fresh user
        // "0".
        idleUntil(() -> "4".equals(text(head, R.id.tvRank)), 10000);
        assertEquals("小李", text(head, R.id.tvName));
        assertEquals("6.50", text(head, R.id.tvPrize));
        assertEquals("1.20", text(head, R.id.tvRedPacket));

        View row = list.getAdapter().getView(3, null, list); // the newest event
        assertEquals("完成了比赛", text(row, R.id.tvAction));
        assertEquals("擂台3", text(row, R.id.tvCompetitionTitle));
        // 3/5 comes from the session, and 6.50 and 1.20 are the awards actually won.
        assertEquals("答对3/5题，获得奖金6.50元，获得红包1.20元", text(row, R.id.tvCommentContent));
        assertEquals("奖金", text(row, R.id.tvTypeOne));
        assertEquals("红包", text(row, R.id.tvTypeTwo));
        // Shows the offered 2.00 from award_list, not the 1.20 won.
        assertEquals("2.00", text(row, R.id.tvTotalRedPacket));
        assertEquals("个人PK赛", text(row, R.id.tvCompetition));

        pullUp(lv);
        // pullUp fetches the remaining two entries, so the count becomes 3 + 12 and the oldest
        // sits at 3 + 11.
        idleUntil(() -> list.getCount() == 3 + 12, 10000);
        assertEquals("发布了比赛", text(list.getAdapter().getView(3 + 11, null, list), R.id.tvAction)); // the oldest

        list.performItemClick(null, 3, 0);
        Intent toMatch = shadowOf(home).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), toMatch.getComponent().getClassName());
        assertEquals(ms[3].id, toMatch.getSerializableExtra("ARG_MATCH_ID"));
    }

    @Test
    public void aRowReusedForAnEventWithAPrizeAloneShowsNoRedPacket() {
        login(newMobile());
        State st = server().state();
        State.User p = st.newUser();
        synchronized (st) {
            // Two published matches only, so the timeline has two entries, with the newer one at
            // 3.
            for (int i = 0; i < 2; i++) { // published: first with a prize and a red packet, then with a prize alone
                Model.Match m = new Model.Match();
                m.id = st.nextId();
                m.type = Model.TYPE_PK;
                m.title = "擂台" + i;
                m.promoter_uid = p.uid;
                m.award_list.add(new Model.AwardItem(1, "奖金", "10.00"));
                if (i == 0) m.award_list.add(new Model.AwardItem(2, "红包", "2.00"));
                // One second apart, so match 1 is the newer entry.
                m.create_millis = System.currentTimeMillis() - 60_000 + i * 1000;
                st.model.matches.put(m.id, m);
            }
        }

        PersonalHomePageActivity home = open(PersonalHomePageActivity.class,
                new Intent().putExtra(PersonalHomePageActivity.ARG_USER_ID, p.uid));
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.lvMatchComment)).getRefreshableView();
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 3 + 2, 10000);
        View row = list.getAdapter().getView(4, null, list); // the older event, both awards
        assertEquals("红包", text(row, R.id.tvTypeTwo));
        // Passing the old row as convertView: the red-packet fields it showed for the older entry
        // must come back empty for an entry with a prize alone.
        row = list.getAdapter().getView(3, row, list); // the list reuses its row for the newer one
        assertEquals("擂台1", text(row, R.id.tvCompetitionTitle));
        assertEquals("10.00", text(row, R.id.tvTotalMoney));
        assertEquals("", text(row, R.id.tvTypeTwo));
        assertEquals("", text(row, R.id.tvTotalRedPacket));
    }

    @Test
    public void mineTabOpensMyOwnHomePage() {
        login(newMobile());
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.rl_mine).performClick();
        main.findViewById(R.id.tvMyHomePager).performClick();
        Intent toHome = started(main, PersonalHomePageActivity.class);
        long me = MyApplication.getInstance().getAccount().getUserId();
        assertEquals(me, toHome.getLongExtra(PersonalHomePageActivity.ARG_USER_ID, 0));

        PersonalHomePageActivity home = open(PersonalHomePageActivity.class, toHome);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.lvMatchComment)).getRefreshableView();
        idleUntil(() -> list.getAdapter() != null, 10000);
        View head = list.getAdapter().getView(1, null, list);
        // A fresh user's head shows "0" and "0.00", and position 2 holds the empty-timeline
        // notice.
        idleUntil(() -> "0".equals(text(head, R.id.tvRank)), 10000);
        assertEquals("0.00", text(head, R.id.tvPrize));
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.tvNoComment).getVisibility());
    }

    @Test
    public void comingBackFromAMatchAfterTheSecondPageShowsNoEntryTwice() {
        login(newMobile());
        State.User p = server().state().newUser();
        playerWithFourMatches(p);
        PersonalHomePageActivity home = open(PersonalHomePageActivity.class, new Intent().putExtra(PersonalHomePageActivity.ARG_USER_ID, p.uid));
        PullToRefreshListView lv = home.findViewById(R.id.lvMatchComment);
        ListView list = lv.getRefreshableView();
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 3 + 10, 10000);
        pullUp(lv);
        idleUntil(() -> list.getCount() == 3 + 12, 10000);
        // The oldest entry, which exists only after the second page has loaded.
        list.performItemClick(null, 3 + 11, 0);
        assertEquals(MatchDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        comeBack(home); // the timeline from its first page again
        // The count drops back to 3 + 10 rather than 3 + 12 or more, so the timeline was reloaded
        // and no entry appears twice.
        idleUntil(() -> list.getCount() == 3 + 10, 10000);
        assertEquals("完成了比赛", text(list.getAdapter().getView(3, null, list), R.id.tvAction)); // the newest first
    }
}
