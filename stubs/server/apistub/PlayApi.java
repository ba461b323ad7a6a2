// Stand-in for the app's API server (see ApiServer): answering a match and what comes of it - match/start (an any-time
// match with a point cost may be started again for its points), match/next
// (each answer checked against the stored question, kept in the user's Model.Session), match/result (decides the
// match: Model.Award rows for its winners from the match's award_list), the prizes and red packets
// (match/get_award_record, match/pre_open_packet, match/open_packet, user/get_own_award, user/get_own_award_detail),
// the award ranking (award/get_award_rank_list, award/get_award_rank), the title (user/get_honor) and sharing
// (share/get_wx_match_result_config, user/share).
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PlayApi {
    /** match/start of a PK match that has not started yet: the app asks again */
    static final int ERR_NOT_STARTED = 10116;
    /** how late (ms) an answer may reach the server after its question's time is up */
    static final long SLACK_MILLIS = 3000;
    /** the points ledger line of a day's first share to WeChat */
    private static final String SHARE = "每日首次分享";

    static void register(ApiServer s) {
        State st = s.state();
        s.route("match/start", r -> start(st, r));
        s.route("match/next", r -> next(st, r));
        s.route("match/result", r -> result(st, r));
        s.route("match/get_award_record", r -> awardRecord(st, r));
        s.route("match/pre_open_packet", r -> packet(st, r, false));
        s.route("match/open_packet", r -> packet(st, r, true));
        s.route("user/get_own_award", r -> ownAwards(st, r));
        s.route("user/get_own_award_detail", r -> {
            Model.Award a = st.model.awards.get(r.lng("award_id", 0));
            if (a == null || a.uid != r.requireUser().uid) throw new ApiError(ApiError.ERR_DEFAULT, "红包不存在");
            return packetInfo(st.model.match(a.match_id), List.of(a), false);
        });
        s.route("award/get_award_rank_list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<Long, Double> e : awardTotals(st)) {
                State.User u = st.user(e.getKey());
                rows.add(rankRow(u, rows.size() + 1, e.getValue()));
            }
            return Model.page(rows, r, "award_rank_list");
        });
        s.route("award/get_award_rank", r -> {
            State.User me = r.requireUser();
            Map<String, Object> mine = rankRow(me, 0, 0);
            List<Map.Entry<Long, Double>> totals = awardTotals(st);
            for (int i = 0; i < totals.size(); i++) {
                if (totals.get(i).getKey() == me.uid) mine = rankRow(me, i + 1, totals.get(i).getValue());
            }
            return Map.of("awardRank", mine);
        });
        s.route("user/get_honor", r -> {
            long uid = r.requireUser().uid;
            int correct = 0, honor = -1;
            for (Model.Match m : st.model.matches.values()) {
                Model.Session ses = m.sessions.get(uid);
                if (ses != null) correct += ses.correct;
            }
            for (JsonElement need : st.seed.getAsJsonArray("honor_levels")) {
                if (correct >= need.getAsInt()) honor++;
            }
            return Map.of("honor", honor);
        });
        s.route("share/get_wx_match_result_config", r -> shareConfig(s, st, r));
        s.route("user/share", r -> {
            State.User u = r.requireUser();
            int point = st.seed.get("share_point").getAsInt();
            String today = Model.time(System.currentTimeMillis()).substring(0, 10);
            for (Model.PointRecord p : st.model.points) {
                if (p.uid == u.uid && p.desp.equals(SHARE) && Model.time(p.create_millis).startsWith(today)) return null;
            }
            // the first share of a day earns the seed's points
            Model.PointRecord p = new Model.PointRecord();
            p.id = st.nextId();
            p.uid = u.uid;
            p.desp = SHARE;
            p.amt = point;
            st.model.points.add(p);
            st.model.wallet(u.uid).points += point;
            return null;
        });
    }

    /** StartCompetition: the caller's current question (a new session at question 0, or the one they are at) */
    private static Object start(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        Model.Match m = st.model.match(r.lng("match_id", 0));
        long now = System.currentTimeMillis();
        if (!m.applicants.containsKey(u.uid)) throw new ApiError(ApiError.ERR_DEFAULT, "您还没有报名这场比赛");
        if (!m.isStarted(now)) throw new ApiError(ERR_NOT_STARTED, "比赛还没有开始");
        drawQuestions(st, m);
        Model.Session s = m.sessions.get(u.uid);
        if (s == null) {
            if (now >= end(st, m)) throw new ApiError(ApiError.ERR_DEFAULT, "比赛已经结束");
            s = new Model.Session();
            s.uid = u.uid;
            // PK: everyone answers the same question at the same time, from the start on (late comers are out)
            s.start_millis = s.question_millis = m.isAnyTime() ? now : m.start_millis;
            m.sessions.put(u.uid, s);
        }
        settle(st, m, now);
        if (s.finished && m.isAnyTime() && m.point > 0 && now < end(st, m)) {
            // a revive: a new attempt for the match's points (T豆) replaces the finished one
            if (st.model.wallet(u.uid).points < m.point) {
                throw new ApiError(ApiError.ERR_DEFAULT, "T豆不足，复活需要" + m.point + "T豆");
            }
            WalletApi.addPoints(st, u.uid, -m.point, "复活：" + m.title);
            s = new Model.Session();
            s.uid = u.uid;
            s.start_millis = s.question_millis = now;
            m.sessions.put(u.uid, s);
        }
        if (s.finished) throw new ApiError(ApiError.ERR_DEFAULT, "您的本场答题已结束");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("index", s.index);
        d.put("question", question(st, m, s, now));
        return d;
    }

    /** Next: checks the answer to the caller's current question; PK: a wrong answer ends the round */
    private static Object next(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        Model.Match m = st.model.match(r.lng("match_id", 0));
        long now = System.currentTimeMillis();
        settle(st, m, now);
        Model.Session s = m.sessions.get(u.uid);
        if (s == null || s.finished) throw new ApiError(ApiError.ERR_DEFAULT, "本轮答题已结束");
        Model.Question q = st.model.questions.get(m.question_ids.get(s.index));
        if (r.integer("index", -1) != s.index || !String.valueOf(q.id).equals(r.str("question_id"))) {
            throw new ApiError(ApiError.ERR_DEFAULT, "题目已过期");
        }
        String answer = r.str("answer", "");
        boolean right = letters(answer).equals(letters(q.answer));
        s.answers.add(answer);
        s.used_millis += Math.max(0, now - s.question_millis);
        if (right) s.correct++;
        boolean last = s.index + 1 >= m.question_ids.size();
        if (last || !right && !m.isAnyTime()) {
            s.finished = true;
            s.eliminated = !right && !m.isAnyTime();
            s.finish_millis = now;
            settle(st, m, now);
        } else {
            // PK: all players go on together when the question's time is up; any-time: at once
            s.question_millis = m.isAnyTime() ? now : s.question_millis + q.duration_ms;
            s.index++;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("is_expired", false);
        d.put("is_continue", !s.finished);
        d.put("is_end", s.finished);
        d.put("index", s.index);
        d.put("answer_result", right ? 0 : 1);
        int players = 0;
        for (Model.Session o : m.sessions.values()) {
            if (!o.eliminated) players++;
        }
        d.put("player_num", players);
        if (!s.finished) d.put("question", question(st, m, s, now));
        return d;
    }

    /** CompetitionResult: the caller's result once the match is decided (any-time: once the caller has finished) */
    private static Object result(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        Model.Match m = st.model.match(r.lng("match_id", 0));
        Model.Session s = finishedSession(st, m, u);
        List<Model.Award> mine = awards(st, m, u);
        double prize = 0;
        boolean packet = false;
        for (Model.Award a : mine) {
            if (a.type == 1) prize += a.amount;
            packet |= a.type == 2;
        }
        int rank = rank(m, s);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("type", m.type);
        d.put("desp", prize > 0 ? "恭喜您获得奖金" : "本场答对" + s.correct + "题，没有获得奖金，继续加油！");
        d.put("rank", rank);
        d.put("value", money(prize));
        d.put("answer", s.correct);
        d.put("unanswer", s.answers.size() - s.correct);
        d.put("time", MatchApi.seconds(s.used_millis));
        d.put("is_success", m.isAnyTime() ? rank > 0 : !s.eliminated);
        d.put("has_prize", prize > 0);
        d.put("has_packet", packet);
        List<Map<String, String>> stats = new ArrayList<>();
        stats.add(MatchApi.stat("答对题数", s.correct + "/" + m.question_ids.size()));
        stats.add(MatchApi.stat("用时", MatchApi.seconds(s.used_millis)));
        stats.add(MatchApi.stat("排名", rank > 0 ? "第" + rank + "名" : "未上榜"));
        stats.add(MatchApi.stat("参赛人数", m.sessions.size() + "人"));
        d.put("stat_list", stats);
        return d;
    }

    /** GetAwardRecordListInfo.awardRank: the caller's place in the match, the prize money it gave them, their time */
    private static Object awardRecord(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        Model.Match m = st.model.match(r.lng("match_id", 0));
        settle(st, m, System.currentTimeMillis());
        Model.Session s = m.sessions.get(u.uid);
        if (s == null) throw new ApiError(ApiError.ERR_DEFAULT, "您没有参加这场比赛");
        double sum = 0;
        for (Model.Award a : awards(st, m, u)) sum += a.amount;
        Map<String, Object> mine = new LinkedHashMap<>();
        mine.put("rank", String.valueOf(s.finished ? rank(m, s) : 0));
        mine.put("prize", money(sum));
        mine.put("time", MatchApi.seconds(s.used_millis));
        return Map.of("awardRank", mine);
    }

    /** GetRedPacketInfo of the caller's awards in a match; open: opens those not opened yet, each credited once */
    private static Object packet(State st, ApiRequest r, boolean open) throws ApiError {
        State.User u = r.requireUser();
        Model.Match m = st.model.match(r.lng("match_id", 0));
        long now = System.currentTimeMillis();
        settle(st, m, now);
        List<Model.Award> mine = awards(st, m, u);
        if (mine.isEmpty() && (open || !m.sessions.containsKey(u.uid))) {
            throw new ApiError(ApiError.ERR_DEFAULT, "您在这场比赛中没有红包");
        }
        for (Model.Award a : mine) {
            if (!open || a.opened) continue;
            a.opened = true;
            a.open_millis = now;
            st.model.wallet(u.uid).balance += a.amount;
            Model.Bill b = new Model.Bill();
            b.id = st.nextId();
            b.uid = u.uid;
            b.type_desp = typeDesp(a);
            b.amt = a.amount;
            b.status_desp = "已到账";
            b.additional.add(new String[]{"比赛", m.title});
            b.additional.add(new String[]{"排名", "第" + a.rank + "名"});
            st.model.bills.add(b);
        }
        return packetInfo(m, mine, !open);
    }

    private static Map<String, Object> packetInfo(Model.Match m, List<Model.Award> awards, boolean preview) {
        double value = 0, total = 0;
        boolean unopened = false;
        for (Model.Award a : awards) {
            value += a.amount;
            unopened |= !a.opened;
        }
        for (Model.AwardItem item : m.award_list) {
            if (item.type == 1 || item.type == 2) total += Double.parseDouble(item.value);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total_packet", money(total));
        d.put("desp", awards.isEmpty() ? "这场比赛没有您的红包" : preview && unopened ? "恭喜您在比赛中获奖，快拆开看看吧" : "已存入您的钱包");
        d.put("value", money(value));
        d.put("has_packet", unopened);
        d.put("match_title", m.title);
        d.put("promoter_name", m.promoter_name);
        d.put("promoter_avatar", m.promoter_avatar);
        d.put("promoter_type_desp", m.promoter_type == 1 ? "个人" : "商家");
        d.put("promoter_id", m.promoter_uid);
        d.put("promoter_type", m.promoter_type);
        return d;
    }

    /** GetOwnAward: the caller's prizes and red packets, newest first */
    private static Object ownAwards(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        settleAll(st);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Model.Award a : st.model.awards.values()) {
            if (a.uid != u.uid) continue;
            Model.Match m = st.model.match(a.match_id);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("type_desp", typeDesp(a));
            row.put("type", a.type);
            row.put("id", a.id);
            row.put("match_id", a.match_id);
            row.put("title", m.title);
            row.put("promoter_avatar", m.promoter_avatar);
            row.put("promoter_type_desp", m.promoter_type == 1 ? "个人" : "商家");
            row.put("promoter_name", m.promoter_name);
            row.put("is_opened", a.opened);
            row.put("open_time", a.opened ? Model.time(a.open_millis) : "");
            row.put("amt", money(a.amount));
            row.put("status", a.opened ? 1 : 0);
            row.put("status_desp", a.opened ? "已拆开" : "未拆开");
            rows.add(0, row);
        }
        return Model.page(rows, r, "award_list");
    }

    /** WxMatchResultConfig: the seed's result share filled with the match and the caller's answers */
    private static Object shareConfig(ApiServer srv, State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        Model.Match m = st.model.match(r.lng("match_id", 0));
        Model.Session s = m.sessions.get(u.uid);
        JsonObject t = st.seed.getAsJsonObject("match_result_share");
        Map<String, Object> c = new LinkedHashMap<>();
        for (String key : new String[]{"link", "title", "desp", "img_url"}) {
            c.put(key, t.get(key).getAsString().replace("{match_id}", String.valueOf(m.id)).replace("{eid}", u.eid)
                    .replace("{title}", m.title).replace("{name}", u.name)
                    .replace("{correct}", String.valueOf(s == null ? 0 : s.correct)));
        }
        c.put("img_url", URI.create(srv.url()).resolve((String) c.get("img_url")).toString()); // served by this server
        c.put("img_width", t.get("img_width").getAsInt());
        c.put("img_height", t.get("img_height").getAsInt());
        return Map.of("config", c);
    }

    /** QuestionInfo of the session's current question (never its answer); network_delay: the time it has already run */
    private static Map<String, Object> question(State st, Model.Match m, Model.Session s, long now) {
        Model.Question q = st.model.questions.get(m.question_ids.get(s.index));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("question_id", String.valueOf(q.id));
        d.put("index", s.index);
        d.put("stem", q.stem);
        d.put("type_desp", q.multi ? "多选题" : "单选题");
        List<Map<String, String>> options = new ArrayList<>();
        for (String[] o : q.options) options.add(Map.of("id", o[0], "value", o[1]));
        d.put("option_list", options);
        d.put("start_count_down", 0L);
        d.put("duration", q.duration_ms);
        d.put("server_timestamp", now);
        d.put("network_delay", Math.max(0, now - s.question_millis));
        d.put("is_multi_choice", q.multi ? 1 : 0);
        d.put("category", "");
        return d;
    }

    /** a match without enough questions takes them from its question repository */
    private static void drawQuestions(State st, Model.Match m) {
        for (Model.Question q : st.model.questions.values()) {
            if (m.question_ids.size() >= m.question_num) return;
            if (q.repos_id == m.repos_id && !m.question_ids.contains(q.id)) m.question_ids.add(q.id);
        }
    }

    /** until when one may answer: any-time its end, PK its start + every question's time */
    static long end(State st, Model.Match m) {
        if (m.isAnyTime()) return m.end_millis;
        long end = m.start_millis + SLACK_MILLIS;
        for (long id : m.question_ids) end += st.model.questions.get(id).duration_ms;
        return end;
    }

    /**
     * Brings a match up to now: a session whose question's time is up ends (in PK it is out); once the match is
     * over (PK: every applicant has finished, or its time is up; any-time: it has ended) its results are decided.
     */
    static void settle(State st, Model.Match m, long now) {
        boolean allDone = m.sessions.size() == m.applicants.size();
        for (Model.Session s : m.sessions.values()) {
            Model.Question q = s.finished ? null : st.model.questions.get(m.question_ids.get(s.index));
            if (q != null && now > s.question_millis + q.duration_ms + SLACK_MILLIS) {
                s.finished = true;
                s.eliminated = !m.isAnyTime();
                s.finish_millis = s.question_millis + q.duration_ms;
            }
            allDone &= s.finished;
        }
        if (m.results_decided || !m.isStarted(now) || now < end(st, m) && (m.isAnyTime() || !allDone)) return;
        m.results_decided = true;
        List<Model.Session> prize = new ArrayList<>(), packet = new ArrayList<>();
        for (Model.Session s : ranking(m)) {
            boolean won = m.isAnyTime() ? s.correct >= m.award_line : !s.eliminated && s.correct == m.question_ids.size();
            if (won) prize.add(s);
            // PK: the red packets go to everyone who answered a question right
            if (m.isAnyTime() ? won : s.correct > 0) packet.add(s);
        }
        give(st, m, prize, 1);
        give(st, m, packet, 2);
    }

    static void settleAll(State st) {
        long now = System.currentTimeMillis();
        for (Model.Match m : st.model.matches.values()) settle(st, m, now);
    }

    /** splits the match's award_list rows of a type (1 prize, 2 red packet) evenly among the winners */
    private static void give(State st, Model.Match m, List<Model.Session> winners, int type) {
        double pool = 0;
        for (Model.AwardItem item : m.award_list) {
            if (item.type == type) pool += Double.parseDouble(item.value);
        }
        if (winners.isEmpty() || pool <= 0) return;
        double each = Math.floor(pool * 100 / winners.size()) / 100;
        for (Model.Session s : winners) {
            Model.Award a = new Model.Award();
            a.id = st.nextId();
            a.uid = s.uid;
            a.match_id = m.id;
            a.type = type;
            a.amount = each;
            a.rank = rank(m, s);
            st.model.awards.put(a.id, a);
        }
    }

    /** the finished sessions, best first: more right answers, then less time */
    private static List<Model.Session> ranking(Model.Match m) {
        List<Model.Session> list = new ArrayList<>();
        for (Model.Session s : m.sessions.values()) {
            if (s.finished) list.add(s);
        }
        list.sort(Comparator.comparingInt((Model.Session s) -> -s.correct).thenComparingLong(s -> s.used_millis));
        return list;
    }

    /** the session's place in the match's ranking; any-time: 0 below the award line (not on the award list) */
    private static int rank(Model.Match m, Model.Session s) {
        if (m.isAnyTime() && s.correct < m.award_line) return 0;
        return ranking(m).indexOf(s) + 1;
    }

    /** the caller's session once there is a result for them (else 10000: the app asks again) */
    private static Model.Session finishedSession(State st, Model.Match m, State.User u) throws ApiError {
        settle(st, m, System.currentTimeMillis());
        Model.Session s = m.sessions.get(u.uid);
        if (s == null) throw new ApiError(ApiError.ERR_DEFAULT, "您没有参加这场比赛");
        if (!s.finished || !m.isAnyTime() && !m.results_decided) throw new ApiError(ApiError.ERR_DEFAULT, "比赛结果统计中");
        return s;
    }

    private static List<Model.Award> awards(State st, Model.Match m, State.User u) {
        List<Model.Award> list = new ArrayList<>();
        for (Model.Award a : st.model.awards.values()) {
            if (a.match_id == m.id && a.uid == u.uid) list.add(a);
        }
        return list;
    }

    /** users by the money all their awards came to, most first */
    private static List<Map.Entry<Long, Double>> awardTotals(State st) {
        settleAll(st);
        Map<Long, Double> totals = new LinkedHashMap<>();
        for (Model.Award a : st.model.awards.values()) totals.merge(a.uid, a.amount, Double::sum);
        List<Map.Entry<Long, Double>> list = new ArrayList<>(totals.entrySet());
        list.sort(Map.Entry.<Long, Double>comparingByValue().reversed());
        return list;
    }

    /** TextEntity / UserAwardRankInfo */
    private static Map<String, Object> rankRow(State.User u, int rank, double amount) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", u.uid);
        row.put("userName", u.name);
        row.put("avatar", u.avatar);
        row.put("rank", rank);
        row.put("amount", Math.round(amount * 100) / 100.0);
        return row;
    }

    private static String typeDesp(Model.Award a) {
        return a.type == 1 ? "比赛奖金" : "比赛红包";
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    /** an answer's option letters in order ("CA" -> "AC") */
    private static String letters(String answer) {
        char[] c = answer.trim().toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }
}
