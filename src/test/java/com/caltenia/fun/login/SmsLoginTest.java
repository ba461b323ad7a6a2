/*
 * Walks the mobile login from the guide screen: the code button enables only for a valid mobile,
 * the login button only with a code, and a wrong code is refused. The code the server issued is
 * read back from it, a deliberately different code is tried first, then the real one logs in,
 * opens the main screen and stores the account.
 */
package com.caltenia.fun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.MainActivity;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The guide screen's mobile login, an SMS code, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest extends ApiTestSupport {

    @Test
    public void mobileAndSmsCodeLogIn() {
        GuideLoginActivity guide = Robolectric.buildActivity(GuideLoginActivity.class).setup().get();
        guide.findViewById(R.id.ll_mobile_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        EditText etMobile = login.findViewById(R.id.etMobile);
        EditText etCode = login.findViewById(R.id.etVerifyCode);
        TextView getCode = login.findViewById(R.id.tv_acquire_verify_code);
        TextView btnLogin = login.findViewById(R.id.btnLogin);

        assertFalse(getCode.isEnabled()); // nothing typed yet
        assertFalse(btnLogin.isEnabled());
        // Seven digits is not a mobile number, so the code button stays off.
        etMobile.setText("1390000");
        assertFalse(getCode.isEnabled()); // not a mobile number
        String mobile = newMobile();
        etMobile.setText(mobile);
        assertTrue(getCode.isEnabled());
        assertFalse(btnLogin.isEnabled()); // no code yet

        getCode.performClick();
        // Waits for the server to hold a code and the button to disable.
        idleUntil(() -> server().smsCode(mobile) != null && !getCode.isEnabled(), 10000);
        // the resend countdown ticks each second
        idleUntil(() -> getCode.getText().toString().startsWith("59"), 5000);
        assertFalse(getCode.isEnabled());

        String code = server().smsCode(mobile);
        // Guarantees the wrong code differs from the issued one: 111111 if the code is 000000,
        // else 000000.
        etCode.setText(code.equals("000000") ? "111111" : "000000");
        btnLogin.performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Account account = MyApplication.getInstance().getAccount();
        // A refused code leaves the account logged out.
        assertFalse(account.isLoggedIn());

        etCode.setText(code);
        btnLogin.performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(account.isLoggedIn());
        // The account's id must be the server's uid for this mobile.
        assertEquals(server().state().userByMobile(mobile).uid, (long) account.getUserId());
        assertEquals(mobile, account.getCurrentUser().getMobile());
    }
}
