/*
 * Drives MatchResultActivity for a PK match: polling while the result is undecided, the red packet
 * dialog, and sharing through SendToWXActivity and WXEntryActivity up to the points the server
 * books. In one test this object registers on the EventBus, so onResult sees the result event and
 * calls holdServer, holding every later reply. mRelease carries that latch back so the test can
 * let the server go in finally.
 */
package com.caltenia.fun.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.MatchResultActivity;
import com.caltenia.fun.dialog.RedPacketDialog;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.share.SendToWXActivity;
import com.caltenia.fun.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import apistub.Model;

/** A PK match's result once the stand-in has decided it, its red packet, and sharing it to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class MatchResultTest extends PlayTestSupport {
    /**
     * This stays null until onResult runs; it is volatile because it is set in the event handler
     * and read by the test.
     */
    private volatile CountDownLatch mRelease;

    /** the result reaches the screen (before the screen itself): from now on the stand-in is slow */
    @Subscriber(tag = "ARG_MATCH_RESULT")
    private void onResult(BaseResponse<ResponseBean.CompetitionResult> result) throws InterruptedException {
        // Holding the server as soon as the result is posted leaves the screen's later requests,
        // such as the red packet's details, unanswered while the test taps.
        mRelease = holdServer();
    }

    private static int points(long uid) {
        // The wallet is read under the state's lock, like every other access to server state in
        // these tests.
        synchronized (server().state()) {
            return server().state().model.wallet(uid).points;
        }
    }

    @Test
    public void resultWhenDecidedThenShared() {
        String other = newMobile();
        long rival = login(other).data.uid;
        String mine = newMobile();
        long me = login(mine).data.uid;
        Model.Match m = newMatch(Model.TYPE_PK, System.currentTimeMillis(), 60000, 100, 20, "A,B", rival, me);
        assertTrue(play(m.id, "A", "B").data.is_end);

        // the other player has not finished yet: the screen keeps asking
        Intent intent = new Intent().putExtra(MatchResultActivity.ARG_MATCH_ID, m.id)
                .putExtra(MatchResultActivity.ARG_MATCH_NAME, m.title);
        ActivityController<MatchResultActivity> c = Robolectric.buildActivity(MatchResultActivity.class, intent).setup();
        MatchResultActivity a = c.get();
        TextView content = a.findViewById(R.id.tvContent);
        // After 2.5 s of polling with the rival unfinished, the content is still empty and the
        // dialog is still up.
        long polled = System.currentTimeMillis() + 2500;
        runUntil(() -> System.currentTimeMillis() > polled, 5000);
        assertEquals(0, content.length());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Stopping the screen while the rival plays and starting it again checks that polling
        // picks up after the return.
        c.pause().stop();
        // meanwhile the other one answers one right: the match is decided
        login(other);
        // The rival plays A,C, right then wrong, so their run stops and the match is decided.
        assertFalse(play(m.id, "A", "C").data.is_continue);
        login(mine);
        c.start().resume();
        runUntil(() -> content.length() > 0, 10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // all right: the prize; a red packet for each who answered one right
        assertEquals("100.00", content.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvRedPacket).getVisibility());
        assertEquals(4, ((ListView) a.findViewById(R.id.lvMatchInfo)).getAdapter().getCount());

        // The test waits for the private info field before tapping, so the red packet dialog has
        // its details.
        runUntil(() -> ReflectionHelpers.getField(a, "info") != null, 5000);
        a.findViewById(R.id.tvRedPacket).performClick();
        Dialog packet = ShadowDialog.getLatestDialog();
        assertTrue(packet instanceof RedPacketDialog);
        assertEquals(m.title, ((TextView) packet.findViewById(R.id.tvRedPacketName)).getText().toString());
        packet.dismiss();

        a.findViewById(R.id.tvShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_layout_1).performClick();
        runUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(SendToWXActivity.class.getName(), send.getComponent().getClassName());
        // The 2 in the title is my two right answers.
        assertEquals("我在「" + m.title + "」中答对了2题", send.getStringExtra(SendToWXActivity.WX_SHARE_TITLE));
        assertTrue(send.getStringExtra(SendToWXActivity.WX_SHARE_URL).contains("match_id=" + m.id));
        assertEquals(0, send.getIntExtra(SendToWXActivity.WX_SHARE_FLAG, -1));

        // WeChat answers through WXEntryActivity: user/share records it, the day's first share earns points
        SendToWXActivity sender = Robolectric.buildActivity(SendToWXActivity.class, send).setup().get();
        Intent shared = shadowOf(sender).getNextStartedActivity();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, shared).setup().get();
        idleUntil(wx::isFinishing, 10000);
        // The first WeChat reply books 5 points. A second reply with the same Intent adds nothing,
        // since only the day's first share earns points.
        assertEquals(5, points(me));
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class, shared).setup().get();
        idleUntil(again::isFinishing, 10000);
        assertEquals(5, points(me));
    }

    @Test
    public void redPacketTappedBeforeItsDetailsCome() {
        long me = newUser();
        Model.Match m = newMatch(Model.TYPE_PK, System.currentTimeMillis(), 60000, 100, 20, "A", me);
        play(m.id, "A");
        Intent intent = new Intent().putExtra(MatchResultActivity.ARG_MATCH_ID, m.id)
                .putExtra(MatchResultActivity.ARG_MATCH_NAME, m.title);
        // Registering here makes onResult hold the server before the screen can ask for the red
        // packet's details.
        EventBus.getDefault().register(this);
        MatchResultActivity a = Robolectric.buildActivity(MatchResultActivity.class, intent).setup().get();
        TextView content = a.findViewById(R.id.tvContent);
        try {
            idleUntil(() -> content.length() > 0, 10000);
            // The tap comes while the details request is still held, and the dialog must open
            // anyway.
            a.findViewById(R.id.tvRedPacket).performClick();
        } finally {
            // The held server is let go and this object unregistered even when an assertion fails,
            // so later tests are not blocked.
            if (mRelease != null) mRelease.countDown();
            EventBus.getDefault().unregister(this);
        }
        Dialog packet = ShadowDialog.getLatestDialog();
        assertTrue(packet instanceof RedPacketDialog);
        assertTrue(packet.isShowing());
    }

    @Test
    public void aSharePictureThatIsNoImageIsSharedWithoutAThumbnail() {
        long me = newUser();
        Model.Match m = newMatch(Model.TYPE_PK, System.currentTimeMillis(), 60000, 100, 20, "A", me);
        play(m.id, "A");
        // With invalid image data refused, decoding a JSON reply gives no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as the phone does: no image in other data
        JsonObject share = server().state().seed.getAsJsonObject("match_result_share");
        String picture = share.get("img_url").getAsString();
        synchronized (server().state()) {
            // The share picture now points at a path that answers with JSON, not an image.
            share.addProperty("img_url", "/api/no_picture"); // answers, with JSON
        }
        try {
            MatchResultActivity a = Robolectric.buildActivity(MatchResultActivity.class,
                    new Intent().putExtra(MatchResultActivity.ARG_MATCH_ID, m.id)).setup().get();
            a.findViewById(R.id.tvShare).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.share_layout_1).performClick();
            runUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
            // A picture that cannot be decoded leaves no thumbnail bytes in the share Intent.
            assertNull(shadowOf(a).getNextStartedActivity().getByteArrayExtra(SendToWXActivity.WX_SHARE_BITMAP_BYTE));
        } finally {
            synchronized (server().state()) {
                // The seed URL is put back so that later tests share the normal picture.
                share.addProperty("img_url", picture);
            }
        }
    }
}
