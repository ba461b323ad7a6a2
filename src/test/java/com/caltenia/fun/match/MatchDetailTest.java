/*
 * Exercises the match detail screen, its applicant list and its ranking under Robolectric, against
 * matches, applicants, answering sessions and awards written directly into the server's state
 * before any screen opens. Each test builds its data, opens a screen through MatchTestSupport.open
 * or show, then waits for a page or for list rows by running the main looper. It checks text and
 * visibility. Screens that the detail page starts are read from its shadow's next started intent
 * and opened in turn, so they load the same match id.
 */
package com.caltenia.fun.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.ApplyListActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.MatchRankingActivity;
import com.caltenia.fun.fragment.MatchDetailFragment;
import com.caltenia.fun.fragment.MatchNoticeFragment;
import com.caltenia.fun.fragment.MatchRuleFragment;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import apistub.Model;
import apistub.State;

/** View a match - its detail and rules pages, its applicants and its ranking. */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest extends MatchTestSupport {

    /** the page of type shown by the detail screen, once laid out */
    static <T extends Fragment> T page(MatchDetailActivity a, Class<T> type) throws Exception {
        // Advances the main looper's clock a second at a time so the detail screen can add and lay
        // out its pages. It fails after 10 s of real time, then looks the fragment up again to
        // return it.
        runClockUntil(() -> shown(a, type) != null, 10000);
        return shown(a, type);
    }

    /**
     * Returns the first fragment of the type in the fragment manager's list whose view exists, so
     * a page that is added but not yet laid out counts as absent. It returns null when there is
     * none.
     */
    private static <T extends Fragment> T shown(MatchDetailActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /**
     * The view under id must be a TextView, otherwise the cast throws. A missing id makes
     * findViewById return null and the call throw.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Gives the award the state's next id and files it in the model's awards map under that id. It
     * holds the state's lock like every builder in MatchTestSupport.
     */
    private static void award(Model.Match m, State.User u, int type, double amount, int rank) {
        synchronized (state()) {
            Model.Award a = new Model.Award();
            a.id = state().nextId();
            a.uid = u.uid;
            a.match_id = m.id;
            a.type = type;
            a.amount = amount;
            a.rank = rank;
            state().model.awards.put(a.id, a);
        }
    }

    @Test
    public void detailApplicantsAndRankingOfAStartedMatch() throws Exception {
        // Looks up the logged-in user's State.User by uid so its name can be set; "我" is then
        // expected first in the applicants list.
        State.User me = state().user(login(newMobile()).data.uid);
        me.name = "我";
        // For a PK match newMatch sets the start to now plus inMillis, so -MINUTE gives a match
        // that started a minute ago.
        Model.Match m = newMatch(Model.TYPE_PK, "详情赛", -MINUTE, "100", "50");
        // The three sessions give 3 + 1 + 2 = 6 of 9 answers right for the match as a whole, and 2
        // of 3 for the logged-in user.
        State.User first = applicant(m, "甲", 3, 3);
        State.User second = applicant(m, "乙", 1, 3);
        apply(m, me.uid, 2, 3);
        // Together with the awards below, this is the state in which the detail page is expected
        // to show its ranking row.
        m.results_decided = true;
        // 甲 gets 100 of type 1 and 10 of type 2, which the ranking sums to 110.00元 with llPrize
        // shown. 乙 gets only 5 of type 2, so 5.00元 with llPrize gone.
        award(m, first, 1, 100, 1);
        award(m, first, 2, 10, 1);
        award(m, second, 2, 5, 2);

        MatchDetailActivity a = open(MatchDetailActivity.class, intent(MatchDetailActivity.class, m.id));
        View detail = page(a, MatchDetailFragment.class).getView();
        assertEquals("100", text(detail, R.id.tvTotalMoney));
        assertEquals("50", text(detail, R.id.tvTotalRedPacket));
        // newMatch always sets question_num to 3.
        assertEquals("3", text(detail, R.id.tvQuestionVolume));
        // the match's stats (players, accuracy 6/9) and mine (2 of 3 right)
        ListView stats = (ListView) detail.findViewById(R.id.lvMatchResult);
        // Four stat rows. Item 1 is the accuracy 6/9 = 0.667, shown rounded as "67%", and item 2
        // is the user's own 2 of 3.
        assertEquals(4, stats.getAdapter().getCount());
        assertEquals("67%", ((ResponseBean.StatList) stats.getAdapter().getItem(1)).value);
        assertEquals("2/3", ((ResponseBean.StatList) stats.getAdapter().getItem(2)).value);
        // applied, started: the button enters the match
        assertEquals(a.getString(R.string.to_join_in), text(a.getWindow().getDecorView(), R.id.tvApply));

        // the rules page of a PK match
        a.findViewById(R.id.tvMatchRule).performClick();
        View rules = page(a, MatchRuleFragment.class).getView();
        assertEquals(View.VISIBLE, rules.findViewById(R.id.ll_pk_match_rule).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.ll_any_time_match_rule).getVisibility());

        // three avatars, then the "more users" slot opens the applicants; the ranking row the winners
        detail.findViewById(R.id.iv_four).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the ranking
        // click gets the ranking's intent, not this one again.
        Intent applicants = shadowOf(a).getNextStartedActivity();
        assertEquals(ApplyListActivity.class.getName(), applicants.getComponent().getClassName());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llMatchRanking).getVisibility());
        detail.findViewById(R.id.llMatchRanking).performClick();
        Intent winners = shadowOf(a).getNextStartedActivity();

        // show() pauses and stops the detail screen before this one starts.
        ApplyListActivity list = open(ApplyListActivity.class, applicants);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lvApplyList)).getRefreshableView();
        idleUntil(() -> items(lv).size() == 3, 10000);
        List<String> names = new ArrayList<>();
        for (Object o : items(lv)) names.add(((ResponseBean.ApplyListInfo) o).name);
        // Newest first: apply() stores strictly increasing times, so the user, who applied last,
        // comes before 乙 and 甲.
        assertEquals(List.of("我", "乙", "甲"), names);

        // the ranking: one row a winner, prize and red packet summed
        MatchRankingActivity ranking = open(MatchRankingActivity.class, winners);
        ListView rows = ((PullToRefreshListView) ranking.findViewById(R.id.lvMatchRanking)).getRefreshableView();
        // Only 甲 and 乙 have awards, so the logged-in user has no ranking row.
        idleUntil(() -> items(rows).size() == 2, 10000);
        View top = row(rows, items(rows).get(0));
        assertEquals("甲", text(top, R.id.tvName));
        assertEquals("110.00元", text(top, R.id.tvMoney));
        assertEquals(View.VISIBLE, top.findViewById(R.id.llPrize).getVisibility());
        View next = row(rows, items(rows).get(1));
        assertEquals("5.00元", text(next, R.id.tvMoney));
        assertEquals(View.GONE, next.findViewById(R.id.llPrize).getVisibility());
    }

    @Test
    public void anyTimeMatchNotApplied() throws Exception {
        login(newMobile());
        // For an any-time match newMatch makes the second award item type 4, holding the text
        // "答对3题", which tvTotalRedPacket shows as is. The match started now and ends an hour from
        // now.
        Model.Match m = newMatch(Model.TYPE_ANY_TIME, "随时赛详情", HOUR, "30", "答对3题");
        State.User winner = applicant(m, "丁", 3, 3);
        award(m, winner, 1, 30, 1);

        MatchDetailActivity a = open(MatchDetailActivity.class, intent(MatchDetailActivity.class, m.id));
        View detail = page(a, MatchDetailFragment.class).getView();
        assertEquals("答对3题", text(detail, R.id.tvTotalRedPacket));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llSchedule).getVisibility());
        // any-time matches have no ranking row; one avatar, then "more users"
        assertEquals(View.GONE, detail.findViewById(R.id.llMatchRanking).getVisibility());
        // With a single applicant only one avatar is filled, so iv_two is the "more users" slot.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_two).getVisibility());
        // The logged-in user has not applied, so the button offers to apply rather than to enter.
        assertEquals(a.getString(R.string.go_to_apply), text(a.getWindow().getDecorView(), R.id.tvApply));
        a.findViewById(R.id.tvMatchRule).performClick();
        View rules = page(a, MatchRuleFragment.class).getView();
        assertEquals(View.VISIBLE, rules.findViewById(R.id.ll_any_time_match_rule).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.ll_pk_match_rule).getVisibility());
    }

    @Test
    public void signupProgressFillShowsOnItsBar() throws Exception {
        login(newMobile());
        Model.Match m = newMatch(Model.TYPE_ANY_TIME, "进度赛", HOUR, "30", "答对3题");
        // One applicant of a limit of 2 is half full, so the bar's filled part is 50%.
        m.apply_limit = 2;
        applicant(m, "戊", 0, 0);
        MatchDetailActivity a = open(MatchDetailActivity.class, intent(MatchDetailActivity.class, m.id));
        View bar = page(a, MatchDetailFragment.class).getView().findViewById(R.id.progressBar);
        List<Integer> colours = new ArrayList<>(); // the bar, then its filled part (50%)
        // The Canvas subclass records each round rect's paint colour instead of drawing it. The
        // bar is expected to draw exactly two round rects, its track and its fill, in different
        // colours.
        bar.draw(new Canvas(Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        assertEquals(2, colours.size());
        assertNotEquals(colours.get(0), colours.get(1));
    }

    @Test
    public void thePagesComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
        login(newMobile());
        Model.Match m = newMatch(Model.TYPE_PK, "重建赛", HOUR, "100", "50");
        // The controller is kept, not just the activity, because recreate() needs it.
        ActivityController<MatchDetailActivity> c = show(Robolectric.buildActivity(MatchDetailActivity.class,
                intent(MatchDetailActivity.class, m.id)));
        page(c.get(), MatchDetailFragment.class);
        c.get().findViewById(R.id.tvMatchDetail).performClick(); // the notice, detail and rules pages all held
        // Waiting for the rules page too means every page exists before the screen is rebuilt.
        page(c.get(), MatchRuleFragment.class);

        // recreate() destroys the activity and builds a new one from its saved state. From here
        // c.get() returns the new instance, so every page is looked up on it.
        c.recreate();
        assertEquals("100", text(page(c.get(), MatchDetailFragment.class).getView(), R.id.tvTotalMoney));
        assertEquals(View.VISIBLE, page(c.get(), MatchRuleFragment.class).getView().findViewById(R.id.ll_pk_match_rule).getVisibility());
        // page() fails after 10 s if no notice page with a view comes back after the rebuild.
        page(c.get(), MatchNoticeFragment.class);
    }

    @Test
    public void applicantsPagedThenBackAndARefreshWithoutNetwork() throws Exception {
        login(newMobile());
        Model.Match m = newMatch(Model.TYPE_PK, "报名多", HOUR, "100", "50");
        // Fifteen applicants, so the first page holds 10 and a pull up loads the other 5.
        for (int i = 0; i < 15; i++) applicant(m, "报名" + i, 0, 0);
        ActivityController<ApplyListActivity> c = show(Robolectric.buildActivity(ApplyListActivity.class,
                intent(ApplyListActivity.class, m.id)));
        PullToRefreshListView list = (PullToRefreshListView) c.get().findViewById(R.id.lvApplyList);
        ListView lv = list.getRefreshableView();
        idleUntil(() -> items(lv).size() == 10, 10000);
        // Passing true calls onPullUpToRefresh, which asks for the next page.
        pull(list, true);
        idleUntil(() -> items(lv).size() == 15, 10000);
        // back from an applicant's home page: the list loads again, no applicant twice
        c.pause().stop().start().resume();
        // Waits until the row count has left 15, that is, until the reload has replaced the list.
        idleUntil(() -> items(lv).size() != 15, 10000);
        List<Long> uids = new ArrayList<>();
        for (Object o : items(lv)) uids.add(((ResponseBean.ApplyListInfo) o).uid);
        assertEquals(10, uids.size());
        assertEquals(10, new HashSet<>(uids).size());

        // a pull down with the network gone: the refresh ends
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Puts the view in its refreshing state before the pull down, so the test can see that
        // state end.
        list.setRefreshing(true);
        pull(list, false);
        // STATE_RESET and mState are read reflectively. The wait ends when the view is back to
        // reset, and the 10 rows already loaded stay.
        int reset = ReflectionHelpers.getStaticField(PullToRefreshBase.class, "STATE_RESET");
        idleUntil(() -> (int) ReflectionHelpers.getField(list, "mState") == reset, 10000);
        assertEquals(10, items(lv).size());
    }
}
