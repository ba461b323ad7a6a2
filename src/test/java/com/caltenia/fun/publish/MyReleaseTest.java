/*
 * Publishes matches through the form helpers: a PK match with a 100 prize left unpaid and a free
 * any-time match. It checks how MyReleaseCompetitionActivity lists them, newest first, with label,
 * status, time and money. Tapping a row must open MatchDetailActivity marked as my release.
 * AllMatchActivity must show the paid match first and never the unpaid one. The second test puts a
 * PK match with only a money prize straight into the server State and checks that its prize is
 * shown.
 */
package com.caltenia.fun.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllMatchActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.PublishMatchActivity;
import com.caltenia.fun.activity.myfragment.MyReleaseCompetitionActivity;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.Model;
import apistub.State;

/** The matches I published, each opening its detail screen as my release; only paid ones are in the lists. */
@RunWith(RobolectricTestRunner.class)
public class MyReleaseTest extends PublishSupport {

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myMatchesAreListedNewestFirstAndOpenAsMine() {
        login(newMobile());
        PublishMatchActivity pk = openForm(R.id.ll_pk_match);
        fill(pk, "我的PK赛", "100");
        publish(pk); // left unpaid
        Model.Match unpaid = lastMatch();
        PublishMatchActivity any = openForm(R.id.ll_any_time_join_match);
        fill(any, "我的随时赛", "0");
        publish(any);
        Model.Match free = lastMatch();

        MyReleaseCompetitionActivity mine = open(MyReleaseCompetitionActivity.class, null);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lvMyRelease)).getRefreshableView();
        // Header rows come before the data rows in the adapter, so every data position is offset
        // by this count.
        int header = list.getHeaderViewsCount();
        // Waits for exactly two data rows, one per published match.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == header + 2, 10000);
        // With no convertView, getView builds each row from scratch, so its text reflects the
        // bound data.
        View first = list.getAdapter().getView(header, null, list);
        View second = list.getAdapter().getView(header + 1, null, list);
        // The any-time match was published second, so newest-first order puts it on top.
        assertEquals("我的随时赛", rowText(first, R.id.tv_match_label));
        assertEquals(mine.getString(R.string.check_match_detail), rowText(first, R.id.tv_apply));
        // The row shows the creation time formatted by Model.time with its first five characters
        // dropped.
        assertEquals(Model.time(free.create_millis).substring(5), rowText(first, R.id.tv_start_time));
        assertEquals("我的PK赛", rowText(second, R.id.tv_match_label));
        assertEquals("待支付", rowText(second, R.id.tv_apply));
        // A 100 prize is shown as a decimal, 100.0.
        assertEquals("100.0", rowText(second, R.id.tv_money));

        // Position and id are both header + 1, which selects the second data row, the unpaid
        // match.
        list.performItemClick(second, header + 1, header + 1);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid.id, detail.getLongExtra("ARG_MATCH_ID", 0));
        assertEquals(1, detail.getIntExtra("ARG_IS_MY_RELEASE", 0));

        // all matches: the published one first (open, newest), the unpaid one not at all
        AllMatchActivity all = open(AllMatchActivity.class, null);
        ListView lv = ((PullToRefreshListView) all.findViewById(R.id.lvCompetitionList)).getRefreshableView();
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount(), 10000);
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            long id = ((ResponseBean.CompetitionInfo) lv.getAdapter().getItem(i)).summary.match_id;
            // Only the first data row may be the free match, and the unpaid match must appear in
            // no row.
            assertEquals(i == lv.getHeaderViewsCount(), id == free.id);
            assertNotEquals(unpaid.id, id);
        }
    }

    @Test
    public void myPkMatchWithAPrizeAloneShowsItsPrize() {
        // login returns the server reply, whose data.uid is my user id.
        long me = login(newMobile()).data.uid;
        State st = server().state();
        synchronized (st) {
            Model.Match m = new Model.Match();
            m.id = st.nextId();
            m.type = Model.TYPE_PK;
            m.title = "只有奖金";
            // With me as promoter it appears in my list, although it was put into the State
            // directly without any publish or payment step.
            m.promoter_uid = me;
            m.award_list.add(new Model.AwardItem(1, "奖金", "30"));
            m.start_millis = System.currentTimeMillis() + 3600_000;
            st.model.matches.put(m.id, m);
        }

        MyReleaseCompetitionActivity mine = open(MyReleaseCompetitionActivity.class, null);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lvMyRelease)).getRefreshableView();
        int header = list.getHeaderViewsCount();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == header + 1, 10000);
        View row = list.getAdapter().getView(header, null, list);
        assertEquals("只有奖金", rowText(row, R.id.tv_match_label));
        // The lone 30 money prize is shown as 30.0.
        assertEquals("30.0", rowText(row, R.id.tv_money));
    }
}
