/*
 * Covers SettingPasswordActivity in both of its modes. With no pay password the old-password row
 * is hidden and the screen sets one; once a password is set, the row shows and the old password is
 * required to change it. fill() types all three fields, and the tests check the local validation
 * toasts, then the wallet's stored MD5 and the user's is_pay_password_setted flag on the server.
 * The second test pauses and stops the screen while its request is in flight, to show that the
 * reply is still handled: the screen finishes with RESULT_OK and its dialog is closed.
 */
package com.caltenia.fun.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.SettingPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.State;

/** Set the pay password, then change it with the old one (SettingPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends WalletTestSupport {

    private static void fill(SettingPasswordActivity s, String old, String pwd, String again) {
        type(s, R.id.etEditOldPwd, old);
        type(s, R.id.etEditPwd, pwd);
        type(s, R.id.etMakeSurePwd, again);
    }

    @Test
    public void setAndChange() {
        newUser();
        SettingPasswordActivity s = start(SettingPasswordActivity.class, intent(SettingPasswordActivity.class));
        assertEquals(View.GONE, s.findViewById(R.id.llOldPassword).getVisibility());
        // Five digits fail the six-digit rule locally; the next fill checks a mismatched
        // confirmation, and the stored MD5 is still empty after both.
        fill(s, "", "12345", "12345");
        click(s, R.id.btnFinish);
        assertEquals("支付密码须为6位数字", ShadowToast.getTextOfLatestToast());
        fill(s, "", "123456", "123457");
        click(s, R.id.btnFinish);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", wallet().pay_password_md5);
        fill(s, "", "123456", "123456");
        click(s, R.id.btnFinish);
        idleUntil(s::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The plain new password comes back in the result intent under ARG_PASSWORD, besides being
        // stored on the server as its MD5.
        assertEquals("123456", shadowOf(s).getResultIntent().getStringExtra("ARG_PASSWORD"));
        assertEquals(State.md5("123456"), wallet().pay_password_md5);
        assertTrue(serverUser().is_pay_password_setted);

        // The same screen, started again after the password is set, must now show the old-password
        // row.
        SettingPasswordActivity c = start(SettingPasswordActivity.class, intent(SettingPasswordActivity.class));
        assertEquals(View.VISIBLE, c.findViewById(R.id.llOldPassword).getVisibility());
        fill(c, "", "654321", "654321");
        // Finish stays disabled while the old-password field is empty, so no request can be sent.
        assertFalse(c.findViewById(R.id.btnFinish).isEnabled()); // the old one is missing
        fill(c, "111111", "654321", "654321");
        click(c, R.id.btnFinish);
        // The server refuses a wrong old password; the screen must stay open so the user can retry
        // in place.
        idleUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(c.isFinishing());
        fill(c, "123456", "654321", "654321");
        click(c, R.id.btnFinish);
        idleUntil(c::isFinishing, 10000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(State.md5("654321"), wallet().pay_password_md5);
    }

    @Test
    public void theReplyIsTakenAfterTheUserLeftTheScreen() {
        newUser();
        ActivityController<SettingPasswordActivity> c = Robolectric.buildActivity(SettingPasswordActivity.class,
                intent(SettingPasswordActivity.class)).setup();
        SettingPasswordActivity s = c.get();
        fill(s, "", "123456", "123456");
        click(s, R.id.btnFinish);
        // Pausing and stopping before any idling makes the reply arrive while the activity is in
        // the background.
        c.pause().stop(); // home, before the reply comes
        idleUntil(s::isFinishing, 10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(serverUser().is_pay_password_setted);
        c.destroy();
    }
}
