/*
 * Seeds a new user's server state with one booked red-packet bill, the matching balance and one
 * unopened award. It then walks MyMoneyActivity to HistoryBillActivity to WithDrawDetailActivity,
 * checking that each screen shows those values. The intent, next, click and start helpers come
 * from WalletTestSupport. The bill list's adapter is read through PointsTest.adapter, because
 * PullToRefreshListView wraps the ListView.
 */
package com.caltenia.fun.wallet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.HistoryBillActivity;
import com.caltenia.fun.activity.myfragment.MyMoneyActivity;
import com.caltenia.fun.activity.myfragment.WithDrawDetailActivity;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.Model;

/** My balance (MyMoneyActivity), my bills (HistoryBillActivity) and one bill (WithDrawDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class BillsTest extends WalletTestSupport {

    @Test
    public void balanceBillsAndDetail() {
        newUser();
        synchronized (server().state()) { // a red packet opened (as match/open_packet books it) and one still unopened
            Model.Bill b = new Model.Bill();
            // nextId gives each seeded record its own id.
            b.id = server().state().nextId();
            b.uid = uid;
            b.type_desp = "比赛红包";
            b.amt = 12.5;
            b.status_desp = "已到账";
            b.additional.add(new String[]{"比赛", "周末答题赛"});
            server().state().model.bills.add(b);
            // The balance is raised by the same 12.5 as the bill, so the balance screen and the
            // bill agree.
            wallet().balance += 12.5;
            // An award holding only the user id counts as one unopened packet, shown as 您有1个红包未拆.
            Model.Award a = new Model.Award();
            a.id = server().state().nextId();
            a.uid = uid;
            server().state().model.awards.put(a.id, a);
        }
        MyMoneyActivity m = start(MyMoneyActivity.class, intent(MyMoneyActivity.class));
        // The balance is shown as "12.5", while the bill row and the detail show "+12.50".
        idleUntil(() -> text(m, R.id.tvMoneyNum).equals("12.5"), 10000);
        assertEquals(View.VISIBLE, m.findViewById(R.id.ll_not_unpack_red_packet).getVisibility());
        assertEquals("您有1个红包未拆", text(m, R.id.tv_unpack_num));

        click(m, R.id.tvRightBtn);
        Intent bills = next(m);
        assertEquals(HistoryBillActivity.class.getName(), bills.getComponent().getClassName());
        HistoryBillActivity h = start(HistoryBillActivity.class, bills);
        ListView list = ((PullToRefreshListView) h.findViewById(R.id.lvBillList)).getRefreshableView();
        // An adapter appears only once the bill list has loaded.
        idleUntil(() -> PointsTest.adapter(list) != null, 10000);
        ListAdapter rows = PointsTest.adapter(list);
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("比赛红包", ((TextView) row.findViewById(R.id.tvBillName)).getText().toString());
        assertEquals("+12.50", ((TextView) row.findViewById(R.id.tvBillNumber)).getText().toString());
        assertEquals("已到账", ((TextView) row.findViewById(R.id.tvDesp)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDesp).getVisibility());

        // The position is offset by the header count, which the refreshable list adds.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent detail = next(h);
        // The bill's id reaches the detail screen as the string extra ARG_BILL_ID.
        assertEquals(((ResponseBean.BillDetailInfo) rows.getItem(0)).id, detail.getStringExtra("ARG_BILL_ID"));
        WithDrawDetailActivity d = start(WithDrawDetailActivity.class, detail);
        idleUntil(() -> text(d, R.id.tvAmt).equals("+12.50"), 10000);
        // The detail's time must equal the row's formatted time.
        assertEquals(text(row.findViewById(R.id.tvBillTime)), text(d, R.id.tvTime));
        ListView info = d.findViewById(R.id.lvDealInfo);
        assertEquals(4, info.getAdapter().getCount()); // 类型, 状态, 比赛, 账单号
        // Index 2 is the entry built from the bill's additional pair, after the type and status
        // entries.
        ResponseBean.StatList match = (ResponseBean.StatList) info.getAdapter().getItem(2);
        assertEquals("比赛 周末答题赛", match.name + " " + match.value);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
