/*
 * Plays a won PK match and then walks the red-packet screens: the packet list, the opening dialog
 * and the detail screen, reading the wallet from the server state after each step. The wallet is
 * credited once however often the detail screen resumes. An opened row hides its open icon and
 * sends ARG_IS_OPENED_PACKET 0. A lost match has nothing to open and leaves the balance alone.
 */
package com.caltenia.fun.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.RedPacketDetailActivity;
import com.caltenia.fun.activity.myfragment.MyRedPacketActivity;
import com.caltenia.fun.dialog.RedPacketDialog;
import com.caltenia.fun.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.Model;

/** Opening the prize and red packet I won; match/open_packet credits the wallet once. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends PlayTestSupport {

    private static View row(ListView lv, int i) {
        // Offsets by the header count and builds a fresh view with no convertView, so i counts
        // data rows from 0.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static int rows(ListView lv) {
        // Gives 0 until the adapter is set, so idleUntil can poll while the list is still loading.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static String value(RedPacketDetailActivity d) {
        // tvRedPacket is a private field of the activity and is read by reflection, so renaming it
        // breaks these tests.
        return ((TextView) ReflectionHelpers.getField(d, "tvRedPacket")).getText().toString();
    }

    private static double balance(long uid) {
        // Read under the state lock, like every other access to the server state here.
        synchronized (server().state()) {
            return server().state().model.wallet(uid).balance;
        }
    }

    @Test
    public void openOnceThenSeeTheDetail() {
        long me = newUser();
        // The only answer is "A" and play answers "A", so the user wins; prize 100 and red packet
        // 20 give the two list rows waited for below.
        Model.Match won = newMatch(Model.TYPE_PK, System.currentTimeMillis(), 10000, 100, 20, "A", me);
        play(won.id, "A");

        ActivityController<MyRedPacketActivity> c = Robolectric.buildActivity(MyRedPacketActivity.class).setup();
        ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.lvRedPacket)).getRefreshableView();
        idleUntil(() -> rows(lv) == 2, 10000);
        View packet = row(lv, 0);
        assertEquals(won.title, ((TextView) packet.findViewById(R.id.tvTitle)).getText().toString());
        packet.findViewById(R.id.ivRedPacket).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("出题官", ((TextView) dialog.findViewById(R.id.tvPromulgatorName)).getText().toString());
        dialog.findViewById(R.id.tvOpen).performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(won.id, open.getSerializableExtra(RedPacketDetailActivity.ARG_MATCH_ID));

        // both of the match's awards open: the prize and the red packet go to the wallet
        ActivityController<RedPacketDetailActivity> dc = Robolectric.buildActivity(RedPacketDetailActivity.class, open).setup();
        // Prize 100 plus packet 20 shows as "120.00".
        idleUntil(() -> value(dc.get()).equals("120.00"), 10000);
        assertEquals(120.0, balance(me), 0.001);
        // onResume opens again: nothing more is credited
        ((TextView) ReflectionHelpers.getField(dc.get(), "tvRedPacket")).setText("");
        dc.pause().resume();
        idleUntil(() -> value(dc.get()).equals("120.00"), 10000);
        assertEquals(120.0, balance(me), 0.001);

        c.pause().resume();
        idleUntil(() -> row(lv, 0).findViewById(R.id.ivRedPacket).getVisibility() == View.GONE, 10000);
        String amount = ((TextView) row(lv, 0).findViewById(R.id.tvMoney)).getText().toString();
        lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        // The -1 default shows the extra was actually set to 0 for an opened packet.
        assertEquals(0, detail.getIntExtra(RedPacketDetailActivity.ARG_IS_OPENED_PACKET, -1));
        RedPacketDetailActivity d = Robolectric.buildActivity(RedPacketDetailActivity.class, detail).setup().get();
        idleUntil(() -> value(d).equals(amount), 10000);
        assertTrue(((TextView) d.findViewById(R.id.tvTotalMoney)).getText().toString().contains("120.00"));

        // a match I did not win: nothing to open
        Model.Match lost = newMatch(Model.TYPE_PK, System.currentTimeMillis(), 10000, 100, 20, "B", me);
        play(lost.id, "A");
        Robolectric.buildActivity(RedPacketDetailActivity.class, new Intent().putExtra("ARG_MATCH_ID", lost.id)).setup();
        idleUntil(() -> "您在这场比赛中没有红包".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(120.0, balance(me), 0.001);
    }
}
