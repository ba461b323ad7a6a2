/*
 * Drives a published PK match from the publish form to ApplyAndPayActivity and checks the payment
 * outcome for each method. Alipay and WeChat Pay leave the match unpaid. The wallet pays the order
 * and publishes the match, but only once a pay password exists and the balance covers the prize.
 * The test subscribes itself to EventBus only around the screen's pause and resume, so it catches
 * the WeChat query result posted under the "ARG_QUERY" tag. Server state is read from the shared
 * server() model, and the test's own writes to it are made under its state lock. A second test
 * marks the order paid beforehand and checks that the loading dialog closes on the server's
 * refusal.
 */
package com.caltenia.fun.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.ApplyAndPayActivity;
import com.caltenia.fun.activity.PublishMatchActivity;
import com.caltenia.fun.activity.SettingPasswordActivity;
import com.caltenia.fun.activity.WalletPayActivity;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import apistub.Model;

/** Pay the prize pool of a published PK match - Alipay and WeChat Pay leave it unpaid, the wallet pays. */
@RunWith(RobolectricTestRunner.class)
public class PayPrizePoolTest extends PublishSupport {
    /**
     * Written by the EventBus delivery and read by the idleUntil condition; volatile so the poll
     * sees the write whatever thread delivers it. It stays null until the query result arrives.
     */
    private volatile BaseResponse<ResponseBean.Query> mWxQuery;

    /** the WeChat Pay query ApplyAndPayActivity sends when the user comes back to it */
    @Subscriber(tag = "ARG_QUERY")
    private void onWxQuery(BaseResponse<ResponseBean.Query> result) {
        mWxQuery = result;
    }

    /**
     * Resolves a string resource against the test application, so toasts can be compared with the
     * exact text the app shows.
     */
    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** clears the pay keyboard's boxes, then types the password */
    private static void typePassword(Activity walletPay, String password) {
        View keys = walletPay.findViewById(R.id.pwd_view);
        // Six taps on the key labelled 删除 empty every box of the six-digit keyboard whatever was
        // typed before, so a retry starts blank; find returns null for a missing label, which
        // would throw here.
        for (int i = 0; i < 6; i++) find(keys, "删除").performClick();
        // Each character is tapped on the key bearing that label, so the password may only hold
        // characters the keyboard shows.
        for (char c : password.toCharArray()) find(keys, String.valueOf(c)).performClick();
    }

