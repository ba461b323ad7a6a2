/*
 * Checks the title screen against the count of right answers kept in the server state, before and
 * after a played match, and checks that tapping a system ranking tab only changes the tab colours.
 */
package com.caltenia.fun.play;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.MyTitleActivity;
import com.caltenia.fun.activity.myfragment.SystemRankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.Model;

/** My title from all my right answers (user/get_honor), and the system ranking's tabs. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest extends PlayTestSupport {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void titleRisesWithRightAnswers() {
        long me = newUser();
        MyTitleActivity a = Robolectric.buildActivity(MyTitleActivity.class).setup().get();
        // The title is filled in after setup, so the test waits until it is not empty.
        idleUntil(() -> !text(a, R.id.tvTitleName).isEmpty(), 10000);
        assertEquals("童生", text(a, R.id.tvTitleName));
        assertEquals("下一头衔：秀才（累计答对10题）", text(a, R.id.tvNextTitleName));
        assertEquals(View.GONE, a.findViewById(R.id.tvMaximum).getVisibility());
        assertEquals("累计答对500题", text(a, R.id.tvZhuangYuanNum));

        // ten right answers (and a wrong one) in an any-time match
        Model.Match m = newMatch(Model.TYPE_ANY_TIME, System.currentTimeMillis() + 60000, 10000, 0, 0, "A,A,A,A,A,A,A,A,A,A,A", me);
        play(m.id, "A", "A", "A", "A", "A", "A", "A", "A", "A", "A", "B");
        MyTitleActivity again = Robolectric.buildActivity(MyTitleActivity.class).setup().get();
        idleUntil(() -> !text(again, R.id.tvTitleName).isEmpty(), 10000);
        // Exactly 10 right answers reach 秀才, so the threshold counts as reached at equality.
        assertEquals("秀才", text(again, R.id.tvTitleName));
        assertEquals("累计答对10题", text(again, R.id.tvQuestionNum));
        assertEquals("下一头衔：举人（累计答对30题）", text(again, R.id.tvNextTitleName));
    }

    @Test
    public void systemRankingTabsOnlyRecolour() {
        SystemRankingActivity a = Robolectric.buildActivity(SystemRankingActivity.class).setup().get();
        // Only text colours are checked after the tap.
        a.findViewById(R.id.tvSystemBonus).performClick();
        int red = a.getResources().getColor(R.color.app_primary_color_red);
        int black = a.getResources().getColor(R.color.app_font_black_2);
        assertEquals(red, ((TextView) a.findViewById(R.id.tvSystemBonus)).getCurrentTextColor());
        assertEquals(black, ((TextView) a.findViewById(R.id.tvSystemRanking)).getCurrentTextColor());
    }
}
