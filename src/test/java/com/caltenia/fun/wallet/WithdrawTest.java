/*
 * Takes WithDrawActivity through everything it needs before a withdrawal: a pay password set in a
 * SettingPasswordActivity child, a real name set in EditNickNameActivity, and a WeChat binding
 * through WXEntryActivity. child() runs each of these: it starts the screen the parent opened,
 * waits for it to finish and delivers its result back. withdraw() types the amount, taps withdraw
 * and keys the password into the dialog's PassWordView one digit at a time. Local checks (a
 * missing name, the limits, an unbound WeChat) toast at once, while a wrong password or a low
 * balance comes back from the server, so toast() waits for those. Results are checked in the
 * server wallet and bills.
 */
package com.caltenia.fun.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.SettingPasswordActivity;
import com.caltenia.fun.activity.myfragment.EditNickNameActivity;
import com.caltenia.fun.activity.myfragment.MyMoneyActivity;
import com.caltenia.fun.activity.myfragment.WithDrawActivity;
import com.caltenia.fun.activity.myfragment.WithDrawFinishActivity;
import com.caltenia.fun.wxapi.WXEntryActivity;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apistub.Model;
import apistub.State;

/** Withdraw the balance to WeChat, setting the pay password, the real name and the WeChat binding on the way. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends WalletTestSupport {

    /** runs the screen the parent started until it finishes, and hands its result back to the parent */
    static <T extends Activity> void child(Activity parent, Class<T> cls, Consumer<T> fill) {
        // Takes the started intent off the parent's queue and checks that it targets cls before
        // starting it.
        Intent i = next(parent);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T c = start(cls, i);
        fill.accept(c);
        idleUntil(c::isFinishing, 10000);
        // The original intent is passed back as the request, so the parent receives the child's
        // result code and data as if the child had returned normally.
        shadowOf(parent).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** types the amount, taps withdraw and, in the password dialog, the six digits */
    private static void withdraw(WithDrawActivity w, String amount, String password) {
        type(w, R.id.edit_money, amount);
        click(w, R.id.btn_with_draw);
        // With a null password only the local checks run, and no dialog is expected.
        if (password == null) return;
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Each digit is clicked on the key whose text matches it; the wait that follows relies on
        // the dialog hiding after the last key.
        for (char k : password.toCharArray()) withText(d.findViewById(R.id.pwd_view), String.valueOf(k)).performClick();
        idleUntil(() -> !d.isShowing(), 10000);
    }

    private static void toast(String expected) {
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void withdrawToWeixin() {
        newUser();
        synchronized (server().state()) {
            wallet().balance = 20;
        }
        MyMoneyActivity m = start(MyMoneyActivity.class, intent(MyMoneyActivity.class));
        idleUntil(() -> text(m, R.id.tvMoneyNum).equals("20.0"), 10000);
        click(m, R.id.tv_with_draw);
        // The controller is kept so that the screen can be paused, stopped and restarted after the
        // WeChat binding.
        ActivityController<WithDrawActivity> c = Robolectric.buildActivity(WithDrawActivity.class, next(m)).setup();
        WithDrawActivity w = c.get();
        assertEquals("可提现余额：20.0", text(w, R.id.tvBalance));

        // no pay password yet (204): set one, then the limits load
        idleUntil(() -> shadowOf(w).peekNextStartedActivity() != null, 10000);
        // The screen opens this child by itself after its precheck, and the wait above makes sure
        // the intent is there before child() takes it.
        child(w, SettingPasswordActivity.class, s -> {
            type(s, R.id.etEditPwd, "123456");
            type(s, R.id.etMakeSurePwd, "123456");
            click(s, R.id.btnFinish);
        });
        idleUntil(() -> text(w, R.id.tvScope).equals("提现金额在1~5000之间"), 10000);
        // The 20.0 balance shows as 20 here.
        assertEquals("20", text(w, R.id.tvCanWithDraw));

        // no real name: refused on the screen; set through EditNickNameActivity
        assertEquals("", text(w, R.id.tvRealName));
        withdraw(w, "5", null);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        click(w, R.id.llEditRealName);
        child(w, EditNickNameActivity.class, e -> {
            type(e, R.id.etNickName, "张三");
            click(e, R.id.tvRightBtn);
        });
        assertEquals("张三", text(w, R.id.tvRealName));

        // out of the limits, or WeChat not bound: refused on the screen; bind through WeChat
        withdraw(w, "0.5", null);
        // 0.5 is below the lower limit of 1 shown in tvScope.
        assertEquals("你的提现金额在1~5000之间", ShadowToast.getTextOfLatestToast());
        withdraw(w, "5", null);
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        click(w, R.id.tvAmendAccount);
        // Nothing is typed in the WeChat child; the bound label is checked only after the
        // lifecycle steps below.
        child(w, WXEntryActivity.class, x -> {});
        c.pause().stop().restart().start().resume();
        assertEquals("已绑定", text(w, R.id.tvAmendAccount));

        // a wrong pay password, an amount over the balance: refused by the stand-in
        withdraw(w, "5", "654321");
        toast("支付密码错误");
        // 30 is within the limits but over the balance of 20, so it reaches the server, and the
        // balance is still 20 after both refusals.
        withdraw(w, "30", "123456");
        toast("余额不足");
        assertEquals(20.0, wallet().balance, 0.001);

        withdraw(w, "5", "123456");
        idleUntil(w::isFinishing, 10000);
        assertEquals(WithDrawFinishActivity.class.getName(), next(w).getComponent().getClassName());
        // 15 = 20 - 5. The newest bill records this withdrawal as pending, and the real name set
        // earlier has reached the server.
        assertEquals(15.0, wallet().balance, 0.001);
        List<Model.Bill> bills = server().state().model.bills;
        Model.Bill b = bills.get(bills.size() - 1);
        assertEquals(uid, b.uid);
        assertEquals("提现到微信 -5.0 处理中", b.type_desp + " " + b.amt + " " + b.status_desp);
        assertEquals("张三", serverUser().real_name);
    }

    @Test
    public void withdrawAllBeforeThePrecheckFillsNothing() {
        newUser(); // no pay password: the precheck answers 204 and loads no balance
        // ARG_BALANCE 20.0 is in the intent, yet withdraw-all must leave the amount empty.
        WithDrawActivity w = start(WithDrawActivity.class, intent(WithDrawActivity.class).putExtra(WithDrawActivity.ARG_BALANCE, 20.0));
        idleUntil(() -> shadowOf(w).peekNextStartedActivity() != null, 10000);
        click(w, R.id.tvWithDrawAll);
        assertEquals("", text(w, R.id.edit_money));
    }

    @Test
    public void onlyAPointAsAmountAndTheRetriedPasswordKeptOutOfTheLog() {
        newUser();
        synchronized (server().state()) {
            wallet().balance = 20;
            wallet().pay_password_md5 = State.md5("123456");
            serverUser().real_name = "张三";
            serverUser().is_weixin_binded = true;
        }
        login(mobile);
        WithDrawActivity w = start(WithDrawActivity.class, intent(WithDrawActivity.class));
        idleUntil(() -> text(w, R.id.tvScope).equals("提现金额在1~5000之间"), 10000);

        // A lone point counts as no amount at all, not as a parse failure.
        withdraw(w, ".", null);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        withdraw(w, "5", "654321");
        toast("支付密码错误");
        withdraw(w, "5", null);
        // After the refusal, a new tap on withdraw reopens the dialog instead of retrying by
        // itself, and the test leaves that dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the password dialog, again
        // Every captured log message is scanned, and one containing the wrong password fails the
        // test with that message shown.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains("654321"));
    }
}
