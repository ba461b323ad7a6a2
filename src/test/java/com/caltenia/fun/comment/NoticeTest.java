/*
 * Tests the home screen's notice bell, the notice list and its unread count, opening the reply a
 * notice names, and marking all notices read. home() waits for the app's new-notice count answer
 * by subscribing its own EventBus listener beside the screen's. notice() finds a user's notices in
 * the server's stored order, so the test can check their read flags.
 */
package com.caltenia.fun.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.CommentDetailActivity;
import com.caltenia.fun.activity.NoticeActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import apistub.CommentApi;

/** The bell, the notice list, opening the comment a notice is about, marking all read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends CommentTestSupport {

    /** hears the home tab's notice/get_new_num answer beside it */
    public static class NewNum {
        /**
         * Volatile so a write from the bus's delivering thread is seen by the polling loop.
         */
        volatile boolean got;

        /**
         * The tag must match the one the home screen posts the answer under, or this never fires.
         */
        @Subscriber(tag = "TAG_NOTICE_NEW_NUM")
        private void onNewNum(BaseResponse<ResponseBean.NewNoticeNum> result) {
            got = true;
        }
    }

    /** opens the home tab, once notice/get_new_num has answered it */
    private static MainActivity home() {
        // Registered before the screen opens, so an answer that arrives during setup is not
        // missed.
        NewNum probe = new NewNum();
        EventBus.getDefault().register(probe);
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        idleUntil(() -> probe.got, 10000);
        // Runs what the screen posted after handling the answer, so the bell's visibility is
        // final.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(probe);
        return main;
    }

    private static int bell() {
        // Opens a fresh home screen on each call, so the bell reflects the server as it is now.
        return home().findViewById(R.id.message_icon).getVisibility();
    }

    private static CommentApi.Notice notice(long uid, int i) {
        // Counts only this user's notices; returns the i-th in stored order, or null when there
        // are fewer.
        int n = 0;
        for (CommentApi.Notice notice : st().comments.notices) {
            if (notice.uid == uid && n++ == i) return notice;
        }
        return null;
    }

    @Test
    public void readMyNotices() {
        long match = newMatch();
        String myMobile = newMobile();
        long me = loginAs(myMobile, "小明");
        long mine = comment(match, me, "我先来", 0);
        long her = loginAs(newMobile(), "小红");
        long reply = comment(match, her, "厉害", mine);
        // Logs the first user back in, since her reply was made as the current user.
        login(myMobile);

        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_icon).getVisibility());
        main.findViewById(R.id.rl_message).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        NoticeActivity list = open(NoticeActivity.class, next);
        ListView lv = list(list, R.id.lvNotice);
        // Opening the list also acknowledges the notices on the server for this user.
        idleUntil(() -> count(lv) == 1 && st().comments.acked.containsKey(me), 10000);
        assertEquals("1", text(list.getWindow().getDecorView(), R.id.tvUnreadNum));
        assertEquals("小红 回复了你的评论", text(row(lv, 0), R.id.tvName));
        assertEquals("厉害", text(row(lv, 0), R.id.tvContent));
        // Once acknowledged, a fresh home screen hides the bell.
        assertEquals(View.GONE, bell());

        // the notice opens the reply it is about, and is read
        tap(lv, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), open.getComponent().getClassName());
        CommentDetailActivity detail = open(CommentDetailActivity.class, open);
        // Waits for both the detail's text and the server marking the notice read.
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tvCommentContent).equals("厉害") && notice(me, 0).read, 10000);
        // The notice points at her reply, not at my comment it answered.
        assertEquals(reply, open.getLongExtra("ARG_COMMENT_ID", 0));
        // answering from the detail notifies her in turn
        type(detail, R.id.etContent, "谢谢");
        detail.findViewById(R.id.ivSend).performClick();
        // My answer to her reply creates her first notice.
        idleUntil(() -> notice(her, 0) != null, 10000);
        assertEquals("谢谢", stored(notice(her, 0).comment_id).content);

        // two more replies ring the bell again; "mark all read" clears the unread count
        comment(match, her, "再来", mine);
        comment(match, her, "还有", mine);
        assertEquals(View.VISIBLE, bell());
        NoticeActivity again = open(NoticeActivity.class, next);
        // Three rows: the first notice plus the two new ones.
        idleUntil(() -> count(list(again, R.id.lvNotice)) == 3, 10000);
        // Two, because the first was read when opened.
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.tvUnreadNum));
        again.findViewById(R.id.tvMarkAsRead).performClick();
        idleUntil(() -> text(again.getWindow().getDecorView(), R.id.tvUnreadNum).equals("0"), 10000);
        assertTrue(notice(me, 1).read && notice(me, 2).read);
    }
}
