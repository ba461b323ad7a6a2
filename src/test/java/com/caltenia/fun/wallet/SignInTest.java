/*
 * Opens SignInActivity with the ARG_IS_SIGNED and ARG_SIGN_POINT extras, then checks the points
 * total, the streak count and the day icons against the wallet's sign_days on the server. Tapping
 * flSignIn plays a flip animation that flip() runs to its end, after which the signed face
 * flSignedIn replaces it. A refused sign-in must turn the card back and leave the points
 * unchanged.
 */
package com.caltenia.fun.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.SignInActivity;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in for points, from the Mine or home tab (ARG_IS_SIGNED, ARG_SIGN_POINT). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WalletTestSupport {

    private static SignInActivity open(int isSigned) {
        // ARG_SIGN_POINT 10 fills the label shown before signing, and ARG_IS_SIGNED 0 opens the
        // unsigned face.
        Intent i = intent(SignInActivity.class).putExtra("ARG_IS_SIGNED", isSigned).putExtra("ARG_SIGN_POINT", 10);
        return start(SignInActivity.class, i);
    }

    private static int icon(SignInActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** lets the card's flip animation play */
    private static void flip() {
        // 700 ms is past the 600 ms the flip takes, so the animation has completed when this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void signInOncePerDay() {
        newUser();
        synchronized (server().state()) {
            // Yesterday is already signed, so today makes a two-day streak: icon two shows signed
            // before the tap and icon three after it.
            wallet().sign_days.add(LocalDate.now().minusDays(1).toString());
        }
        SignInActivity a = open(0);
        idleUntil(() -> text(a, R.id.tv_t_beans_num).equals("0"), 10000);
        assertEquals("签到+10", text(a, R.id.tvSignInNum));
        assertEquals(R.mipmap.icon_not_sign, icon(a, R.id.iv_signed_day_one));
        assertEquals(R.mipmap.icon_signed_days, icon(a, R.id.iv_signed_day_two));
        assertEquals(R.mipmap.icon_not_sign, icon(a, R.id.iv_signed_day_three));

        click(a, R.id.flSignIn);
        flip();
        idleUntil(() -> text(a, R.id.tv_t_beans_num).equals("10"), 10000);
        assertEquals("2", text(a, R.id.tv_signed_days));
        assertEquals(R.mipmap.icon_signed_days, icon(a, R.id.iv_signed_day_three));
        assertEquals(View.VISIBLE, a.findViewById(R.id.flSignedIn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.flSignIn).getVisibility());
        assertEquals(10, wallet().points);

        // a stale "not signed" (the tab loaded before) signs again: refused, the card turns back
        SignInActivity again = open(0);
        synchronized (server().state()) { // the card has turned (600 ms) before the stand-in answers
            click(again, R.id.flSignIn);
            flip();
        }
        assertEquals(View.GONE, again.findViewById(R.id.flSignIn).getVisibility());
        idleUntil(() -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The refusal starts the flip back, and this second flip() lets it complete before the
        // faces are checked.
        flip();
        assertEquals(View.VISIBLE, again.findViewById(R.id.flSignIn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.flSignedIn).getVisibility());
        // Points stay at 10, so the repeated sign-in added nothing.
        assertEquals(10, wallet().points);
    }
}
