/*
 * Opens MatchDetailActivity for matches set up on the test server and drives its apply button,
 * checking the button label, the match's applicants map and the toasts. detail waits until the
 * pager holds its three pages, which shows the match/get answer arrived. applyWith goes through a
 * private match's password dialog, and refused expects a toast instead of an application. A
 * successful application is also checked in AllMatchActivity, where the match's row must show the
 * applied label.
 */
package com.caltenia.fun.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllMatchActivity;
import com.caltenia.fun.activity.AnswerDetailActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Model;
import apistub.State;

/** Apply to a match from its detail screen, with the password of a private match. */
@RunWith(RobolectricTestRunner.class)
public class ApplyMatchTest extends MatchTestSupport {

    /** the detail screen of m, once match/get has answered */
    private static MatchDetailActivity detail(Model.Match m) {
        MatchDetailActivity a = open(MatchDetailActivity.class, intent(MatchDetailActivity.class, m.id));
        // Three pages in the pager adapter show that the match detail has loaded.
        idleUntil(() -> ((ViewPager) a.findViewById(R.id.vpMatchDetail)).getAdapter().getCount() == 3, 10000);
        return a;
    }

    private static String button(MatchDetailActivity a) {
        return ((TextView) a.findViewById(R.id.tvApply)).getText().toString();
    }

    /** taps apply and answers the password dialog with password */
    private static void applyWith(MatchDetailActivity a, String password) {
        a.findViewById(R.id.tvApply).performClick();
        // On a private match the password dialog is the newest dialog once apply is tapped.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etMatchPassword)).setText(password);
        d.findViewById(R.id.tvConfirm).performClick();
    }

    private static void refused(MatchDetailActivity a, String msg) {
        // Resetting first keeps an earlier toast from satisfying the wait.
        ShadowToast.reset();
        a.findViewById(R.id.tvApply).performClick();
        idleUntil(() -> msg.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void applyAndShowAsAppliedInTheList() {
        long uid = login(newMobile()).data.uid;
        Model.Match m = newMatch(Model.TYPE_PK, "报名赛", HOUR, "20", "10");
        MatchDetailActivity a = detail(m);
        assertEquals(a.getString(R.string.go_to_apply), button(a));
        a.findViewById(R.id.tvApply).performClick();
        // The label changes only after the server accepts the application.
        idleUntil(() -> button(a).equals(a.getString(R.string.wait_match_start)), 10000);
        assertTrue(m.applicants.containsKey(uid));
        // not started yet: the waiting screen
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AnswerDetailActivity.class.getName(), next.getComponent().getClassName());

        // A new AllMatchActivity loads from the server, so its row reflects the application just
        // made.
        AllMatchActivity all = open(AllMatchActivity.class, new Intent(a, AllMatchActivity.class));
        ListView lv = ((PullToRefreshListView) all.findViewById(R.id.lvCompetitionList)).getRefreshableView();
        idleUntil(() -> ids(lv).contains(m.id), 10000);
        Object row = items(lv).get(ids(lv).indexOf(m.id));
        assertEquals(all.getString(R.string.already_applied), ((TextView) row(lv, row).findViewById(R.id.tv_apply)).getText().toString());
    }

    @Test
    public void privateMatchPasswordAndRefusals() {
        long uid = login(newMobile()).data.uid;
        Model.Match p = newMatch(Model.TYPE_PK, "私密赛", HOUR, "20", "10");
        p.is_private = true;
        // Only the md5 of 1234 is stored on the match, and entering 1234 in the dialog is what
        // must match it.
        p.password_md5 = State.md5("1234");
        MatchDetailActivity a = detail(p);
        ShadowToast.reset();
        // The wrong password must bring the expected toast and leave uid out of the applicants
        // map.
        applyWith(a, "9999");
        idleUntil(() -> "比赛密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(p.applicants.containsKey(uid));
        applyWith(a, "1234");
        idleUntil(() -> button(a).equals(a.getString(R.string.wait_match_start)), 10000);
        assertTrue(p.applicants.containsKey(uid));

        Model.Match full = newMatch(Model.TYPE_PK, "满员赛", HOUR, "20", "10");
        // An apply_limit of 1 with one applicant already in makes the match full before this user
        // tries.
        full.apply_limit = 1;
        applicant(full, "甲", 0, 0);
        refused(detail(full), "报名人数已满");
        // -MINUTE puts the start a minute in the past, so applying must be refused.
        Model.Match started = newMatch(Model.TYPE_PK, "已开赛", -MINUTE, "20", "10");
        refused(detail(started), "比赛已开始，报名已截止");
        // Neither refusal may have added the user on the server.
        assertFalse(full.applicants.containsKey(uid) || started.applicants.containsKey(uid));
    }
}
