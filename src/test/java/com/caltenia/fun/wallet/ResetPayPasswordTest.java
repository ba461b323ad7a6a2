/*
 * Checks the forgotten pay password flow. ForgetPasswordActivity shows the logged-in user's
 * mobile, and on next step it opens ForgetPasswordSecondStepActivity once an SMS code exists for
 * that mobile. There fill() types the code and the new password twice, then taps finish. The real
 * code is read back from the server state with smsCode, so both a wrong code and the right one can
 * be tried. The second test clears the mobile on the server, after which next step must send the
 * user to BindMobileActivity.
 */
package com.caltenia.fun.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.SettingPasswordVerifyCodeActivity;
import com.caltenia.fun.activity.myfragment.BindMobileActivity;
import com.caltenia.fun.activity.myfragment.ForgetPasswordActivity;
import com.caltenia.fun.activity.myfragment.ForgetPasswordSecondStepActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.State;

/** Reset a forgotten pay password with an SMS code to the bound mobile. */
@RunWith(RobolectricTestRunner.class)
public class ResetPayPasswordTest extends WalletTestSupport {

    private static void fill(ForgetPasswordSecondStepActivity s, String code, String pwd, String again) {
        type(s, R.id.etVerifyCode, code);
        type(s, R.id.etEditNewPwd, pwd);
        type(s, R.id.etMakeSureNewPwd, again);
        click(s, R.id.btnFinish);
    }

    @Test
    public void resetBySms() {
        newUser();
        synchronized (server().state()) {
            // A password is seeded first so that the later asserts can show it is replaced only
            // when the right code is given.
            wallet().pay_password_md5 = State.md5("111111");
            serverUser().is_pay_password_setted = true;
        }
        ForgetPasswordActivity f = start(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class));
        assertEquals(mobile, text(f, R.id.etMobile));
        click(f, R.id.btnNextStep);
        idleUntil(() -> shadowOf(f).peekNextStartedActivity() != null, 10000);
        WithdrawTest.child(f, ForgetPasswordSecondStepActivity.class, s -> {
            // The mismatch is caught locally before the code is checked, so 000000 here need not
            // be a valid code.
            fill(s, "000000", "222222", "333333");
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            String code = server().state().smsCode(mobile, State.SMS_RESET);
            // Picks a code certain to differ from the real one: 000001 if the real code happens to
            // be 000000, otherwise 000000.
            fill(s, code.equals("000000") ? "000001" : "000000", "222222", "222222");
            idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertFalse(s.isFinishing());
            assertEquals(State.md5("111111"), wallet().pay_password_md5);
            fill(s, code, "222222", "222222");
        });
        // These are read after child() returns, that is, once the second step has finished.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(State.md5("222222"), wallet().pay_password_md5);
        // f finishes only after child() has handed it the second step's result.
        idleUntil(f::isFinishing, 10000);
    }

    @Test
    public void noMobileBoundFirst() {
        newUser();
        synchronized (server().state()) { // e.g. an account made by a WeChat sign-in
            serverUser().mobile = "";
        }
        ForgetPasswordActivity f = start(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class));
        click(f, R.id.btnNextStep);
        idleUntil(() -> "请先绑定手机号".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Intent i = next(f);
        assertEquals(BindMobileActivity.class.getName(), i.getComponent().getClassName());

        // SettingPasswordVerifyCodeActivity (nothing opens it) shows the cached mobile masked
        SettingPasswordVerifyCodeActivity v = start(SettingPasswordVerifyCodeActivity.class, intent(SettingPasswordVerifyCodeActivity.class));
        // The mask keeps characters 0 to 2 and everything from index 7 on, so an 11-digit mobile
        // shows its first three and last four digits around four stars.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(v, R.id.tvHintMobile));
    }
}
