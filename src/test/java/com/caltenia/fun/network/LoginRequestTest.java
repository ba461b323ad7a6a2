package com.caltenia.fun.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.MyApplication;
import com.caltenia.fun.account.Account;
import com.caltenia.fun.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.State;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest extends ApiTestSupport {

    /** a check_status signed by the app's RequestBuilder for the current account, as AccountManager.checkLogin sends it */
    private static int checkStatus() throws Exception {
        RequestInterface.LoginInterface li = RequestBuilder.getInstance().build(RequestInterface.LoginInterface.class);
        return li.checkStatus(RequestBuilder.getInstance().buildBody(null)).execute().body().result_code;
    }

    @Test
    public void smsLoginSavesTheSignedSession() throws Exception {
        String mobile = newMobile();
        login(mobile);

        Account account = MyApplication.getInstance().getAccount();
        State.User user = server().state().userByMobile(mobile);
        assertTrue(account.isLoggedIn());
        assertEquals(user.uid, (long) account.getUserId());
        assertEquals(mobile, account.getCurrentUser().getMobile());
        State.Token token = server().state().tokens.get(account.getToken());
        assertEquals(user.uid, token.uid);
        assertEquals(0, checkStatus());
    }

    @Test
    public void wrongCodeIsRefused() {
        String mobile = newMobile();
        assertEquals(0, (int) sendLoginCode(mobile).result_code);
        String wrong = server().smsCode(mobile).equals("000000") ? "111111" : "000000";

        BaseResponse<ResponseBean.LoginData> resp = smsLogin(mobile, wrong);
        assertNotEquals(0, (int) resp.result_code);
        assertEquals("验证码错误", resp.result_msg);
        assertFalse(MyApplication.getInstance().getAccount().isLoggedIn());
    }

    @Test
    public void loginElsewhereLogsThisSessionOut() throws Exception {
        String mobile = newMobile();
        login(mobile);
        State st = server().state();
        st.issueToken(st.userByMobile(mobile)); // the same account logs in on another device
        assertEquals(10002, checkStatus());

        Account account = MyApplication.getInstance().getAccount();
        AccountManager.checkLoginAsync();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(account.isLoggedIn());
        assertEquals(AccountManager.DOUBLE_LOGIN, splash.getStringExtra(AccountManager.ARG_LOGOUT_REASON));
    }
}
