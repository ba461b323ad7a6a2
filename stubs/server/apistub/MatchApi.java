// Stand-in for the app's API server (see ApiServer): finding, viewing and joining matches - match/get_list,
// match/get_special_list, match/get, match/verify_password, match/apply, match/get_apply_list,
// match/get_award_record_list, match/check_soon_start and user/get_own_apply - and the operator's matches
// (seed.json "matches", start/end relative to the server's start), loaded into State.model.matches.
// Results (sessions ended, awards given) are brought up to now by PlayApi.settle before they are shown.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MatchApi {
    /** check_soon_start points at an applied PK match that starts within this time */
    static final long SOON_START_MILLIS = 3 * 60 * 1000L;
    /** match/get_list type 7, the home tab's hot list: the matches open for applying, most applicants first */
    static final int LIST_HOT = 7;

    static void register(ApiServer s) {
        State st = s.state();
        loadSeed(st);
        s.route("match/get_list", r -> {
            int type = r.integer("type", 0);
            long now = System.currentTimeMillis();
            List<Model.Match> list = new ArrayList<>();
            for (Model.Match m : st.model.matches.values()) {
                if (m.status == Model.STATUS_PUBLISHED && m.special < 0 && (type != LIST_HOT || open(m, now))) list.add(m);
            }
            Comparator<Model.Match> order;
            if (type == 1) order = Comparator.comparingDouble(MatchApi::prize).reversed();
            else if (type == 2) order = Comparator.comparingDouble(MatchApi::accuracy).reversed();
            else if (type == LIST_HOT) order = Comparator.comparingInt(m -> -m.applicants.size());
            // comprehensive: the matches one can still apply to first, the newest first
            else order = Comparator.comparing((Model.Match m) -> !open(m, now)).thenComparing(m -> -m.create_millis).thenComparing(m -> -m.id);
            list.sort(order);
            return competitionList(list, r);
        });
        s.route("match/get_special_list", r -> {
            int type = r.integer("type", 0);
            List<Model.Match> list = new ArrayList<>();
            for (Model.Match m : st.model.matches.values()) {
                if (m.status == Model.STATUS_PUBLISHED && m.special == type) list.add(m);
            }
            return competitionList(list, r);
        });
        s.route("match/get", r -> {
            Model.Match m = st.model.match(r.lng("match_id", 0));
            PlayApi.settle(st, m, System.currentTimeMillis());
            return detail(st, m, r.user());
        });
        s.route("match/verify_password", r -> {
            r.requireUser();
            checkPassword(st.model.match(r.lng("match_id", 0)), r);
            return null;
        });
        s.route("match/apply", r -> {
            State.User me = r.requireUser();
            Model.Match m = st.model.match(r.lng("match_id", 0));
            if (m.applicants.containsKey(me.uid)) return null;
            long now = System.currentTimeMillis();
            if (m.status != Model.STATUS_PUBLISHED) throw new ApiError(ApiError.ERR_DEFAULT, "比赛尚未发布");
            if (!open(m, now)) throw new ApiError(ApiError.ERR_DEFAULT, m.isAnyTime() ? "比赛已结束" : "比赛已开始，报名已截止");
            if (m.apply_limit > 0 && m.applicants.size() >= m.apply_limit) throw new ApiError(ApiError.ERR_DEFAULT, "报名人数已满");
            checkPassword(m, r);
            m.applicants.put(me.uid, now);
            return null;
        });
        s.route("match/get_apply_list", r -> {
            Model.Match m = st.model.match(r.lng("match_id", 0));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<Long, Long> a : m.applicants.entrySet()) {
                State.User u = st.user(a.getKey());
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", u.uid);
                row.put("avatar", u.avatar);
                row.put("name", u.name);
                row.put("time", Model.time(a.getValue()));
                rows.add(0, row); // newest first
            }
            return Model.page(rows, r, "apply_list");
        });
        s.route("match/get_award_record_list", r -> Model.page(awardRecords(st, r.lng("match_id", 0)), r, "award_record_list"));
        s.route("match/check_soon_start", r -> {
            State.User me = r.requireUser();
            long now = System.currentTimeMillis();
            Model.Match soon = null;
            for (Model.Match m : st.model.matches.values()) {
                if (m.applicants.containsKey(me.uid) && !m.isAnyTime() && now < m.start_millis
                        && m.start_millis - now <= SOON_START_MILLIS && (soon == null || m.start_millis < soon.start_millis)) {
                    soon = m;
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("has_soon_start", soon != null);
            d.put("prompt", soon == null ? "" : "您报名的《" + soon.title + "》即将开赛");
            d.put("jump_countdown", soon == null ? 0L : soon.start_millis - now);
            d.put("match_id", soon == null ? 0L : soon.id);
            d.put("server_timestamp", now);
            d.put("network_delay", 0L);
            return d;
        });
        s.route("user/get_own_apply", r -> {
            State.User me = r.requireUser();
            boolean begun = r.integer("type", 0) == 1;
            long now = System.currentTimeMillis();
            List<Model.Match> list = new ArrayList<>();
            for (Model.Match m : st.model.matches.values()) {
                if (m.applicants.containsKey(me.uid) && begun != open(m, now)) list.add(m);
            }
            for (Model.Match m : list) PlayApi.settle(st, m, now);
            // not begun: the soonest first; begun: the latest first
            list.sort(Comparator.comparingLong(m -> (begun ? -1 : 1) * deadline(m)));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Model.Match m : list) {
                boolean over = over(m, me, now);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("summary", Model.summary(m, me));
                row.put("is_wait_start", over ? 0 : 1);
                row.put("is_over", over ? 1 : 0);
                rows.add(row);
            }
            Map<String, Object> p = Model.page(rows, r, "match_list");
            p.put("server_timestamp", now);
            p.put("network_delay", 0L);
            return p;
        });
    }

    /** the seed's "matches": operator matches with questions drawn from their repository */
    static void loadSeed(State st) {
        if (!st.seed.has("matches")) return;
        long start = System.currentTimeMillis();
        for (JsonElement e : st.seed.getAsJsonArray("matches")) {
            JsonObject o = e.getAsJsonObject();
            Model.Match m = new Model.Match();
            m.id = st.nextId();
            m.type = o.get("type").getAsInt();
            m.title = o.get("title").getAsString();
            m.promoter_name = o.get("promoter_name").getAsString();
            m.promoter_type = o.get("promoter_type").getAsInt();
            m.special = o.has("special") ? o.get("special").getAsInt() : -1;
            for (JsonElement a : o.getAsJsonArray("award_list")) {
                JsonObject ao = a.getAsJsonObject();
                m.award_list.add(new Model.AwardItem(ao.get("type").getAsInt(), ao.get("name").getAsString(), ao.get("value").getAsString()));
            }
            m.award = prize(m);
            m.repos_id = o.get("repos_id").getAsLong();
            for (Model.Question q : st.model.questions.values()) {
                if (q.repos_id == m.repos_id && m.question_ids.size() < o.get("question_num").getAsInt()) m.question_ids.add(q.id);
            }
            m.question_num = m.question_ids.size();
            m.apply_limit = o.get("apply_limit").getAsInt();
            m.start_millis = start + o.get("start_in_minutes").getAsLong() * 60000;
            m.end_millis = o.has("end_in_minutes") ? start + o.get("end_in_minutes").getAsLong() * 60000 : m.start_millis;
            if (o.has("award_line")) m.award_line = o.get("award_line").getAsInt();
            if (o.has("point")) m.point = o.get("point").getAsInt();
            for (JsonElement n : o.getAsJsonArray("notices")) {
                m.notice_list.add(new String[]{"0", n.getAsString(), String.valueOf(m.notice_list.size())});
            }
            m.create_millis = start;
            st.model.matches.put(m.id, m);
        }
    }

    /** one can apply: PK before its start, any-time before its end */
    static boolean open(Model.Match m, long now) {
        return m.isAnyTime() ? now < m.end_millis : now < m.start_millis;
    }

    static long deadline(Model.Match m) {
        return m.isAnyTime() ? m.end_millis : m.start_millis;
    }

    /** nothing more for the user to do: the results are decided, an any-time match has ended, or the user's answering has ended */
    static boolean over(Model.Match m, State.User u, long now) {
        Model.Session s = m.sessions.get(u.uid);
        return m.results_decided || m.isAnyTime() && now >= m.end_millis || s != null && (s.finished || s.eliminated);
    }

    /** the prize money of a match: the sum of its numeric award values */
    static double prize(Model.Match m) {
        double sum = 0;
        for (Model.AwardItem a : m.award_list) {
            try {
                sum += Double.parseDouble(a.value);
            } catch (NumberFormatException e) {
                // an award line ("答对5题") is no money
            }
        }
        return sum;
    }

    /** the accuracy of a match: the share of right answers among all answers given in it (0 when none) */
    static double accuracy(Model.Match m) {
        int answers = 0, correct = 0;
        for (Model.Session s : m.sessions.values()) {
            answers += s.answers.size();
            correct += s.correct;
        }
        return answers == 0 ? 0 : (double) correct / answers;
    }

    /** a password param (md5 as the app sends it) against the md5 of the password given at publishing */
    static void checkPassword(Model.Match m, ApiRequest r) throws ApiError {
        if (m.is_private && !m.password_md5.equalsIgnoreCase(r.str("password", ""))) {
            throw new ApiError(ApiError.ERR_DEFAULT, "比赛密码错误");
        }
    }

    /** ResponseBean.CompetitionList: a page of {summary, is_applyed} for the caller */
    static Map<String, Object> competitionList(List<Model.Match> list, ApiRequest r) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Model.Match m : list) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("summary", Model.summary(m, r.user()));
            info.put("is_applyed", r.user() != null && m.applicants.containsKey(r.user().uid));
            info.put("is_pinned", false);
            infos.add(info);
        }
        Map<String, Object> p = Model.page(infos, r, "match_list");
        p.put("server_timestamp", System.currentTimeMillis());
        // the stand-in answers at once and shares the app's clock: no delay to take off the count-downs
        p.put("network_delay", 0L);
        return p;
    }

    /** ResponseBean.CompetitionDetail of a match for the viewer (may be null) */
    static Map<String, Object> detail(State st, Model.Match m, State.User me) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("summary", Model.summary(m, me));
        List<Map<String, Object>> notices = new ArrayList<>();
        for (String[] n : m.notice_list) {
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("id", notices.size());
            notice.put("type", Integer.parseInt(n[0]));
            notice.put("content", n[1]);
            notice.put("order", Integer.parseInt(n[2]));
            notices.add(notice);
        }
        d.put("notice_list", notices);
        List<Map<String, String>> matchStats = new ArrayList<>();
        if (!m.sessions.isEmpty()) {
            matchStats.add(stat("参赛人数", m.sessions.size() + "人"));
            matchStats.add(stat("答题正确率", Math.round(accuracy(m) * 100) + "%"));
        }
        d.put("match_stat_list", matchStats);
        List<Map<String, String>> myStats = new ArrayList<>();
        Model.Session s = me == null ? null : m.sessions.get(me.uid);
        if (s != null) {
            myStats.add(stat("我的答对题数", s.correct + "/" + m.question_num));
            myStats.add(stat("我的用时", seconds(s.used_millis)));
        }
        d.put("my_stat_list", myStats);
        d.put("is_applyed", me != null && m.applicants.containsKey(me.uid));
        d.put("server_timestamp", System.currentTimeMillis());
        d.put("network_delay", 0L);
        boolean record = false, unopened = false;
        for (Model.Award a : st.model.awards.values()) {
            if (a.match_id != m.id) continue;
            record = true;
            unopened |= me != null && a.uid == me.uid && !a.opened;
        }
        d.put("has_match_record", record);
        d.put("apply_num", m.applicants.size());
        List<String> avatars = new ArrayList<>();
        for (Long uid : m.applicants.keySet()) {
            if (avatars.size() < 6) avatars.add(st.user(uid).avatar);
        }
        d.put("avatar_list", avatars);
        d.put("has_unopened_packet", unopened);
        return d;
    }

    static Map<String, String> stat(String name, String value) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("name", name);
        s.put("value", value);
        return s;
    }

    static String seconds(long millis) {
        return String.format("%.1f秒", millis / 1000.0);
    }

    /**
     * The winners of a match (its Awards, one row a user, by rank). An award id is taken for its match
     * (RedPacketDetailActivity sends one in match_id).
     */
    static List<Map<String, Object>> awardRecords(State st, long id) throws ApiError {
        Model.Award byId = st.model.awards.get(id); // ids are unique across entities
        Model.Match m = st.model.match(byId != null ? byId.match_id : id);
        PlayApi.settle(st, m, System.currentTimeMillis());
        Map<Long, List<Model.Award>> byUser = new LinkedHashMap<>();
        List<Model.Award> awards = new ArrayList<>();
        for (Model.Award a : st.model.awards.values()) {
            if (a.match_id == m.id) awards.add(a);
        }
        awards.sort(Comparator.comparingInt(a -> a.rank));
        for (Model.Award a : awards) byUser.computeIfAbsent(a.uid, k -> new ArrayList<>()).add(a);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Long, List<Model.Award>> e : byUser.entrySet()) {
            State.User u = st.user(e.getKey());
            Model.Session s = m.sessions.get(u.uid);
            double prize = 0, packet = 0;
            long opened = 0;
            for (Model.Award a : e.getValue()) {
                if (a.type == 1) prize += a.amount;
                else packet += a.amount;
                if (a.opened) opened = Math.max(opened, a.open_millis);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rank", String.valueOf(e.getValue().get(0).rank));
            row.put("avatar", u.avatar);
            row.put("name", u.name);
            row.put("has_prize", prize > 0);
            row.put("prize", String.format("%.2f", prize));
            row.put("has_packet", packet > 0);
            row.put("packet", String.format("%.2f", packet));
            row.put("sum", String.format("%.2f", prize + packet));
            row.put("open_time", opened == 0 ? "" : Model.time(opened));
            row.put("passNum", String.valueOf(s == null ? 0 : s.correct));
            row.put("time", seconds(s == null ? 0 : s.used_millis));
            rows.add(row);
        }
        return rows;
    }
}
