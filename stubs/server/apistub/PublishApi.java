// Stand-in for the app's API server (see ApiServer): publishing a personal match and paying its prize pool -
// questionrepos/get_question_repos_list, match/edit_question, personalmatch/publish(_anytime), user/get_own_publish,
// the order's payment (wallet/pay; alipay/* and wxpay/* orders the payment services never pay).
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PublishApi {
    static final int ERR_NO_PAY_PASSWORD = 10125;
    static final int ERR_BALANCE = 103;
    static final int ERR_PAY_PASSWORD = 10406;
    private static final String OPTION_IDS = "ABCDE";
    private static final SecureRandom sRandom = new SecureRandom();

    static void register(ApiServer s) {
        State st = s.state();
        s.route("questionrepos/get_question_repos_list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : st.seed.getAsJsonArray("question_repos")) {
                Map<String, Object> repos = new LinkedHashMap<>();
                repos.put("repos_id", e.getAsJsonObject().get("repos_id").getAsLong());
                repos.put("repos_name", e.getAsJsonObject().get("repos_name").getAsString());
                list.add(repos);
            }
            return Map.of("question_repos_list", list);
        });
        s.route("match/edit_question", r -> editQuestion(st, r));
        s.route("personalmatch/publish", r -> publish(st, r, Model.TYPE_PK));
        s.route("personalmatch/publish_anytime", r -> publish(st, r, Model.TYPE_ANY_TIME));
        s.route("user/get_own_publish", r -> ownPublish(st, r));
        s.route("wallet/pay", r -> walletPay(st, r));
        s.route("alipay/generate_order", r -> {
            Model.Order o = unpaidOrder(st, r);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("signature", "out_trade_no=" + o.order_id + "&total_amount=" + money(o.amount)
                    + "&subject=" + st.model.match(o.match_id).title + "&sign=" + random(128));
            return d;
        });
        s.route("wxpay/generate_order", r -> {
            unpaidOrder(st, r);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("partnerid", "1900000109");
            d.put("prepayid", "wx" + random(96));
            d.put("noncestr", random(64));
            d.put("timestamp", System.currentTimeMillis() / 1000);
            d.put("package_value", "Sign=WXPay");
            d.put("sign", random(128));
            return d;
        });
        s.route("alipay/query", r -> Map.of("status", order(st, r).paid));
        s.route("wxpay/query", r -> Map.of("status", order(st, r).paid));
    }

    /** match/edit_question: a new question of the caller (question_id 0) or the caller's question changed */
    private static Object editQuestion(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        long id = r.lng("question_id", 0);
        Model.Question q = id == 0 ? new Model.Question() : st.model.questions.get(id);
        if (q == null || id != 0 && q.owner_uid != u.uid) throw new ApiError(ApiError.ERR_DEFAULT, "题目不存在");
        String stem = r.str("stem", "").trim();
        if (stem.isEmpty()) throw new ApiError(ApiError.ERR_DEFAULT, "请输入题目");
        int time = r.integer("time", 0);
        if (time < 10 || time > 30) throw new ApiError(ApiError.ERR_DEFAULT, "答题时间为10-30秒");
        List<String[]> options = new ArrayList<>();
        boolean gap = false;
        for (int i = 0; i < OPTION_IDS.length(); i++) {
            String v = r.str("option_" + Character.toLowerCase(OPTION_IDS.charAt(i)), "").trim();
            if (v.isEmpty()) {
                gap = true;
            } else if (gap) {
                throw new ApiError(ApiError.ERR_DEFAULT, "请按顺序填写选项");
            } else {
                options.add(new String[]{String.valueOf(OPTION_IDS.charAt(i)), v});
            }
        }
        if (options.size() < 2) throw new ApiError(ApiError.ERR_DEFAULT, "A、B选项不能为空");
        String answer = r.str("answer", "").trim();
        if (answer.isEmpty()) throw new ApiError(ApiError.ERR_DEFAULT, "请设置答案");
        for (char c : answer.toCharArray()) {
            int at = OPTION_IDS.indexOf(c);
            if (at < 0 || at >= options.size() || answer.indexOf(c) != answer.lastIndexOf(c)) {
                throw new ApiError(ApiError.ERR_DEFAULT, "答案不正确");
            }
        }
        if (r.bool("is_single") && answer.length() > 1) throw new ApiError(ApiError.ERR_DEFAULT, "单选题只能有一个答案");
        if (id == 0) {
            q.id = st.nextId();
            q.owner_uid = u.uid;
            q.repos_id = 0;
            q.out_id = "U" + q.id;
            st.model.questions.put(q.id, q);
        }
        q.stem = stem;
        q.options = options;
        q.answer = answer;
        q.multi = answer.length() > 1;
        q.duration_ms = time * 1000L;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", q.id);
        info.put("outId", q.out_id);
        info.put("level", q.level);
        return Map.of("question", info);
    }

    /** personalmatch/publish (PK, type 2) and publish_anytime (type 10) */
    private static Object publish(State st, ApiRequest r, int type) throws ApiError {
        State.User u = r.requireUser();
        boolean anyTime = type == Model.TYPE_ANY_TIME;
        Model.Match m = new Model.Match();
        m.type = type;
        m.title = r.str("title", "").trim();
        if (m.title.isEmpty()) throw new ApiError(ApiError.ERR_DEFAULT, "请输入比赛名称");
        m.award = r.lng("award", -1);
        if (m.award < 0) throw new ApiError(ApiError.ERR_DEFAULT, "请输入奖金");
        m.ratio = anyTime ? 0 : r.lng("ratio", -1);
        if (m.ratio < 0 || m.ratio > 100) throw new ApiError(ApiError.ERR_DEFAULT, "红包比例为0-100");
        m.question_num = r.integer("question_num", 0);
        int maxQuestions = anyTime ? 5 : 15;
        if (m.question_num < 1 || m.question_num > maxQuestions) {
            throw new ApiError(ApiError.ERR_DEFAULT, "题目数量为1-" + maxQuestions);
        }
        m.apply_limit = r.integer("apply_limit", 0);
        if (m.apply_limit < 1) throw new ApiError(ApiError.ERR_DEFAULT, "请输入报名人数");
        m.award_line = anyTime ? r.integer("award_line", 1) : 999;
        if (anyTime && (m.award_line < 1 || m.award_line > m.question_num)) {
            throw new ApiError(ApiError.ERR_DEFAULT, "奖励线不能大于题目数量");
        }
        long time = parseTime(r.str(anyTime ? "end_time" : "start_time", ""));
        if (time <= System.currentTimeMillis()) {
            throw new ApiError(ApiError.ERR_DEFAULT, anyTime ? "截止时间须晚于当前时间" : "开赛时间须晚于当前时间");
        }
        if (anyTime) m.end_millis = time; else m.start_millis = time;
        m.is_private = r.integer("is_private", 0) == 1;
        String password = r.str("password", "");
        if (m.is_private && password.length() != 6) throw new ApiError(ApiError.ERR_DEFAULT, "密码为6位");
        m.password_md5 = m.is_private ? State.md5(password) : "";
        if (r.has("notice_list")) {
            for (JsonElement e : r.json("notice_list").getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject();
                String content = n.has("content") ? n.get("content").getAsString() : "";
                if (content.isEmpty()) continue;
                m.notice_list.add(new String[]{n.get("type").getAsString(), content, n.get("order").getAsString()});
            }
        }
        if (m.notice_list.isEmpty()) throw new ApiError(ApiError.ERR_DEFAULT, "请输入比赛内容");
        // the appointed question (the caller's own) and random questions of the repository
        if (r.has("appointed_question")) {
            for (JsonElement e : r.json("appointed_question").getAsJsonArray()) {
                Model.Question q = st.model.questions.get(e.getAsJsonObject().get("id").getAsLong());
                if (q == null || q.owner_uid != u.uid) throw new ApiError(ApiError.ERR_DEFAULT, "指定题目不存在");
                if (m.question_ids.size() < m.question_num && !m.question_ids.contains(q.id)) m.question_ids.add(q.id);
            }
        }
        m.repos_id = r.lng("repos_id", 1);
        List<Long> pool = new ArrayList<>();
        for (Model.Question q : st.model.questions.values()) {
            if (q.owner_uid == 0 && q.repos_id == m.repos_id) pool.add(q.id);
        }
        if (pool.isEmpty()) throw new ApiError(ApiError.ERR_DEFAULT, "题库不存在");
        if (pool.size() < m.question_num - m.question_ids.size()) {
            throw new ApiError(ApiError.ERR_DEFAULT, "所选题库只有" + pool.size() + "道题");
        }
        Collections.shuffle(pool, sRandom);
        m.question_ids.addAll(pool.subList(0, m.question_num - m.question_ids.size()));
        Collections.shuffle(m.question_ids, sRandom);
        if (anyTime) {
            m.award_list.add(new Model.AwardItem(1, "奖金", money(m.award)));
            m.award_list.add(new Model.AwardItem(4, "奖励线", "答对" + m.award_line + "题"));
        } else {
            m.award_list.add(new Model.AwardItem(1, "奖金", money(m.award * (100 - m.ratio) / 100.0)));
            m.award_list.add(new Model.AwardItem(2, "红包", money(m.award * m.ratio / 100.0)));
        }
        m.id = st.nextId();
        m.promoter_uid = u.uid;
        m.promoter_name = u.name;
        m.promoter_avatar = u.avatar;
        m.promoter_type = 1;
        m.status = m.award > 0 ? Model.STATUS_UNPAID : Model.STATUS_PUBLISHED;
        st.model.matches.put(m.id, m);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("need_pay", m.award > 0 ? 1 : 0);
        d.put("order_id", "");
        if (m.award > 0) {
            Model.Order o = new Model.Order();
            o.order_id = "P" + st.nextId();
            o.uid = u.uid;
            o.match_id = m.id;
            o.amount = m.award;
            st.model.orders.put(o.order_id, o);
            d.put("order_id", o.order_id);
        }
        return d;
    }

    /** user/get_own_publish: the caller's matches, newest first, unpaid ones too */
    private static Object ownPublish(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        long now = System.currentTimeMillis();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Model.Match m : st.model.matches.values()) {
            if (m.promoter_uid != u.uid) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("summary", Model.summary(m, u));
            boolean waiting = m.status == Model.STATUS_PUBLISHED && !m.isStarted(now);
            item.put("is_wait_start", waiting ? 1 : 0);
            item.put("is_over", m.results_decided || m.isAnyTime() && now >= m.end_millis ? 1 : 0);
            list.add(0, item);
        }
        return Model.page(list, r, "match_list");
    }

    /** wallet/pay: checks the pay password and the balance, moves the money, and publishes the paid match */
    private static Object walletPay(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        Model.Order o = unpaidOrder(st, r);
        Model.Wallet w = st.model.wallet(u.uid);
        if (w.pay_password_md5 == null || w.pay_password_md5.isEmpty()) {
            throw new ApiError(ERR_NO_PAY_PASSWORD, "请先设置支付密码");
        }
        if (!w.pay_password_md5.equalsIgnoreCase(r.str("pay_password", ""))) {
            throw new ApiError(ERR_PAY_PASSWORD, "支付密码错误");
        }
        if (w.balance + 0.001 < o.amount) throw new ApiError(ERR_BALANCE, "余额不足");
        Model.Match m = st.model.match(o.match_id);
        w.balance = Math.round((w.balance - o.amount) * 100) / 100.0;
        Model.Bill b = new Model.Bill();
        b.id = st.nextId();
        b.uid = u.uid;
        b.type_desp = "发布比赛";
        b.amt = -o.amount;
        b.status_desp = "已完成";
        b.additional.add(new String[]{"比赛", m.title});
        b.additional.add(new String[]{"订单号", o.order_id});
        st.model.bills.add(b);
        o.paid = true;
        m.status = Model.STATUS_PUBLISHED;
        return null;
    }

    /** the caller's order named by order_id */
    private static Model.Order order(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        Model.Order o = st.model.orders.get(r.str("order_id", ""));
        if (o == null || o.uid != u.uid) throw new ApiError(ApiError.ERR_DEFAULT, "订单不存在");
        return o;
    }

    private static Model.Order unpaidOrder(State st, ApiRequest r) throws ApiError {
        Model.Order o = order(st, r);
        if (o.paid) throw new ApiError(ApiError.ERR_DEFAULT, "订单已支付");
        return o;
    }

    private static long parseTime(String s) throws ApiError {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            f.setLenient(false);
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new ApiError(ApiError.ERR_DEFAULT, "请选择时间");
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String random(int bits) {
        return new BigInteger(bits, sRandom).toString(16);
    }
}
