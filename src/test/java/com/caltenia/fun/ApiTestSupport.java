/*
 * Shared helpers for Robolectric tests against ApiServer: a class-level hook starts the server, a
 * per-test hook empties the default EventBus, and static helpers drive the app's own SmsRequest
 * calls. Each reply is caught by a Replies subscriber bound to a fixed tag, and idleUntil pumps
 * the main looper until that subscriber's flag is set. sendLoginCode must finish before the server
 * holds a code for smsLogin; login chains both and stores the user.
 */
package com.caltenia.fun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.ResponseBean;
import com.caltenia.fun.network.SmsRequest;

import java.security.SecureRandom;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import apistub.ApiServer;

/**
 * Base of the Robolectric tests that talk to the API stand-in: starts the shared ApiServer before the
 * app's first request (the app's RequestBuilder keeps its first base URL), waits on the main looper,
 * logs a user in through the app's own classes.
 */
public abstract class ApiTestSupport {
    private static final String TAG_CODE = "ApiTestSupport_code";
    private static final String TAG_LOGIN = "ApiTestSupport_login";
    private static final SecureRandom RANDOM = new SecureRandom();

    @BeforeClass
    public static void startApiServer() {
        // Called for its side effect; the returned instance is discarded.
        ApiServer.get();
    }

    /** screens a previous test left started stay on the process-wide bus: start each test with none */
    @Before
    public void clearEventBus() throws Exception {
        // Reaches the default bus's private subscription list by reflection and clears it in
        // place, dropping every subscriber, not only those this class registered.
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("mSubscriptions");
        f.setAccessible(true);
        ((java.util.List<?>) f.get(EventBus.getDefault())).clear();
    }

    public static ApiServer server() {
        return ApiServer.get();
    }

    /** a random mobile number, so tests don't meet on the shared server */
    public static String newMobile() {
        // Produces "139" followed by eight zero-padded digits from 0 to 99999999, so always 11
        // characters. For example, 7 gives 13900000007.
        return String.format("139%08d", RANDOM.nextInt(100000000));
    }

    /** runs the main looper (EventBus delivers there) until done, at most maxMillis (and 10 s); fails on timeout */
    public static void idleUntil(BooleanSupplier done, long maxMillis) {
        // counted in sleeps: Robolectric may fake the clock
        for (long waited = 0; ; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the timeout, so a result that arrives on the last
            // pass still counts.
            if (done.getAsBoolean()) return;
            if (waited >= Math.min(maxMillis, 10000)) throw new AssertionError("no result within " + maxMillis + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** SmsRequest.send_login_code as LoginActivity sends it; the server's reply */
    public static BaseResponse sendLoginCode(String mobile) {
        Replies r = new Replies();
        // Registered before sending so a reply delivered on the next looper pass is not missed,
        // and unregistered afterwards so the helper leaves no subscriber behind.
        EventBus.getDefault().register(r);
        SmsRequest.send_login_code(mobile, TAG_CODE);
        idleUntil(() -> r.gotCode, 10000);
        EventBus.getDefault().unregister(r);
        return r.code;
    }

    /** SmsRequest.sms as LoginActivity sends it; the server's reply */
    public static BaseResponse<ResponseBean.LoginData> smsLogin(String mobile, String verifyCode) {
        Replies r = new Replies();
        EventBus.getDefault().register(r);
        SmsRequest.sms(mobile, verifyCode, TAG_LOGIN);
        idleUntil(() -> r.gotLogin, 10000);
        EventBus.getDefault().unregister(r);
        return r.login;
    }

    /** logs mobile in as LoginActivity does: code from the server's SMS, SmsRequest.sms, Account.saveUser */
    public static BaseResponse<ResponseBean.LoginData> login(String mobile) {
        assertEquals(0, (int) sendLoginCode(mobile).result_code);
        // The code is read from the server's record of the SMS it sent to this number.
        BaseResponse<ResponseBean.LoginData> resp = smsLogin(mobile, server().smsCode(mobile));
        assertEquals(resp.result_msg, 0, (int) resp.result_code);
        // Stores the session the way the app does, so screens opened later in the test run as this
        // user.
        MyApplication.getInstance().getAccount().saveUser(resp);
        return resp;
    }

    static class Replies {
        /**
         * Each flag is set only by its own tagged subscriber method, so the two replies never
         * overwrite each other.
         */
        volatile boolean gotCode, gotLogin;
        BaseResponse code;
        BaseResponse<ResponseBean.LoginData> login;

        @Subscriber(tag = TAG_CODE)
        private void onCode(BaseResponse result) {
            code = result;
            gotCode = true;
        }

        @Subscriber(tag = TAG_LOGIN)
        private void onLogin(BaseResponse<ResponseBean.LoginData> result) {
            login = result;
            gotLogin = true;
        }
    }
}
