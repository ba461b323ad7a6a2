/*
 * Covers an any-time match's result screen, the award-rank screen it links to, the result dialog
 * raised by an HMS push once the match has ended, and a revive that re-enters the match at its
 * point cost. Players are set up by logging in each mobile in turn and calling play with its
 * answers. session then reads the logged-in user's record. Later screens are built from the
 * Intents that earlier screens started, so each step follows the app's own navigation.
 */
package com.caltenia.fun.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.AnswerActivity;
import com.caltenia.fun.activity.AnyTimeMatchAwardRankActivity;
import com.caltenia.fun.activity.AnyTimeMatchResultActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.dialog.AnyTimeMatchResultDialog;
import com.caltenia.fun.push.HwPushMessageReceiver;

import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import apistub.Model;
import apistub.State;

/** An any-time match's result, my place in its award ranking, the result pushed when it has ended, and a revive. */
@RunWith(RobolectricTestRunner.class)
public class AnyTimeResultTest extends PlayTestSupport {

    /**
     * The view is looked up on a Dialog or an Activity, so one helper serves both the result
     * screen and the pushed dialog.
     */
    private static String text(Object o, int id) {
        return ((TextView) (o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((android.app.Activity) o).findViewById(id)))
                .getText().toString();
    }

    /**
     * This reads a TextView kept in a private field of the screen, found by field name.
     */
    private static String field(Object screen, String name) {
        return ((TextView) ReflectionHelpers.getField(screen, name)).getText().toString();
    }

    @Test
    public void resultRankAndPushedResult() {
        String other = newMobile();
        long rival = login(other).data.uid;
        String mine = newMobile();
        long me = login(mine).data.uid;
        Model.Match m = newMatch(Model.TYPE_ANY_TIME, System.currentTimeMillis() + 60000, 10000, 30, 0, "A,B", rival, me);
        login(other);
        play(m.id, "A", "B");
        login(mine);
        play(m.id, "A", "C");

        Intent intent = new Intent().putExtra(AnyTimeMatchResultActivity.ARG_MATCH_ID, m.id)
                .putExtra(AnyTimeMatchResultActivity.ARG_POINT, 0);
        AnyTimeMatchResultActivity a = Robolectric.buildActivity(AnyTimeMatchResultActivity.class, intent).setup().get();
        idleUntil(() -> text(a, R.id.tv_right_num).equals("1"), 10000);
        assertEquals("1", text(a, R.id.tv_wrong_num));
        // fewer right answers than the other player: second
        assertEquals("排名：2", text(a, R.id.tv_rank));
        assertEquals(View.GONE, a.findViewById(R.id.iv_revive).getVisibility());
        a.findViewById(R.id.iv_check_rank).performClick();
        Intent rank = shadowOf(a).getNextStartedActivity();
        // The match id is read back as a Serializable extra, matching how the result screen puts
        // it.
        assertEquals(m.id, rank.getSerializableExtra(AnyTimeMatchAwardRankActivity.ARG_MATCH_ID));

        AnyTimeMatchAwardRankActivity r = Robolectric.buildActivity(AnyTimeMatchAwardRankActivity.class, rank).setup().get();
        idleUntil(() -> field(r, "tv_ranking").equals("2"), 10000);
        // the prize is shared when the match ends
        assertEquals("0.00", field(r, "tv_award"));

        // it ends: the push brings the result as HMS hands it to the receiver
        synchronized (server().state()) {
            // With end_millis one millisecond in the past, the server treats the match as ended
            // from its next reply on.
            m.end_millis = System.currentTimeMillis() - 1;
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Bundle extras = new Bundle();
        // pushMsg is a JSON array of a header object and a body object. Each holds its own JSON as
        // an escaped string: type 1002 in the header, and match_id and title in the body.
        extras.putString("pushMsg", "[{\"pheader\":\"{\\\"type\\\":1002}\"},{\"pbody\":\"{\\\"match_id\\\":" + m.id
                + ",\\\"title\\\":\\\"" + m.title + "\\\"}\"}]");
        // The receiver is called directly with NOTIFICATION_OPENED and MainActivity as context,
        // the path HMS takes for a tapped notification.
        new HwPushMessageReceiver().onEvent(main, PushReceiver.Event.NOTIFICATION_OPENED, extras);
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AnyTimeMatchResultDialog), 10000);
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof AnyTimeMatchResultDialog).findFirst().get();
        assertEquals(m.title, text(d, R.id.tv_match_title));
        assertEquals("排名：2", text(d, R.id.tv_rank));
        // Unlike the 0.00 the rank screen showed before the end, the dialog now carries a shared
        // prize.
        assertEquals("奖金：15.00", text(d, R.id.tv_award));
        c.pause().stop().destroy();
    }

    /** the match's page, "去参加" tapped once its detail is in: the AnswerActivity it starts */
    private static AnswerActivity enter(Intent detailIntent) {
        MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, detailIntent).setup().get();
        TextView apply = detail.findViewById(R.id.tvApply);
        idleUntil(() -> "去参加".equals(apply.getText().toString()), 10000);
        apply.performClick();
        return Robolectric.buildActivity(AnswerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    @Test
    public void reviveStartsTheMatchAgainForItsPoints() {
        long me = newUser();
        Model.Match m = newMatch(Model.TYPE_ANY_TIME, System.currentTimeMillis() + 60000, 10000, 30, 0, "A", me);
        State st = server().state();
        // The match costs 5 points and the wallet holds 7. One paid re-entry leaves 2, which is
        // too few for a second.
        synchronized (st) {
            m.point = 5;
            st.model.wallet(me).points = 7;
        }
        // B is wrong against "A", so the first attempt ends at once.
        play(m.id, "B");
        Model.Session first = session(m, me);

        // entered again from the match's page: the new attempt costs the match's 5 points
        AnswerActivity answer = enter(new Intent().putExtra(MatchDetailActivity.ARG_MATCH_ID, m.id));
        idleUntil(() -> "1".equals(((TextView) answer.findViewById(R.id.tvCurrentQuestion)).getText().toString()), 10000);
        // A different session object shows that the server started the match again instead of
        // reusing the first.
        assertNotSame(first, session(m, me));
        assertEquals(2, st.model.wallet(me).points);
        // The newest point record must be this user's -5 charge.
        Model.PointRecord booked = st.model.points.get(st.model.points.size() - 1);
        assertEquals(me + " -5", booked.uid + " " + booked.amt);

        ListView options = answer.findViewById(R.id.lvQuestion);
        // Option 1 is wrong again, so the attempt ends and the result screen offers revive.
        options.getAdapter().getView(1, null, options).findViewById(R.id.rbOption).performClick();
        idleUntil(answer::isFinishing, 10000);
        AnyTimeMatchResultActivity result = Robolectric.buildActivity(AnyTimeMatchResultActivity.class,
                shadowOf(answer).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.iv_revive).getVisibility());
        result.findViewById(R.id.iv_revive).performClick();

        // too few points left: the match is not started again
        Model.Session second = session(m, me);
        // Revive leads back through the match page. With 2 points left, the entered screen gets no
        // question within a second, and the session and wallet stay as they were.
        AnswerActivity refused = enter(shadowOf(result).getNextStartedActivity());
        long waited = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > waited, 2000);
        assertEquals("", ((TextView) refused.findViewById(R.id.tvCurrentQuestion)).getText().toString());
        assertSame(second, session(m, me));
        assertEquals(2, st.model.wallet(me).points);
    }
}
