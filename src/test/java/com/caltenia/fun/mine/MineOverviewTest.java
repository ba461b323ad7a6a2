/*
 * Checks the Mine tab of the main screen. It loads the caller's overview, then changes the
 * server's state directly: two applied matches, an unopened award, a sign-in for today and a
 * filled profile. After a pause and resume it checks that the counters, badges, name, sex and age
 * follow. Each row is then tapped, and the intent it starts is checked for the right screen and,
 * where there are extras, their values.
 */
package com.caltenia.fun.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.MyApplyActivity;
import com.caltenia.fun.activity.myfragment.MyMoneyActivity;
import com.caltenia.fun.activity.myfragment.MyRedPacketActivity;
import com.caltenia.fun.activity.myfragment.MyReleaseCompetitionActivity;
import com.caltenia.fun.activity.myfragment.MyTBeansActivity;
import com.caltenia.fun.activity.myfragment.MyTitleActivity;
import com.caltenia.fun.activity.myfragment.PersonalHomePageActivity;
import com.caltenia.fun.activity.myfragment.SettingActivity;
import com.caltenia.fun.activity.myfragment.SignInActivity;
import com.caltenia.fun.activity.myfragment.SystemRankingActivity;
import com.caltenia.fun.activity.myfragment.UserProfileActivity;
import com.caltenia.fun.common.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.Model;
import apistub.State;

/** The Mine tab shows the caller's overview from user/get_mine_page_info; each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MineOverviewTest extends ApiTestSupport {

    @Test
    public void mineTabShowsTheOverviewAndOpensEachRow() {
        String mobile = newMobile();
        login(mobile);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_mine).performClick();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 3 is the Mine page.
        View mine = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":3").getView();
        TextView notStarted = mine.findViewById(R.id.tvApplyNotStartedNum);
        TextView over = mine.findViewById(R.id.tvApplyIsEnd);
        TextView signState = mine.findViewById(R.id.tvSignState);
        // The not_sign text only appears once the first overview has loaded, so the assertions
        // below see loaded values.
        idleUntil(() -> main.getString(R.string.not_sign).equals(signState.getText().toString()), 10000);
        assertEquals("0", notStarted.getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.tvRedPacketUnopened).getVisibility());

        // the user applies to a match that starts in two days and to one whose results are out, wins an
        // unopened red packet, signs in today and fills the profile
        State st = server().state();
        State.User u = st.userByMobile(mobile);
        long now = System.currentTimeMillis();
        synchronized (st) {
            // A PK match starting in two days with results not decided is counted as not started.
            applied(st, u, now + 2 * 86400000L, false);
            Model.Award award = new Model.Award();
            award.id = st.nextId();
            award.uid = u.uid;
            // A match that started an hour ago with decided results is counted in tvApplyIsEnd.
            // The type 2 award of 1.5 on it makes the unopened red packet badge show.
            award.match_id = applied(st, u, now - 3600000L, true).id;
            award.type = 2;
            award.amount = 1.5;
            st.model.awards.put(award.id, award);
            // Adds today's date as yyyy-MM-dd, in the JVM's default time zone, to the wallet's
            // sign days, so the tab is expected to report signed.
            st.model.wallet(u.uid).sign_days.add(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
            u.name = "答题王";
            u.birth = "2000-05-01";
            u.sex = 1;
        }
        // A pause and resume makes the tab load the overview again, and the wait for signed marks
        // the new load.
        controller.pause().resume();
        idleUntil(() -> main.getString(R.string.signed).equals(signState.getText().toString()), 10000);
        assertEquals("1", notStarted.getText().toString());
        assertEquals("1", over.getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvRedPacketUnopened).getVisibility());
        assertEquals("答题王", ((TextView) mine.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvPersonMan).getVisibility());
        // The expected age is the current year on a GMT+8 clock minus the birth year 2000.
        Time year = new Time("GMT+8"); // this year on the device's clock
        year.setToNow();
        int age = year.year - 2000;
        assertEquals(age + main.getString(R.string.age), ((TextView) mine.findViewById(R.id.tvAge)).getText().toString());

        Intent signIn = open(mine, R.id.llSignIn, SignInActivity.class);
        // -1 as the default means a missing extra fails rather than passing as 0. 1 is expected
        // because the user signed in today.
        assertEquals(1, signIn.getIntExtra("ARG_IS_SIGNED", -1));
        // The expected values come from the server's seed data, not from constants in the test.
        assertEquals(st.seed.get("sign_point").getAsInt(), signIn.getIntExtra("ARG_SIGN_POINT", -1));
        assertEquals(st.seed.get("help_url").getAsString(), open(mine, R.id.llMyHelp, WebViewActivity.class).getStringExtra("ARG_URL"));
        assertEquals(u.uid, open(mine, R.id.tvMyHomePager, PersonalHomePageActivity.class).getLongExtra("ARG_USER_ID", 0));
        open(mine, R.id.ivMyInfo, UserProfileActivity.class);
        open(mine, R.id.llMyApply, MyApplyActivity.class);
        open(mine, R.id.llMyWallet, MyMoneyActivity.class);
        open(mine, R.id.llMyIntegral, MyTBeansActivity.class);
        open(mine, R.id.llMyRelease, MyReleaseCompetitionActivity.class);
        open(mine, R.id.llMyRedPacket, MyRedPacketActivity.class);
        open(mine, R.id.llMyRanking, SystemRankingActivity.class);
        open(mine, R.id.llMyRank, MyTitleActivity.class);
        open(mine, R.id.llSetting, SettingActivity.class);
    }

    /** a PK match the user applied to, starting at start */
    private static Model.Match applied(State st, State.User u, long start, boolean resultsDecided) {
        Model.Match m = new Model.Match();
        m.id = st.nextId();
        m.type = Model.TYPE_PK;
        m.title = "周末知识赛";
        m.award_list.add(new Model.AwardItem(1, "奖金", "10"));
        m.award_list.add(new Model.AwardItem(2, "红包", "5"));
        m.apply_limit = 10;
        m.start_millis = start;
        m.results_decided = resultsDecided;
        m.applicants.put(u.uid, System.currentTimeMillis());
        st.model.matches.put(m.id, m);
        return m;
    }

    /** clicks the row and checks the screen it opens; the intent */
    private static Intent open(View mine, int row, Class<?> screen) {
        mine.findViewById(row).performClick();
        // Read from the application's shadow rather than an activity's. The intent is removed once
        // returned, so each call sees only the start caused by its own click.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
