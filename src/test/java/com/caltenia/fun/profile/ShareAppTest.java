/*
 * Tests sharing the app from the share sheet on the Mine tab. share() taps a target in the sheet
 * and returns the SendToWXActivity intent the app queues. The first test follows a share to
 * moments through WXEntryActivity and checks that the server credits the seeded share points once,
 * then that a chat share on the same day adds none. The second test points the seeded share
 * picture at a URL that answers JSON and checks that the share goes out without thumbnail bytes.
 */
package com.caltenia.fun.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.share.SendToWXActivity;
import com.caltenia.fun.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import apistub.Model;
import apistub.State;

/** Share the app to WeChat moments (or chat) from the Mine tab's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest extends ScreenTestSupport {

    /** opens the share sheet on the Mine tab, taps a target; the SendToWXActivity the app starts */
    private static Intent share(MainActivity main, int target) {
        main.findViewById(R.id.llMyShare).performClick();
        // The sheet is taken as the most recent dialog, and its title (分享到) confirms that it is
        // the share sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("分享到", ((TextView) sheet.findViewById(R.id.tvTitle)).getText().toString());
        sheet.findViewById(target).performClick();
        Intent[] send = new Intent[1];
        // The launch is awaited rather than read at once because the app only starts
        // SendToWXActivity after preparing the share, not during the tap itself.
        idleUntil(() -> (send[0] = started(main, SendToWXActivity.class)) != null, 10000);
        assertFalse(sheet.isShowing());
        return send[0];
    }

    @Test
    public void appIsSharedToMomentsAndTheShareIsCounted() {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        // Set on the server record before the main screen loads it, because the share title below
        // is built from this name.
        u.name = "小明";
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.rl_mine).performClick();

        Intent toSend = share(main, R.id.share_layout_2);
        // share_layout_2 yields flag 1 (moments); share_layout_1 below yields flag 0 (chat).
        assertEquals(1, toSend.getIntExtra(SendToWXActivity.WX_SHARE_FLAG, -1));
        assertEquals(SendToWXActivity.WX_HD_SHARE, toSend.getIntExtra(SendToWXActivity.SHARE_TYPE, 0));
        assertEquals("https://server.app.example/share/app?inviter=" + u.eid, toSend.getStringExtra(SendToWXActivity.WX_SHARE_URL));
        assertEquals("小明邀请你来答题赢奖金", toSend.getStringExtra(SendToWXActivity.WX_SHARE_TITLE));

        SendToWXActivity send = open(SendToWXActivity.class, toSend);
        // SendToWXActivity queues the WXEntryActivity reply. Opening that reply completes the
        // share, and the app then reports it to the server.
        Intent answer = shadowOf(send).getNextStartedActivity();
        assertNotNull(answer);
        WXEntryActivity entry = open(WXEntryActivity.class, answer);
        idleUntil(entry::isFinishing, 10000);
        Model.Wallet w = server().state().model.wallet(u.uid);
        int points = server().state().seed.get("share_point").getAsInt();
        // The wallet must hold exactly the seeded share_point value, meaning the share was
        // credited once from zero.
        assertEquals(points, w.points);

        // to a chat the same day: flag 0, no more points
        Intent toChat = share(main, R.id.share_layout_1);
        assertEquals(0, toChat.getIntExtra(SendToWXActivity.WX_SHARE_FLAG, -1));
        WXEntryActivity again = open(WXEntryActivity.class, shadowOf(open(SendToWXActivity.class, toChat)).getNextStartedActivity());
        idleUntil(again::isFinishing, 10000);
        // w is the same live wallet object, so an unchanged value means the chat share earned
        // nothing.
        assertEquals(points, w.points);
    }

    @Test
    public void aSharePictureThatIsNoImageIsSharedWithoutAThumbnail() {
        login(newMobile());
        // Robolectric otherwise turns any bytes into a bitmap. Disabling that makes the JSON reply
        // fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as the phone does: no image in other data
        JsonObject config = server().state().seed.getAsJsonObject("wx_recommend_config");
        // The original URL is kept so the finally block can restore the shared seed for later
        // tests.
        String picture = config.get("img_url").getAsString();
        synchronized (server().state()) {
            config.addProperty("img_url", "/api/no_picture"); // answers, with JSON
        }
        try {
            MainActivity main = open(MainActivity.class, null);
            main.findViewById(R.id.rl_mine).performClick();
            Intent toSend = share(main, R.id.share_layout_1);
            // No thumbnail bytes are attached, yet the share is still started.
            assertNull(toSend.getByteArrayExtra(SendToWXActivity.WX_SHARE_BITMAP_BYTE));
        } finally {
            synchronized (server().state()) {
                config.addProperty("img_url", picture);
            }
        }
    }
}
