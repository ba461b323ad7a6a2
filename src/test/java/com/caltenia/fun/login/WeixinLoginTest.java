/*
 * Signs in through the guide screen's WeChat button and the WXEntryActivity it starts, and checks
 * which server account each WeChat identity reaches. weixinLogin replays that round trip and
 * returns the signed-in uid. The test uses it to show that the phone's WeChat keeps returning one
 * account and that another openid makes a new one. It also shows that after an SMS account binds
 * that WeChat and confirms the rebind, sign-in lands on the SMS account.
 */
package com.caltenia.fun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltenia.fun.MainActivity;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.Account;
import com.caltenia.fun.activity.myfragment.UserProfileActivity;
import com.caltenia.fun.profile.ScreenTestSupport;
import com.caltenia.fun.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The guide screen's WeChat login; WeChat (its stand-in) answers through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest extends ScreenTestSupport {

    @Test
    public void thePhonesWeixinSignsInOneAccount() {
        // null uses the phone's own WeChat answer, and the account it signs in is marked bound on
        // the server.
        long first = weixinLogin(null);
        assertTrue(server().state().user(first).is_weixin_binded);
        assertEquals(first, weixinLogin(null)); // the same WeChat again: the same account
        // An openid not seen before yields a new account, and building it from newMobile keeps it
        // unique.
        assertNotEquals(first, weixinLogin("o" + newMobile()));

        // an SMS account binds the phone's WeChat (as in BindWeixinTest), which the first account holds: asked, it rebinds
        long mine = login(newMobile()).data.uid;
        UserProfileActivity profile = open(UserProfileActivity.class, null);
        profile.findViewById(R.id.llBindWX).performClick();
        // The first answer meets a WeChat already held by the first account. Coming back shows the
        // rebind question, and confirming it leads to a second WeChat round trip.
        weixinAnswers(profile, null);
        comeBack(profile);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        weixinAnswers(profile, null);
        assertFalse(server().state().user(first).is_weixin_binded);
        assertEquals(mine, weixinLogin(null)); // WeChat now signs the SMS account in
    }

    /** signs in through the guide screen as the phone's WeChat, or as the WeChat account openid; the account's uid */
    private static long weixinLogin(String openid) {
        GuideLoginActivity guide = Robolectric.buildActivity(GuideLoginActivity.class).setup().get();
        guide.findViewById(R.id.ll_wx_login).performClick();
        Intent answer = shadowOf(guide).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // a test may name another WeChat account that the code was handed to
        if (openid != null) server().state().setWeixinCode(answer.getStringExtra("stub_wx_auth_code"), openid);

        ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        WXEntryActivity entry = c.get();
        // The entry screen's sign-in request is asynchronous, and the start of MainActivity marks
        // its end.
        idleUntil(() -> shadowOf(entry).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing()); // the blank entry screen leaves the back stack
        // The uid is read from the app-wide account, which holds the latest sign-in.
        Account account = MyApplication.getInstance().getAccount();
        assertTrue(account.isLoggedIn());
        assertTrue(account.getCurrentUser().is_weixin_binded());
        c.pause().stop(); // off the event bus before the next sign-in
        return account.getUserId();
    }
}
