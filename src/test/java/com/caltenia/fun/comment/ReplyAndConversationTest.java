/*
 * Tests replying from the all-comments list, following the conversation that reply starts, the
 * other user answering inside it, and the detail screen's list of direct replies. Each reply must
 * create exactly one notice for the author it answers. Another test checks the reply target stays
 * with the sheet whose reply was chosen even if another sheet is opened and cancelled, and a third
 * checks a detail screen whose comment is missing offers no like or action sheet.
 */
package com.caltenia.fun.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AllCommentActivity;
import com.caltenia.fun.activity.CommentDetailActivity;
import com.caltenia.fun.activity.ConversationActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import apistub.CommentApi;

/** Reply to a comment and follow the conversation; the reply notifies the comment's author. */
@RunWith(RobolectricTestRunner.class)
public class ReplyAndConversationTest extends CommentTestSupport {

    /** taps item i of the list and the action of the sheet that opens */
    private static void sheet(ListView lv, int i, int action) {
        // The sheet is read as the latest dialog, so it must be the one this tap opened.
        tap(lv, i);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    private static int notices(long uid) {
        int n = 0;
        // Counts every stored notice addressed to uid.
        for (CommentApi.Notice notice : st().comments.notices) n += notice.uid == uid ? 1 : 0;
        return n;
    }

    @Test
    public void replyThenAnswerInTheConversation() {
        long match = newMatch();
        String herMobile = newMobile();
        long her = loginAs(herMobile, "小红");
        long hers = comment(match, her, "谁来挑战", 0);
        long me = loginAs(newMobile(), "小明");

        AllCommentActivity all = open(AllCommentActivity.class, intent(AllCommentActivity.class).putExtra("ARG_MATCH_ID", match));
        ListView lv = list(all, R.id.lvAllComment);
        idleUntil(() -> count(lv) == 1, 10000);
        sheet(lv, 0, R.id.tvTop);
        // Choosing reply puts the author's name in the input's hint.
        assertEquals("回复 小红 的评论", ((TextView) all.findViewById(R.id.etContent)).getHint().toString());
        type(all, R.id.etContent, "我来");
        all.findViewById(R.id.ivSend).performClick();
        // Newest first, so my reply becomes row 0.
        idleUntil(() -> count(lv) == 2, 10000);
        assertEquals("我来", text(row(lv, 0), R.id.tvCommentContent));
        assertEquals("小红", text(row(lv, 0), R.id.tvToName));
        assertEquals(1, notices(her));

        // my own reply offers no reply, but its conversation
        tap(lv, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet of the current user's own reply hides the reply action.
        assertEquals(View.GONE, sheet.findViewById(R.id.tvTop).getVisibility());
        sheet.findViewById(R.id.llConversation).performClick();
        // Consumes the started intent; it is reused below to open the same conversation for her.
        Intent talk = shadowOf(all).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), talk.getComponent().getClassName());
        ConversationActivity mine = open(ConversationActivity.class, talk);
        // The conversation lists her comment then my reply, oldest first.
        idleUntil(() -> count(list(mine, R.id.lvConversation)) == 2, 10000);
        assertEquals("谁来挑战", text(row(list(mine, R.id.lvConversation), 0), R.id.tvCommentContent));

        // she answers in the same conversation
        login(herMobile);
        ConversationActivity theirs = open(ConversationActivity.class, talk);
        ListView cv = list(theirs, R.id.lvConversation);
        idleUntil(() -> count(cv) == 2, 10000);
        // Row 1 is my reply, so her answer targets me.
        sheet(cv, 1, R.id.tvTop);
        // The edit toolbar shows once a reply target is chosen.
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.llEditTool).getVisibility());
        type(theirs, R.id.etContent, "放马过来");
        theirs.findViewById(R.id.ivSend).performClick();
        // Her answer appends at the end as row 2.
        idleUntil(() -> count(cv) == 3, 10000);
        assertEquals("放马过来", text(row(cv, 2), R.id.tvCommentContent));
        assertEquals("小明", text(row(cv, 2), R.id.tvToName));
        assertEquals(1, notices(me));

        // her comment's detail lists its replies: only mine answers it directly
        CommentDetailActivity detail = open(CommentDetailActivity.class, intent(CommentDetailActivity.class)
                .putExtra("ARG_COMMENT_ID", hers).putExtra("ARG_IS_READ", 1));
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tvCommentContent).equals("谁来挑战"), 10000);
        detail.findViewById(R.id.llCommentDetail).performClick();
        // The reply list opens the conversation screen with flag 1, where the conversation uses 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.llReplyList).performClick();
        Intent replies = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, replies.getIntExtra("ARG_CONVERSATION_OR_REPLY", -1));
        ConversationActivity rl = open(ConversationActivity.class, replies);
        // Only my reply answers her comment; her answer went to my reply.
        idleUntil(() -> count(list(rl, R.id.lvConversation)) == 1, 10000);
        assertEquals("我来", text(row(list(rl, R.id.lvConversation), 0), R.id.tvCommentContent));
    }

    @Test
    public void replyGoesToTheCommentWhoseReplyWasChosen() {
        long match = newMatch();
        long her = loginAs(newMobile(), "小红");
        long hers = comment(match, her, "谁来挑战", 0);
        comment(match, loginAs(newMobile(), "小刚"), "我也来", 0);
        loginAs(newMobile(), "小明");

        AllCommentActivity all = open(AllCommentActivity.class, intent(AllCommentActivity.class).putExtra("ARG_MATCH_ID", match));
        ListView lv = list(all, R.id.lvAllComment);
        idleUntil(() -> count(lv) == 2, 10000);
        // Row 1 is hers, the older comment.
        sheet(lv, 1, R.id.tvTop); // reply to hers
        // Opening and cancelling his sheet must not change the chosen target.
        sheet(lv, 0, R.id.cancel); // his sheet opened and cancelled
        type(all, R.id.etContent, "我来");
        all.findViewById(R.id.ivSend).performClick();
        idleUntil(() -> count(lv) == 3, 10000);
        // The new reply is taken as the largest stored id.
        CommentApi.Comment reply = stored(newest());
        assertEquals("我来", reply.content);
        assertEquals(hers, reply.to_comment_id);
        assertEquals(her, reply.to_uid);
    }

    private static long newest() {
        long id = 0;
        // Returns 0 when nothing is stored.
        for (long c : st().comments.comments.keySet()) id = Math.max(id, c);
        return id;
    }

    /** hears the detail screen's comment/get reply beside it */
    public static class DetailReply {
        /**
         * Volatile so the test thread's polling sees the write.
         */
        volatile boolean got;

        @Subscriber(tag = "ARG_COMMENT_DETAIL")
        private void onDetail(BaseResponse<ResponseBean.CommentDetail> result) {
            got = true;
        }
    }

    @Test
    public void detailWithoutItsCommentOffersNoActions() {
        long match = newMatch();
        long hers = comment(match, loginAs(newMobile(), "小红"), "谁来挑战", 0);
        long me = loginAs(newMobile(), "小明");

        // the comment a notice names is gone: like and the action sheet do nothing
        DetailReply probe = new DetailReply();
        EventBus.getDefault().register(probe);
        CommentDetailActivity gone = open(CommentDetailActivity.class, intent(CommentDetailActivity.class)
                .putExtra("ARG_COMMENT_ID", newest() + 1000).putExtra("ARG_IS_READ", 1));
        // Waits until the screen has its empty answer before trying its actions.
        idleUntil(() -> probe.got, 10000);
        EventBus.getDefault().unregister(probe);
        Dialog last = ShadowDialog.getLatestDialog();
        gone.findViewById(R.id.llLike).performClick();
        gone.findViewById(R.id.llCommentDetail).performClick();
        // Neither click opened a dialog.
        assertSame(last, ShadowDialog.getLatestDialog());

        // with its comment both work
        CommentDetailActivity detail = open(CommentDetailActivity.class, intent(CommentDetailActivity.class)
                .putExtra("ARG_COMMENT_ID", hers).putExtra("ARG_IS_READ", 1));
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tvCommentContent).equals("谁来挑战"), 10000);
        detail.findViewById(R.id.llLike).performClick();
        // The like reaches the server as the current user.
        idleUntil(() -> stored(hers).likers.contains(me), 10000);
        detail.findViewById(R.id.llCommentDetail).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
