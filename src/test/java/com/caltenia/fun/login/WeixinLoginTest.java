package com.caltenia.fun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.MainActivity;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.Account;
import com.caltenia.fun.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the guide screen's WeChat login; WeChat (its stand-in) answers through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest extends ApiTestSupport {

    @Test
    public void weixinSignsInItsOwnAccountEachTime() {
        String openid = "o" + newMobile();
        long first = weixinLogin(openid);
        assertTrue(server().state().user(first).is_weixin_binded);
        assertEquals(first, weixinLogin(openid)); // the same WeChat again: the same account
        assertNotEquals(first, weixinLogin("o" + newMobile()));
    }

    /** signs in through the guide screen as the WeChat account openid; the account's uid */
    private static long weixinLogin(String openid) {
        GuideLoginActivity guide = Robolectric.buildActivity(GuideLoginActivity.class).setup().get();
        guide.findViewById(R.id.ll_wx_login).performClick();
        Intent answer = shadowOf(guide).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // WeChat's server knows which account it handed the code to
        server().state().setWeixinCode(answer.getStringExtra("stub_wx_auth_code"), openid);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        idleUntil(() -> shadowOf(entry).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        Account account = MyApplication.getInstance().getAccount();
        assertTrue(account.isLoggedIn());
        assertTrue(account.getCurrentUser().is_weixin_binded());
        return account.getUserId();
    }
}
