/*
 * Tests deleting one's own comment and reply from the all-comments list and from a conversation,
 * through the row's action sheet and its confirmation dialog. Each check waits on both the server
 * state and the rows, since deletion answers arrive asynchronously. A second test marks a comment
 * deleted on the server after the reply box was opened, and checks the send is refused without
 * storing anything.
 */
package com.caltenia.fun.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllCommentActivity;
import com.caltenia.fun.activity.ConversationActivity;
import com.caltenia.fun.dialog.SelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delete my own comment (offered on mine only, confirmed in SelectDialog); it leaves the lists. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCommentTest extends CommentTestSupport {

    /** taps item i, its sheet's delete, and the confirmation's confirm button */
    private static void delete(ListView lv, int i) {
        // Needs the sheet's delete entry visible, so it only works on the current user's own rows.
        tap(lv, i);
        ShadowDialog.getLatestDialog().findViewById(R.id.llCenter).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation must be a new SelectDialog; the sheet alone does not delete.
        assertTrue(confirm instanceof SelectDialog);
        confirm.findViewById(R.id.tvConfirm).performClick();
    }

    @Test
    public void deleteMyCommentAndMyReply() {
        long match = newMatch();
        long her = loginAs(newMobile(), "小红");
        long hers = comment(match, her, "谁来挑战", 0);
        long me = loginAs(newMobile(), "小明");
        long mine = comment(match, me, "说错了", 0);
        long reply = comment(match, me, "同意", hers);

        AllCommentActivity all = open(AllCommentActivity.class, intent(AllCommentActivity.class).putExtra("ARG_MATCH_ID", match));
        ListView lv = list(all, R.id.lvAllComment);
        // The list shows newest first: row 0 is the reply, row 1 my comment, row 2 hers.
        idleUntil(() -> count(lv) == 3, 10000);
        tap(lv, 2);
        // Hers is someone else's comment, so its sheet hides delete.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.llCenter).getVisibility());
        // Dismissed so the next tap's sheet is the latest dialog delete() finds.
        ShadowDialog.getLatestDialog().dismiss();
        delete(lv, 1);
        idleUntil(() -> count(lv) == 2, 10000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("同意", text(row(lv, 0), R.id.tvCommentContent));
        assertEquals("谁来挑战", text(row(lv, 1), R.id.tvCommentContent));
        // The comment stays in the server map, only flagged deleted.
        assertTrue(stored(mine).deleted);

        // in a conversation the deleted reply stays, shaded, and opens no sheet
        ConversationActivity talk = open(ConversationActivity.class, intent(ConversationActivity.class)
                .putExtra("ARG_MATCH_ID", match).putExtra("ARG_COMMENT_ID", reply).putExtra("ARG_CONVERSATION_OR_REPLY", 0));
        ListView cv = list(talk, R.id.lvConversation);
        // The conversation holds her comment and my reply, which is row 1.
        idleUntil(() -> count(cv) == 2, 10000);
        delete(cv, 1);
        // Waits on both the server flag and the row's shaded background, which arrive at different
        // times.
        idleUntil(() -> stored(reply).deleted && ((ColorDrawable) row(cv, 1).findViewById(R.id.llCommentItem).getBackground()).getColor()
                == RuntimeEnvironment.getApplication().getResources().getColor(R.color.color_f8f8f8), 10000);
        Dialog last = ShadowDialog.getLatestDialog();
        tap(cv, 1);
        // The same latest dialog means the tap opened nothing.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void replyingToACommentDeletedMeanwhileIsRefused() {
        long match = newMatch();
        long hers = comment(match, loginAs(newMobile(), "小红"), "马上删", 0);
        loginAs(newMobile(), "小明");
        AllCommentActivity all = open(AllCommentActivity.class, intent(AllCommentActivity.class).putExtra("ARG_MATCH_ID", match));
        ListView lv = list(all, R.id.lvAllComment);
        idleUntil(() -> count(lv) == 1, 10000);
        tap(lv, 0);
        // Choosing reply sets the target before it is deleted below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTop).performClick();
        synchronized (st()) {
            // Under the state's lock so the change is not seen half-made by code holding that
            // lock.
            stored(hers).deleted = true; // she deletes it while I write
        }
        int before = st().comments.comments.size();
        type(all, R.id.etContent, "我来");
        all.findViewById(R.id.ivSend).performClick();
        // The refusal is shown as a toast with the server's message.
        idleUntil(() -> "评论已删除".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(before, st().comments.comments.size());
        // The hint falls back to the plain prompt, so the reply target was dropped.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.say_something),
                ((TextView) all.findViewById(R.id.etContent)).getHint().toString());
    }
}
