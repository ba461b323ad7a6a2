/*
 * Seeds the server state with point records, signs in once through UserRequest.sign, and checks
 * how MyTBeansActivity and PointDetailActivity show the total and the history. Rows come ten to a
 * page with the newest first. The 11 seeded records plus the sign-in make 12, so the first page
 * starts with the sign-in row, pulling up appends the remaining two, and pulling down reloads page
 * one. adapter() unwraps the header adapter that PullToRefreshListView adds, so that positions
 * match the data. A last test checks that TBeansRechargeActivity keeps only one amount tile
 * selected.
 */
package com.caltenia.fun.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.MyTBeansActivity;
import com.caltenia.fun.activity.myfragment.PointDetailActivity;
import com.caltenia.fun.activity.myfragment.TBeansRechargeActivity;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.UserRequest;
import com.caltenia.fun.refresh.PullToRefreshBase;
import com.caltenia.fun.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.Model;

/** My points (MyTBeansActivity), their history (PointDetailActivity, paged), the recharge tiles. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends WalletTestSupport {

    /** the list's own adapter (PullToRefreshListView adds a header) */
    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static ResponseBean.PointDetailInfo row(ListView list, int i) {
        return (ResponseBean.PointDetailInfo) adapter(list).getItem(i);
    }

    @Test
    public void pointsAndHistory() {
        newUser();
        // Each record adds 2 to the wallet as well, so the seeded total of 11 × 2 = 22 agrees with
        // the history.
        synchronized (server().state()) { // 11 earlier point records (e.g. shares)
            for (int i = 0; i < 11; i++) {
                Model.PointRecord p = new Model.PointRecord();
                p.id = server().state().nextId();
                p.uid = uid;
                p.amt = 2;
                p.desp = "分享奖励";
                server().state().model.points.add(p);
                wallet().points += 2;
            }
        }
        // The sign-in adds 10, so the total becomes 22 + 10 = 32 and its record becomes the newest
        // row.
        assertEquals(0, (int) call(() -> UserRequest.sign(TAG)).result_code);

        MyTBeansActivity a = start(MyTBeansActivity.class, intent(MyTBeansActivity.class));
        ListView firstPage = a.findViewById(R.id.lv_details);
        // The total and the list load separately, so the test waits for both before it counts
        // rows.
        idleUntil(() -> text(a, R.id.tvTBeansNum).equals("32") && adapter(firstPage) != null, 10000);
        assertEquals(10, adapter(firstPage).getCount());
        assertEquals("每日签到", row(firstPage, 0).desp);
        assertEquals("+10", row(firstPage, 0).amt);

        click(a, R.id.tv_t_beans_detail);
        Intent detail = next(a);
        assertEquals(PointDetailActivity.class.getName(), detail.getComponent().getClassName());
        PointDetailActivity d = start(PointDetailActivity.class, detail);
        assertEquals("32", text(d, R.id.tv_total_t_beans));
        PullToRefreshListView lv = d.findViewById(R.id.lvDetailList);
        ListView list = lv.getRefreshableView();
        idleUntil(() -> adapter(list) != null && adapter(list).getCount() == 10, 10000);
        // The pull listener is read from the private field mOnRefreshListener2, so paging can be
        // triggered without a touch gesture.
        PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(lv, "mOnRefreshListener2");
        pull.onPullUpToRefresh(lv);
        // Page two holds 12 - 10 = 2 rows appended after the first ten, and row 11, the last, is
        // the oldest +2 record.
        idleUntil(() -> adapter(list).getCount() == 12, 10000);
        assertEquals("+2", row(list, 11).amt);
        pull.onPullUpToRefresh(lv); // past the end: nothing more
        // Pulling down replaces the list with page one, so the count falls back from 12 to 10.
        pull.onPullDownToRefresh(lv);
        idleUntil(() -> adapter(list).getCount() == 10, 10000);
        assertEquals("每日签到", row(list, 0).desp);

        click(a, R.id.tv_recharge);
        assertEquals(TBeansRechargeActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void rechargeTilesOneAtATime() {
        // This test calls no newUser(): everything it asserts is local UI state.
        TBeansRechargeActivity r = start(TBeansRechargeActivity.class, intent(TBeansRechargeActivity.class));
        click(r, R.id.tv_make_sure);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        click(r, R.id.ll_two);
        // Tapping a second tile deselects the first, so ll_five takes the selected background,
        // ll_two returns to the plain one, and the confirm toast names only 5.
        click(r, R.id.ll_five);
        assertEquals(R.drawable.bg_color_666666_radius_50, shadowOf(r.findViewById(R.id.ll_five).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_t_beans_recharge, shadowOf(r.findViewById(R.id.ll_two).getBackground()).getCreatedFromResId());
        click(r, R.id.tv_make_sure);
        assertEquals("5", ShadowToast.getTextOfLatestToast());
    }
}
