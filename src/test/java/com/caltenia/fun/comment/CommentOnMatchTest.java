/*
 * End-to-end comment flows on the match screens against the shared server, using
 * CommentTestSupport helpers. Each test makes its own match and fresh numbers, logs users in, then
 * drives real activities and waits on the main looper for the lists to change. Assertions read row
 * texts, the latest toast and the server's stored comment record.
 */
package com.caltenia.fun.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllCommentActivity;
import com.caltenia.fun.activity.MatchDetailActivity;
import com.caltenia.fun.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Comment on a match, read its comments and like one. */
@RunWith(RobolectricTestRunner.class)
public class CommentOnMatchTest extends CommentTestSupport {

    /**
     * Resolves a string resource so toasts are compared with the app's own texts.
     */
    private static String toast(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void commentFromTheMatchPageAndLikeOnce() {
        long match = newMatch();
        long other = loginAs(newMobile(), "小红");
        // The other user comments first. A second user then logs in, so the screens below run as
        // that second user, whose id is me.
        long hers = comment(match, other, "这题太难了", 0);
        long me = loginAs(newMobile(), "小明");

        // the match page's notice tab shows the hot comments and links to all comments
        MatchDetailActivity detail = open(MatchDetailActivity.class, intent(MatchDetailActivity.class).putExtra("ARG_MATCH_ID", match));
        // The hot comment list may not exist until the notice tab is built, so the wait checks for
        // the view before counting its rows.
        idleUntil(() -> detail.findViewById(R.id.lvHotComment) != null && count(list(detail, R.id.lvHotComment)) == 1, 10000);
        assertEquals("这题太难了", text(row(list(detail, R.id.lvHotComment), 0), R.id.tvCommentContent));
        detail.findViewById(R.id.llAllComment).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AllCommentActivity.class.getName(), next.getComponent().getClassName());

        AllCommentActivity all = open(AllCommentActivity.class, next);
        ListView lv = list(all, R.id.lvAllComment);
        idleUntil(() -> count(lv) == 1, 10000);

        // an empty comment is refused on the screen
        type(all, R.id.etContent, "   ");
        all.findViewById(R.id.ivSend).performClick();
        assertEquals(toast(R.string.comment_can_not_empty), ShadowToast.getTextOfLatestToast());

        type(all, R.id.etContent, "我来试试");
        all.findViewById(R.id.ivSend).performClick();
        idleUntil(() -> count(lv) == 2, 10000);
        assertEquals(toast(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        // The new comment is row 0, newest first, shown under the logged-in user's name.
        assertEquals("我来试试", text(row(lv, 0), R.id.tvCommentContent));
        assertEquals("小明", text(row(lv, 0), R.id.tvUserName));

        // one's own comment is not liked; hers is, once
        row(lv, 0).findViewById(R.id.llLike).performClick();
        assertEquals(toast(R.string.can_not_like_yourself), ShadowToast.getTextOfLatestToast());
        // Opened now, before any like, so this screen's row still offers the like later.
        AllCommentActivity stale = open(AllCommentActivity.class, next);
        idleUntil(() -> count(list(stale, R.id.lvAllComment)) == 2, 10000);
        row(lv, 1).findViewById(R.id.llLike).performClick();
        idleUntil(() -> text(row(lv, 1), R.id.tvLikeNum).equals("1"), 10000);
        // A repeat click on the already-liked row; the server check below shows it adds no second
        // liker.
        row(lv, 1).findViewById(R.id.llLike).performClick();
        // a second screen loaded before the like still offers it; the server counts the user once
        row(list(stale, R.id.lvAllComment), 1).findViewById(R.id.llLike).performClick();
        idleUntil(() -> text(row(list(stale, R.id.lvAllComment), 1), R.id.tvLikeNum).equals("1"), 10000);
        // The server's record is the real check: exactly one liker, and that liker is the current
        // user's id.
        assertEquals(1, stored(hers).likers.size());
        assertTrue(stored(hers).likers.contains(me));
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tvLikeNum).getVisibility());
    }

    @Test
    public void allCommentsComeTenAPage() {
        long match = newMatch();
        long other = loginAs(newMobile(), "小红");
        // Twelve comments in order, so a ten-item first page holds 第12条 down to 第3条 and the next
        // page holds the last two.
        for (int i = 1; i <= 12; i++) comment(match, other, "第" + i + "条", 0);
        loginAs(newMobile(), "小明");
        AllCommentActivity all = open(AllCommentActivity.class, intent(AllCommentActivity.class).putExtra("ARG_MATCH_ID", match));
        ListView lv = list(all, R.id.lvAllComment);
        idleUntil(() -> count(lv) == 10, 10000);
        assertEquals("第12条", text(row(lv, 0), R.id.tvCommentContent));
        // a comment made meanwhile waits for the next refresh; the next page continues the first
        comment(match, other, "新来的", 0);
        // Pulling up requests the next page. It appends the two older comments rather than the one
        // added after the first load, ending at 12 rows.
        pullUp((PullToRefreshListView) all.findViewById(R.id.lvAllComment));
        idleUntil(() -> count(lv) == 12, 10000);
        assertEquals("第2条", text(row(lv, 10), R.id.tvCommentContent));
        assertEquals("第1条", text(row(lv, 11), R.id.tvCommentContent));
    }
}
