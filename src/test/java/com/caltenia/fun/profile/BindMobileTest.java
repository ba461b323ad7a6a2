/*
 * Changes the logged-in user's mobile through the profile, bound-mobile and bind-mobile screens,
 * reading the SMS code from the server state. After a successful bind the new number appears in
 * the server's user record, in the local account and on the profile, with results handed back
 * along the screen chain. A wrong code is refused. A number held by another account moves only
 * after the user confirms in a dialog, and the other account is then left with an empty mobile.
 */
package com.caltenia.fun.profile;

import static com.caltenia.fun.profile.EditProfileTest.me;
import static com.caltenia.fun.profile.EditProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.BindMobileActivity;
import com.caltenia.fun.activity.myfragment.BoundMobileActivity;
import com.caltenia.fun.activity.myfragment.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.State;

/** Bind or change my mobile - UserProfileActivity, BoundMobileActivity, BindMobileActivity. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileTest extends ScreenTestSupport {

    /** types the number, asks for the code and types the code the SMS brought */
    private static void enterMobileAndCode(BindMobileActivity bind, String mobile) {
        ((EditText) bind.findViewById(R.id.etMobile)).setText(mobile);
        bind.findViewById(R.id.tv_acquire_verify_code).performClick();
        // Waits for the sent toast so the code has been issued in the server state before it is
        // read.
        idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000);
        ((EditText) bind.findViewById(R.id.etVerifyCode)).setText(server().state().smsCode(mobile, State.SMS_BIND));
    }

    @Test
    public void newMobileIsBoundAndShownBack() {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        UserProfileActivity profile = open(UserProfileActivity.class, null);

        profile.findViewById(R.id.llEditMobile).performClick();
        Intent toBound = shadowOf(profile).getNextStartedActivity();
        BoundMobileActivity bound = open(BoundMobileActivity.class, toBound);
        assertEquals(mobile, text(bound, R.id.tvMobile));
        bound.findViewById(R.id.tvEditMobile).performClick();
        Intent toBind = shadowOf(bound).getNextStartedActivity();
        BindMobileActivity bind = open(BindMobileActivity.class, toBind);
        // The bind screen opens prefilled with the current mobile.
        assertEquals(mobile, ((EditText) bind.findViewById(R.id.etMobile)).getText().toString());

        String newMobile = newMobile();
        enterMobileAndCode(bind, newMobile);
        bind.findViewById(R.id.btnBind).performClick();
        // The screen finishes once the server accepts the bind.
        idleUntil(bind::isFinishing, 10000);

        assertEquals(newMobile, u.mobile);
        assertEquals(newMobile, me().getMobile());
        // Results are handed on by hand in back-stack order: bind's result goes to bound, which
        // answers RESULT_OK, and bound's result goes to profile, which then shows the new number.
        shadowOf(bound).receiveResult(toBind, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(bound).getResultCode());
        shadowOf(profile).receiveResult(toBound, shadowOf(bound).getResultCode(), shadowOf(bound).getResultIntent());
        assertEquals(newMobile, text(profile, R.id.tvMobile));
    }

    @Test
    public void wrongCodeIsRefusedAndAnotherAccountsMobileMovesOnlyWhenConfirmed() {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        State.User other = server().state().newUser();
        String taken = newMobile();
        other.mobile = taken;
        BindMobileActivity bind = open(BindMobileActivity.class, null);

        enterMobileAndCode(bind, taken);
        String code = server().state().smsCode(taken, State.SMS_BIND);
        ((EditText) bind.findViewById(R.id.etVerifyCode)).setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btnBind).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

        ((EditText) bind.findViewById(R.id.etVerifyCode)).setText(code);
        bind.findViewById(R.id.btnBind).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("该手机号已绑定其他账号，是否改绑到当前账号？", ((TextView) ask.findViewById(R.id.tvDescription)).getText().toString());
        // While the dialog is open the screen stays open and the server record keeps the old
        // mobile.
        assertFalse(bind.isFinishing());
        assertEquals(mobile, u.mobile);

        ask.findViewById(R.id.tvConfirm).performClick();
        idleUntil(bind::isFinishing, 10000);
        assertEquals(taken, u.mobile);
        assertEquals(taken, me().getMobile());
        // Confirming takes the number away from the other account and leaves it "".
        assertEquals("", other.mobile);
    }
}
