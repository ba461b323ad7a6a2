// Stand-in for the app's API server (see ApiServer): the entities that several API areas share (matches,
// questions, answering sessions, prizes, orders, the wallet's bills and the points ledger), the match
// summary that every match list shows, and the paging that every list uses. Kept in State.model.
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Model {
    public static final int PAGE_SIZE = 10;
    public static final int TYPE_PK = 2, TYPE_ANY_TIME_MERCHANT = 9, TYPE_ANY_TIME = 10;
    public static final int STATUS_UNPAID = 0, STATUS_PUBLISHED = 1;

    /** A question of a repository (seed) or written by a user (match/edit_question). answer: option ids, e.g. "A" or "AC". */
    public static class Question {
        public long id;
        public long repos_id;
        public long owner_uid;
        public String out_id;
        public int level;
        public String stem;
        public List<String[]> options = new ArrayList<>(); // {id, value}
        public String answer;
        public boolean multi;
        public long duration_ms = 10000;
    }

    /** A prize row of a match: type 1 prize, 2 red packet, 4 award line (as the app reads award_list). */
    public static class AwardItem {
        public int type;
        public String name;
        public String value;

        public AwardItem(int type, String name, String value) {
            this.type = type;
            this.name = name;
            this.value = value;
        }
    }

    /** One user's answering of a match. */
    public static class Session {
        public long uid;
        public int index;             // the question being answered (0-based)
        public int correct;
        public List<String> answers = new ArrayList<>();
        public boolean eliminated;
        public boolean finished;
        public long start_millis;
        public long finish_millis;
        public long used_millis;      // time spent answering
        public long question_millis;  // when the current question began (its deadline: + the question's duration_ms)
    }

    public static class Match {
        public long id;
        public int type;
        public String title;
        public long promoter_uid;     // 0: the operator (seed)
        public String promoter_name = "";
        public String promoter_avatar = "";
        public int promoter_type = 1; // 1: a person; image notices are plain URLs
        public double award;
        public long ratio;            // % of the award paid as red packets (PK)
        public List<AwardItem> award_list = new ArrayList<>();
        public int question_num;
        public List<Long> question_ids = new ArrayList<>();
        public int apply_limit;
        public long start_millis;     // PK: when it starts
        public long end_millis;       // any-time: when it ends
        public boolean is_private;
        public String password_md5 = "";
        public List<String[]> notice_list = new ArrayList<>(); // {type, content, order}
        public long repos_id = 1;
        public int award_line = 999;
        public int point;             // points a revive costs (any-time), 0: none
        public int status = STATUS_PUBLISHED;
        public long create_millis = System.currentTimeMillis();
        public Map<Long, Long> applicants = new LinkedHashMap<>();   // uid -> apply time
        public Map<Long, Session> sessions = new LinkedHashMap<>();  // uid -> session
        public boolean results_decided;
        public int special = -1;      // the operator's special list it is in (match/get_special_list type: 0 read, 1 practice, 2 invite), -1 none

        public boolean isAnyTime() {
            return type == TYPE_ANY_TIME || type == TYPE_ANY_TIME_MERCHANT;
        }

        public boolean isStarted(long now) {
            return isAnyTime() || now >= start_millis;
        }
    }

    /** A prize or red packet won in a match (type 1 prize, 2 red packet); opening credits the wallet once. */
    public static class Award {
        public long id;
        public long uid;
        public long match_id;
        public int type;
        public double amount;
        public int rank;
        public boolean opened;
        public long open_millis;
    }

    /** An order to pay a published match's prize pool. */
    public static class Order {
        public String order_id;
        public long uid;
        public long match_id;
        public double amount;
        public boolean paid;
    }

    /** A wallet ledger line. */
    public static class Bill {
        public long id;
        public long uid;
        public String type_desp;
        public double amt;            // + in, - out
        public long record_millis = System.currentTimeMillis();
        public int status;            // 0 done, 1 in progress
        public String status_desp = "";
        public List<String[]> additional = new ArrayList<>(); // {name, value}
    }

    /** A points ledger line. */
    public static class PointRecord {
        public long id;
        public long uid;
        public String desp;
        public int amt;
        public long create_millis = System.currentTimeMillis();
    }

    /** Per-user wallet and points, kept beside State.User. */
    public static class Wallet {
        public double balance;
        public int points;
        public String pay_password_md5 = "";
        public List<String> sign_days = new ArrayList<>(); // yyyy-MM-dd, one per daily sign-in
    }

    public final Map<Long, Question> questions = new LinkedHashMap<>();
    public final Map<Long, Match> matches = new LinkedHashMap<>();
    public final Map<Long, Award> awards = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<PointRecord> points = new ArrayList<>();
    public final Map<Long, Wallet> wallets = new LinkedHashMap<>();

    public Wallet wallet(long uid) {
        return wallets.computeIfAbsent(uid, k -> new Wallet());
    }

    public Match match(long id) throws ApiError {
        Match m = matches.get(id);
        if (m == null) throw new ApiError(ApiError.ERR_DEFAULT, "比赛不存在");
        return m;
    }

    /** The summary of a match as every match list and match/get show it, for the viewer (may be null). */
    public static Map<String, Object> summary(Match m, State.User viewer) {
        long now = System.currentTimeMillis();
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("match_id", m.id);
        s.put("type", m.type);
        s.put("title", m.title);
        s.put("question_num", m.question_num);
        s.put("award_list", m.award_list);
        s.put("create_time", time(m.create_millis));
        s.put("start_time", time(m.isAnyTime() ? m.end_millis : m.start_millis));
        s.put("promoter_avatar", m.promoter_avatar);
        s.put("promoter_name", m.promoter_name);
        s.put("promoter_type", m.promoter_type);
        s.put("promoter_id", m.promoter_uid);
        boolean waiting = !m.isStarted(now);
        s.put("is_wait_start", waiting);
        s.put("apply_limit", m.apply_limit);
        s.put("apply_num", m.applicants.size());
        s.put("apply_progress", m.apply_limit <= 0 ? 0 : Math.min(100, m.applicants.size() * 100 / m.apply_limit));
        s.put("is_can_apply", waiting || m.isAnyTime() && now < m.end_millis);
        // ms until the start (PK) or the end (any-time)
        s.put("count_down", (m.isAnyTime() ? m.end_millis : m.start_millis) - now);
        s.put("status_desp", m.status == STATUS_UNPAID ? "待支付" : m.isAnyTime()
                ? (now < m.end_millis ? "进行中" : "已结束") : (waiting ? "报名中" : "已开赛"));
        s.put("is_private", m.is_private);
        s.put("point", m.point);
        return s;
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** A page of a list as every paged endpoint answers it: {sequence, page, <listKey>, is_force_refresh}. */
    public static Map<String, Object> page(List<?> all, ApiRequest r, String listKey) {
        int page = Math.max(0, r.integer("page", 0));
        String sequence = r.str("sequence", "");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("sequence", sequence.isEmpty() ? Long.toString(System.currentTimeMillis()) : sequence);
        p.put("page", page);
        int from = Math.min(all.size(), page * PAGE_SIZE);
        p.put(listKey, new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
        p.put("is_force_refresh", false);
        return p;
    }
}
