/*
 * Tests the report screen for a comment, reached from a row's sheet, and for a match, reached from
 * the match page. The reason list must load as many entries as the seed's matching array, and an
 * empty own reason is refused on the screen. Tapping a listed reason submits at once; the typed
 * reason is submitted with the right button and stored trimmed.
 */
package com.caltenia.fun.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllCommentActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.activity.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.CommentApi;

/** Report a comment, and a match from its page; a report needs a reason. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends CommentTestSupport {

    private static CommentApi.Report lastReport() {
        // Reports are appended, so the last is the newest; throws when none is stored.
        return st().comments.reports.get(st().comments.reports.size() - 1);
    }

    @Test
    public void reportACommentWithAListedReason() {
        long match = newMatch();
        long hers = comment(match, loginAs(newMobile(), "小红"), "广告广告", 0);
        long me = loginAs(newMobile(), "小明");
        AllCommentActivity all = open(AllCommentActivity.class, intent(AllCommentActivity.class).putExtra("ARG_MATCH_ID", match));
        ListView lv = list(all, R.id.lvAllComment);
        idleUntil(() -> count(lv) == 1, 10000);
        tap(lv, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.llReport).performClick();
        Intent next = shadowOf(all).getNextStartedActivity();
        // Flag 1 marks a comment report on the screen.
        assertEquals(1, next.getIntExtra(ReportActivity.ARG_REPORT_FLAG, -1));

        ReportActivity report = open(ReportActivity.class, next);
        ListView reasons = list(report, R.id.lvReportReason);
        // Waits until the list has as many reasons as the seed's comment array.
        idleUntil(() -> count(reasons) == st().seed.getAsJsonArray("comment_report_reasons").size(), 10000);
        int before = st().comments.reports.size();
        // "other reason" left empty is refused on the screen
        report.findViewById(R.id.llOtherReportReason).performClick();
        report.findViewById(R.id.tvRightBtn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.edit_reason), ShadowToast.getTextOfLatestToast());
        // Refused on the screen, so no report reaches the server.
        assertEquals(before, st().comments.reports.size());

        // Read before tapping, because the tap submits the report at once.
        String reason = text(row(reasons, 1), R.id.tvReportReason);
        tap(reasons, 1);
        // The screen closes itself once the server accepts.
        idleUntil(report::isFinishing, 10000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        assertEquals(hers, lastReport().comment_id);
        assertEquals(me, lastReport().uid);
        assertEquals(reason, lastReport().reason);
    }

    @Test
    public void reportAMatchWithMyOwnReason() {
        long match = newMatch();
        loginAs(newMobile(), "小明");
        MatchDetailActivity detail = open(MatchDetailActivity.class, intent(MatchDetailActivity.class).putExtra("ARG_MATCH_ID", match));
        detail.findViewById(R.id.tvRightBtn).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());

        ReportActivity report = open(ReportActivity.class, next);
        idleUntil(() -> count(list(report, R.id.lvReportReason)) == st().seed.getAsJsonArray("match_report_reasons").size(), 10000);
        // The send button stays hidden until own reason is chosen.
        assertEquals(View.GONE, report.findViewById(R.id.tvRightBtn).getVisibility());
        report.findViewById(R.id.llOtherReportReason).performClick();
        type(report, R.id.etOtherReason, " 奖品是假的 ");
        report.findViewById(R.id.tvRightBtn).performClick();
        idleUntil(report::isFinishing, 10000);
        assertEquals(match, lastReport().match_id);
        // The surrounding spaces are gone in the stored reason.
        assertEquals("奖品是假的", lastReport().reason);
    }
}
