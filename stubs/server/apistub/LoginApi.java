// Stand-in for the app's API server (see ApiServer): SMS login codes, login/sms, login/check_status,
// version/check_update and user/report_push_id.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

class LoginApi {

    static void register(ApiServer s) {
        State st = s.state();
        s.route("sms/send_login_code", r -> {
            st.newSmsCode(mobile(r), State.SMS_LOGIN);
            return null;
        });
        s.route("login/sms", r -> smsLogin(st, r));
        s.route("login/check_status", r -> {
            r.requireUser();
            return null;
        });
        s.route("version/check_update", r -> checkUpdate(st, r));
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
    private static Object checkUpdate(State st, ApiRequest r) {
        JsonObject v = st.seed.getAsJsonObject("version");
        int build = r.deviceInfo.has("app_build") ? r.deviceInfo.get("app_build").getAsInt() : 0;
        boolean newer = v != null && v.get("app_build").getAsInt() > build;
        JsonObject d = new JsonObject();
        d.addProperty("has_new_version", newer);
        d.addProperty("v_content", newer ? v.get("v_content").getAsString() : "");
        d.addProperty("v_url", newer ? v.get("v_url").getAsString() : "");
        d.addProperty("force_update", newer && v.get("force_update").getAsBoolean());
        d.addProperty("prompt_period_seconds", v != null ? v.get("prompt_period_seconds").getAsLong() : 0L);
        return d;
    }
}