    @Test
    public void onlyTheWalletPaysAndPublishesTheMatch() {
        login(newMobile());
        PublishMatchActivity form = openForm(R.id.ll_pk_match);
        fill(form, "奖池赛", "100");
        publish(form);
        // Publishing a PK match with a prize starts the pay screen instead of finishing; this
        // intent also carries ARG_ORDER_ID, used at the end.
        Intent payIntent = shadowOf(form).getNextStartedActivity();
        ActivityController<ApplyAndPayActivity> payScreen = start(ApplyAndPayActivity.class, payIntent);
        ApplyAndPayActivity pay = payScreen.get();
        // m is the server model's own match object, so its later status reads see what the server
        // changed without fetching again.
        Model.Match m = lastMatch();
        assertEquals("100", text(pay, R.id.tvApplyCost));

        // Alipay: the stand-in's payment is cancelled
        pay.findViewById(R.id.cb_alipay_wrapper).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        idleUntil(() -> str(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // WeChat Pay (the default box): WeChat opens, nothing is paid; back on the screen it asks the server
        pay.findViewById(R.id.cb_wx_wrapper).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        // Registered only after tapping pay, so the caught result is the query sent on resume;
        // unregistered straight after so nothing later writes the field.
        EventBus.getDefault().register(this);
        // Pausing and resuming imitates the user returning from WeChat, which is when the screen
        // sends its query.
        payScreen.pause().resume();
        idleUntil(() -> mWxQuery != null, 10000);
        EventBus.getDefault().unregister(this);
        // A false status means the server reports the order unpaid, so the screen stays open and
        // the match stays unpaid.
        assertFalse(mWxQuery.data.status);
        assertFalse(pay.isFinishing());
        assertEquals(Model.STATUS_UNPAID, m.status);

        // the wallet: no pay password yet -> the setting screen first
        pay.findViewById(R.id.cb_wallet_wrapper).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        // Choosing the wallet starts WalletPayActivity, which at once starts
        // SettingPasswordActivity because this new user has no pay password.
        Intent walletIntent = shadowOf(pay).getNextStartedActivity();
        WalletPayActivity wallet = open(WalletPayActivity.class, walletIntent);
        Intent setting = shadowOf(wallet).getNextStartedActivity();
        assertEquals(SettingPasswordActivity.class.getName(), setting.getComponent().getClassName());
        Activity set = open(SettingPasswordActivity.class, setting);
        type(set, R.id.etEditPwd, "135790");
        type(set, R.id.etMakeSurePwd, "135790");
        set.findViewById(R.id.btnFinish).performClick();
        // Waiting for the setting screen to finish makes sure the password is stored before it is
        // typed on the wallet screen.
        idleUntil(set::isFinishing, 10000);

        // The right password, but the new user's balance is below the prize of 100, so the server
        // refuses with balance_not_enough.
        typePassword(wallet, "135790");
        idleUntil(() -> str(R.string.balance_not_enough).equals(ShadowToast.getTextOfLatestToast()), 10000);
        long uid = MyApplication.getInstance().getAccount().getUserId();
        Model.Wallet w = server().state().model.wallet(uid);
        // The balance is written under the server state's lock, as every write the test makes to
        // the model is.
        synchronized (server().state()) {
            w.balance = 150; // the user's wallet got money meanwhile
        }
        // With the balance now sufficient, a wrong password is still refused, with the server's
        // message as the toast.
        typePassword(wallet, "111111");
        idleUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        typePassword(wallet, "135790");
        idleUntil(wallet::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        // Robolectric does not hand the wallet screen's result to the pay screen by itself, so it
        // is delivered by hand; RESULT_OK makes the pay screen finish with RESULT_OK too.
        shadowOf(pay).receiveResult(walletIntent, Activity.RESULT_OK, null);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // 150 minus the prize of 100 leaves 50; the 0.001 delta allows for floating-point amounts.
        assertEquals(50, w.balance, 0.001);
        // The newest bill is the last in the list; an amount of -100 books the payment as a debit.
        Model.Bill bill = server().state().model.bills.get(server().state().model.bills.size() - 1);
        assertEquals(uid, bill.uid);
        assertEquals(-100, bill.amt, 0.001);
        assertTrue(server().state().model.orders.get(payIntent.getStringExtra("ARG_ORDER_ID")).paid);
        assertEquals(Model.STATUS_PUBLISHED, m.status);
    }

    @Test
    public void aRefusedPayOrderHidesTheLoading() {
        login(newMobile());
        PublishMatchActivity form = openForm(R.id.ll_pk_match);
        fill(form, "已付的奖池赛", "100");
        publish(form);
        Intent payIntent = shadowOf(form).getNextStartedActivity();
        // The order is marked paid before the pay screen opens, so both the Alipay and the WeChat
        // order requests meet an already paid order.
        synchronized (server().state()) {
            server().state().model.orders.get(payIntent.getStringExtra("ARG_ORDER_ID")).paid = true;
        }
        // the order was paid meanwhile: the server refuses Alipay's and WeChat's order alike
        ApplyAndPayActivity pay = open(ApplyAndPayActivity.class, payIntent);
        for (int box : new int[]{R.id.cb_alipay_wrapper, R.id.cb_wx_wrapper}) {
            // Reset so the toast checked belongs to this box's attempt and not to the previous
            // one.
            ShadowToast.reset();
            pay.findViewById(box).performClick();
            pay.findViewById(R.id.btnPay).performClick();
            // The dialog taken right after the tap is the loading one; it must be showing at first
            // and close once the refusal arrives.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            idleUntil(() -> !loading.isShowing(), 10000);
            assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
            assertFalse(pay.isFinishing());
        }
    }
}
