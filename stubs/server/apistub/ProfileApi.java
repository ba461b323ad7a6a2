// Stand-in for the app's API server (see ApiServer): the profile area - user/update_user_info, user/set_real_name,
// sms/send_bind_mobile, user/bind_mobile, user/bind_weixin, user/get_home_page_data, user/get_event_timeline
// (built from State.model: the user's published and applied matches, answering sessions and prizes) and
// share/get_wx_recommend_config (the seed's template, filled for the caller).
package apistub;

import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileApi {
    /** the mobile belongs to another account (user/bind_mobile; resend with is_confirmed=1 moves it) */
    static final int ERR_MOBILE_BOUND_ELSEWHERE = 10036;
    /** the WeChat belongs to another account (user/bind_weixin; is_confirmed=1 rebinds it) */
    static final int ERR_WEIXIN_BOUND_ELSEWHERE = 10038;

    static void register(ApiServer s) {
        State st = s.state();
        s.route("user/update_user_info", r -> {
            updateUserInfo(r.requireUser(), r);
            return null;
        });
        s.route("user/set_real_name", r -> {
            State.User u = r.requireUser();
            String name = r.needStr("real_name");
            if (!name.matches("[a-zA-Z\\u4e00-\\u9fa5]+")) throw new ApiError(ApiError.ERR_DEFAULT, "真实姓名只能包含中文或字母");
            u.real_name = name;
            return null;
        });
        s.route("sms/send_bind_mobile", r -> {
            r.requireUser();
            st.newSmsCode(LoginApi.mobile(r), State.SMS_BIND);
            return null;
        });
        s.route("user/bind_mobile", r -> bindMobile(st, r));
        s.route("user/bind_weixin", r -> bindWeixin(st, r));
        s.route("user/get_home_page_data", r -> homePageData(st, r));
        s.route("user/get_event_timeline", r -> eventTimeline(st, r));
        s.route("share/get_wx_recommend_config", r -> recommendConfig(s, st, r));
    }

    /** name, birth and avatar: "" leaves the field as it was; sex 1/2 (0: not chosen, left as it was) */
    private static void updateUserInfo(State.User u, ApiRequest r) throws ApiError {
        String name = r.str("name", "").trim();
        String birth = r.str("birth", "").trim();
        String avatar = r.str("avatar", "").trim();
        int sex = r.integer("sex", 0);
        if (!birth.isEmpty() && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) throw new ApiError(ApiError.ERR_DEFAULT, "生日格式不正确");
        if (sex < 0 || sex > 2) throw new ApiError(ApiError.ERR_DEFAULT, "性别不正确");
        if (!name.isEmpty()) {
            u.name = name;
            u.is_info_complete = true;
        }
        if (!birth.isEmpty()) u.birth = birth;
        if (!avatar.isEmpty()) u.avatar = avatar;
        if (sex != 0) u.sex = sex;
    }

    /** the code sms/send_bind_mobile sent to the mobile; a mobile of another account moves only when confirmed */
    private static Object bindMobile(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        String mobile = LoginApi.mobile(r);
        String code = r.str("verify_code", "").trim();
        if (code.isEmpty() || !code.equals(st.smsCode(mobile, State.SMS_BIND))) {
            throw new ApiError(ApiError.ERR_VERIFY_CODE, "验证码错误");
        }
        State.User other = st.userByMobile(mobile);
        if (other != null && other != u) {
            if (!r.bool("is_confirmed")) {
                throw new ApiError(ERR_MOBILE_BOUND_ELSEWHERE, "该手机号已绑定其他账号，是否改绑到当前账号？");
            }
            other.mobile = "";
        }
        st.useSmsCode(mobile, State.SMS_BIND, code);
        u.mobile = mobile;
        return null;
    }

    private static Object bindWeixin(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        String openid = st.weixinOpenid(r.needStr("code"));
        State.User other = null;
        for (State.User x : st.users.values()) {
            if (x != u && openid.equals(x.weixin_openid)) other = x;
        }
        if (other != null) {
            if (!r.bool("is_confirmed")) {
                throw new ApiError(ERR_WEIXIN_BOUND_ELSEWHERE, "该微信已绑定其他账号，是否改绑到当前账号？");
            }
            other.weixin_openid = null;
            other.is_weixin_binded = false;
        }
        u.weixin_openid = openid;
        u.is_weixin_binded = true;
        return null;
    }

    private static State.User target(State st, ApiRequest r) throws ApiError {
        r.requireUser();
        State.User t = st.user(r.lng("target_uid", 0));
        if (t == null) throw new ApiError(ApiError.ERR_DEFAULT, "用户不存在");
        return t;
    }

    /** HomePageData: the matches the user took part in and the prizes and red packets won */
    private static Object homePageData(State st, ApiRequest r) throws ApiError {
        State.User t = target(st, r);
        int matches = 0;
        for (Model.Match m : st.model.matches.values()) {
            if (m.applicants.containsKey(t.uid) || m.sessions.containsKey(t.uid)) matches++;
        }
        double award = 0, packet = 0;
        for (Model.Award a : st.model.awards.values()) {
            if (a.uid != t.uid) continue;
            if (a.type == 2) packet += a.amount;
            else award += a.amount;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", t.name);
        d.put("sex", t.sex);
        d.put("avatar", t.avatar);
        d.put("match_count", String.valueOf(matches));
        d.put("award", money(award));
        d.put("packet", money(packet));
        return d;
    }

    /** PersonalEventTrace: the user's published, applied and finished matches, newest first, paged */
    private static Object eventTimeline(State st, ApiRequest r) throws ApiError {
        State.User t = target(st, r);
        List<Object[]> events = new ArrayList<>(); // {millis, event}
        for (Model.Match m : st.model.matches.values()) {
            if (m.promoter_uid == t.uid && m.status != Model.STATUS_UNPAID) {
                events.add(new Object[]{m.create_millis, event(m, "发布了比赛", "", m.create_millis)});
            }
            Long applied = m.applicants.get(t.uid);
            if (applied != null) events.add(new Object[]{applied, event(m, "报名了比赛", "", applied)});
            Model.Session s = m.sessions.get(t.uid);
            if (s != null && s.finished) {
                StringBuilder desp = new StringBuilder("答对" + s.correct + "/" + m.question_num + "题");
                for (Model.Award a : st.model.awards.values()) {
                    if (a.uid == t.uid && a.match_id == m.id) {
                        desp.append(a.type == 2 ? "，获得红包" : "，获得奖金").append(money(a.amount)).append("元");
                    }
                }
                events.add(new Object[]{s.finish_millis, event(m, "完成了比赛", desp.toString(), s.finish_millis)});
            }
        }
        events.sort(Comparator.comparingLong((Object[] e) -> (Long) e[0]).reversed());
        List<Object> list = new ArrayList<>();
        for (Object[] e : events) list.add(e[1]);
        Map<String, Object> d = Model.page(list, r, "timeline_event_list");
        d.put("avatar", t.avatar);
        d.put("name", t.name);
        return d;
    }

    /** EventTraceInfo */
    private static Map<String, Object> event(Model.Match m, String action, String desp, long millis) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("match_id", m.id);
        e.put("title", m.title);
        e.put("action", action);
        e.put("desp", desp);
        e.put("time", Model.time(millis));
        e.put("award_list", m.award_list);
        e.put("promoter_avatar", m.promoter_avatar);
        e.put("promoter_name", m.promoter_name);
        e.put("promoter_type_desp", m.promoter_type == 1 ? "个人发布" : "商家发布");
        e.put("type_name", typeName(m.type));
        return e;
    }

    private static String typeName(int type) {
        switch (type) {
            case 1: return "商家比赛";
            case 2: return "个人PK赛";
            case 3: return "众筹比赛";
            case 4: return "排位赛";
            case 5: return "荣耀擂台赛";
            case 6: return "练手赛";
            case 9: return "商家随时赛";
            case 10: return "个人随时赛";
            default: return "比赛";
        }
    }

    /** WxMatchResultConfig: the seed's "wx_recommend_config" with {name} and {eid} of the caller filled in */
    private static Object recommendConfig(ApiServer srv, State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        JsonObject c = st.seed.getAsJsonObject("wx_recommend_config").deepCopy();
        for (String key : new String[]{"link", "title", "desp"}) {
            c.addProperty(key, c.get(key).getAsString().replace("{name}", u.name).replace("{eid}", u.eid));
        }
        c.addProperty("img_url", URI.create(srv.url()).resolve(c.get("img_url").getAsString()).toString()); // served by this server
        JsonObject d = new JsonObject();
        d.add("config", c);
        return d;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
