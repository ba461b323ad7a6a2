// Stand-in for the app's API server (see ApiServer): SMS login codes, login/sms, login/weixin, login/check_status,
// version/check_update (and the download of the new version's package) and user/report_push_id.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

class LoginApi {

    static void register(ApiServer s) {
        State st = s.state();
        s.route("sms/send_login_code", r -> {
            st.newSmsCode(mobile(r), State.SMS_LOGIN);
            return null;
        });
        s.route("login/sms", r -> smsLogin(st, r));
        s.route("login/weixin", r -> {
            // the WeChat account the code was handed to; its first sign-in makes its account
            String openid = st.weixinOpenid(r.needStr("code"));
            State.User u = null;
            for (State.User x : st.users.values()) {
                if (openid.equals(x.weixin_openid)) u = x;
            }
            if (u == null) {
                u = st.newUser();
                u.weixin_openid = openid;
                u.is_weixin_binded = true;
            }
            return loginData(u, st.issueToken(u));
        });
        s.route("login/check_status", r -> {
            r.requireUser();
            return null;
        });
        s.route("version/check_update", r -> checkUpdate(s, r));
        s.route("user/report_push_id", r -> {
            r.requireUser().push_id = r.str("push_id", "");
            return null;
        });
    }

    /** the "mobile" param: 11 digits starting with 1 */
    static String mobile(ApiRequest r) throws ApiError {
        String m = r.str("mobile", "").trim();
        if (!m.matches("1\\d{10}")) throw new ApiError(ApiError.ERR_DEFAULT, "请输入正确的手机号码");
        return m;
    }

    private static Object smsLogin(State st, ApiRequest r) throws ApiError {
        String mobile = mobile(r);
        String code = r.str("verify_code", "").trim();
        if (code.isEmpty()) throw new ApiError(ApiError.ERR_VERIFY_CODE, "请输入验证码");
        if (st.smsCode(mobile, State.SMS_LOGIN) == null) throw new ApiError(ApiError.ERR_VERIFY_CODE, "请先获取验证码");
        if (!st.useSmsCode(mobile, State.SMS_LOGIN, code)) throw new ApiError(ApiError.ERR_VERIFY_CODE, "验证码错误");
        State.User u = st.userByMobile(mobile);
        if (u == null) {
            u = st.newUser();
            u.mobile = mobile;
        }
        return loginData(u, st.issueToken(u));
    }

    /** ResponseBean.LoginData: uid, token, token_expire_time (seconds of life), eid, user */
    static JsonObject loginData(State.User u, State.Token t) {
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("token", t.token);
        d.addProperty("token_expire_time", State.TOKEN_LIFETIME_SECONDS);
        d.addProperty("eid", u.eid);
        d.add("user", new Gson().toJsonTree(u));
        return d;
    }

    /** ResponseBean.CheckUpdate from the seed's "version", newer than the caller's device_info.app_build or not */
    private static Object checkUpdate(ApiServer s, ApiRequest r) {
        JsonObject v = s.state().seed.getAsJsonObject("version");
        int build = r.deviceInfo.has("app_build") ? r.deviceInfo.get("app_build").getAsInt() : 0;
        boolean newer = v != null && v.get("app_build").getAsInt() > build;
        JsonObject d = new JsonObject();
        d.addProperty("has_new_version", newer);
        d.addProperty("v_content", newer ? v.get("v_content").getAsString() : "");
        // the seed keeps the path; this server serves the download (see download)
        d.addProperty("v_url", newer ? URI.create(s.url()).resolve(v.get("v_url").getAsString()).toString() : "");
        d.addProperty("force_update", newer && v.get("force_update").getAsBoolean());
        d.addProperty("prompt_period_seconds", v != null ? v.get("prompt_period_seconds").getAsLong() : 0L);
        return d;
    }

    /**
     * GET the seed's version "v_url" path: the new version's package as the download host serves it. It stands for
     * the package only: a generated file of 64 KiB, text naming the version, sent with its length.
     */
    static void download(State st, HttpExchange ex) throws IOException {
        JsonObject v = st.seed.getAsJsonObject("version");
        byte[] body = new byte[0];
        if (v != null && ex.getRequestURI().getPath().equals(v.get("v_url").getAsString())) {
            byte[] line = ("package " + v.get("app_version").getAsString() + " build " + v.get("app_build").getAsInt() + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            body = new byte[64 * 1024];
            for (int i = 0; i < body.length; i++) body[i] = line[i % line.length];
        }
        System.out.println("[api] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + (body.length > 0 ? 200 : 404));
        ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
