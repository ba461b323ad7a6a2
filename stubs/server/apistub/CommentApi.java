// Stand-in for the app's API server (see ApiServer): the comments of a match (topic_id = match id), their
// replies, conversations and likes, the notices a reply sends to the replied comment's author, and reports
// of comments and matches (the reasons come from seed.json "comment_report_reasons" / "match_report_reasons").
package apistub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each route reads and changes the one Board in State.comments, and serve() holds the State's lock
 * around it. add() numbers comments with st.nextId() and stamps them with Board.tick(), which
 * never repeats a value. A reply inherits root_id from the comment it answers, and floor is the
 * number of comments already on the match, deleted ones included, plus one. Deleting only sets a
 * flag: the match and hot lists skip such comments, while get, conversation and reply lists still
 * return them with DELETED_CONTENT. The comment and notice lists are paged against a snapshot
 * time: a call without "sequence" takes a fresh tick and returns it as "sequence", and later pages
 * that send it back list only items stamped at or before it, so new posts do not shift the pages.
 * The hot list uses a stable sort on like count, so equal counts stay newest first.
 * notice/get_new_num counts unread notices newer than the user's acknowledged timestamp, while
 * unread() counts every unread notice of the user.
 */
public class CommentApi {
    /** what a deleted comment shows in place of its text */
    public static final String DELETED_CONTENT = "该评论已删除";
    public static final int HOT_SIZE = 3;

    /** A comment (to_comment_id 0) or a reply; root_id is the comment its reply chain starts from. */
    public static class Comment {
        public long id;
        public long topic_id;
        public long from_uid;
        public long to_uid;
        public long to_comment_id;
        public long root_id;
        public int floor;
        public String content;
        public long create_millis;
        public Set<Long> likers = new LinkedHashSet<>();
        public boolean deleted;
    }

    /** A notice to uid about the comment comment_id (a reply to one of uid's comments). */
    public static class Notice {
        public long id;
        public long uid;
        public long timestamp;
        public long comment_id;
        public String title;
        public String desp;
        public boolean read;
    }

    /** A report of a comment (comment_id) or of a match (match_id). */
    public static class Report {
        public long uid;
        public long comment_id;
        public long match_id;
        public String reason;
    }

    /** This area's state, kept in State.comments. */
    public static class Board {
        public final Map<Long, Comment> comments = new LinkedHashMap<>();
        public final List<Notice> notices = new ArrayList<>();
        public final List<Report> reports = new ArrayList<>();
        /** uid -> the newest notice timestamp the user's notice list acknowledged */
        public final Map<Long, Long> acked = new HashMap<>();
        private long mClock;

        /** a strictly increasing millisecond time: comment times, notice timestamps, list snapshots */
        long tick() {
            return mClock = Math.max(System.currentTimeMillis(), mClock + 1);
        }
    }

    static void register(ApiServer s) {
        State st = s.state();
        Board b = st.comments;
        s.route("comment/add", r -> {
            State.User u = r.requireUser();
            Model.Match m = st.model.match(r.lng("topic_id", 0));
            return Map.of("comment", info(st, add(st, m.id, u.uid, r.needStr("content"), null), u));
        });
        s.route("comment/reply", r -> reply(st, r));
        s.route("comment/reply_in_conversation", r -> reply(st, r));
        s.route("comment/delete", r -> {
            State.User u = r.requireUser();
            Comment c = live(b, r.lng("comment_id", 0));
            if (c.from_uid != u.uid) throw new ApiError(ApiError.ERR_DEFAULT, "只能删除自己的评论");
            c.deleted = true;
            return null;
        });
        s.route("comment/get", r -> {
            Comment c = comment(b, r.lng("comment_id", 0));
            return Map.of("comment", info(st, c, r.user()), "match_id", c.topic_id);
        });
        s.route("comment/like", r -> {
            State.User u = r.requireUser();
            Comment c = live(b, r.lng("comment_id", 0));
            // once per user; one's own comment is not counted
            if (c.from_uid != u.uid) c.likers.add(u.uid);
            return Map.of("like_count", c.likers.size());
        });
        s.route("comment/get_list", r -> {
            long topic = r.lng("topic_id", 0);
            long snapshot = snapshot(b, r);
            List<Object> list = new ArrayList<>();
            for (Comment c : newestFirst(b)) {
                if (c.topic_id == topic && !c.deleted && c.create_millis <= snapshot) list.add(info(st, c, r.user()));
            }
            return page(list, r, "comment_list", snapshot);
        });
        s.route("comment/get_hot_list", r -> {
            long topic = r.lng("topic_id", 0);
            List<Comment> hot = new ArrayList<>();
            for (Comment c : newestFirst(b)) {
                if (c.topic_id == topic && !c.deleted) hot.add(c);
            }
            hot.sort((x, y) -> y.likers.size() - x.likers.size());
            List<Object> list = new ArrayList<>();
            for (Comment c : hot.subList(0, Math.min(HOT_SIZE, hot.size()))) list.add(info(st, c, r.user()));
            return Map.of("comment_list", list);
        });
        s.route("comment/get_conversation", r -> {
            Comment x = comment(b, r.lng("comment_id", 0));
            // the chain up from x, and every message of its thread between x's two users; oldest first
            Set<Long> chain = new HashSet<>();
            for (Comment c = x; c != null; c = b.comments.get(c.to_comment_id)) chain.add(c.id);
            Set<Long> pair = new HashSet<>(List.of(x.from_uid, x.to_uid));
            List<Object> list = new ArrayList<>();
            for (Comment c : b.comments.values()) {
                if (chain.contains(c.id) || c.root_id == x.root_id && c.to_uid != 0
                        && pair.contains(c.from_uid) && pair.contains(c.to_uid)) list.add(info(st, c, r.user()));
            }
            return Map.of("comment_list", list);
        });
        s.route("comment/get_reply_list", r -> {
            Comment x = comment(b, r.lng("comment_id", 0));
            List<Object> list = new ArrayList<>();
            for (Comment c : b.comments.values()) {
                if (c.to_comment_id == x.id) list.add(info(st, c, r.user()));
            }
            return Map.of("comment_list", list);
        });

        s.route("notice/get_list", r -> {
            State.User u = r.requireUser();
            long snapshot = snapshot(b, r);
            List<Object> list = new ArrayList<>();
            for (int i = b.notices.size() - 1; i >= 0; i--) {
                Notice n = b.notices.get(i);
                if (n.uid != u.uid || n.timestamp > snapshot) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", n.id);
                m.put("title", n.title);
                m.put("desp", n.desp);
                m.put("timestamp", n.timestamp);
                m.put("data0", n.comment_id);
                m.put("data1", "");
                m.put("is_read", n.read ? 1 : 0);
                list.add(m);
            }
            Map<String, Object> p = page(list, r, "notice_list", snapshot);
            p.put("unread_num", unread(b, u.uid));
            return p;
        });
        s.route("notice/get_new_num", r -> {
            State.User u = r.requireUser();
            long acked = b.acked.getOrDefault(u.uid, 0L);
            int n = 0;
            for (Notice notice : b.notices) {
                if (notice.uid == u.uid && !notice.read && notice.timestamp > acked) n++;
            }
            return Map.of("new_num", n);
        });
        s.route("notice/set_read", r -> {
            State.User u = r.requireUser();
            long id = r.lng("notice_id", 0);
            Notice notice = null;
            for (Notice n : b.notices) {
                if (n.id == id && n.uid == u.uid) notice = n;
            }
            if (notice == null) throw new ApiError(ApiError.ERR_DEFAULT, "消息不存在");
            notice.read = true;
            return Map.of("unread_num", unread(b, u.uid));
        });
        s.route("notice/set_read_by_timestamp", r -> {
            State.User u = r.requireUser();
            if (!r.has("timestamp")) throw new ApiError(ApiError.ERR_DEFAULT, "缺少参数 timestamp");
            long ts = r.lng("timestamp", 0);
            for (Notice n : b.notices) {
                if (n.uid == u.uid && n.timestamp <= ts) n.read = true;
            }
            return Map.of("unread_num", unread(b, u.uid));
        });
        s.route("notice/ack_initial_get_list", r -> {
            State.User u = r.requireUser();
            b.acked.merge(u.uid, r.lng("timestamp", 0), Math::max);
            return null;
        });

        s.route("report/get_match_reason_list", r -> Map.of("reason_list", st.seed.getAsJsonArray("match_report_reasons")));
        s.route("report/get_comment_reason_list", r -> Map.of("reason_list", st.seed.getAsJsonArray("comment_report_reasons")));
        s.route("report/comment", r -> {
            Report p = new Report();
            p.uid = r.requireUser().uid;
            p.comment_id = comment(b, r.lng("comment_id", 0)).id;
            p.reason = r.needStr("reason");
            b.reports.add(p);
            return null;
        });
        s.route("report/match", r -> {
            Report p = new Report();
            p.uid = r.requireUser().uid;
            p.match_id = st.model.match(r.lng("match_id", 0)).id;
            p.reason = r.needStr("reason");
            b.reports.add(p);
            return null;
        });
    }

    /** a new comment of uid on match topic, or a reply to the comment to (whose author gets a notice) */
    public static Comment add(State st, long topic, long uid, String content, Comment to) {
        synchronized (st) {
            Board b = st.comments;
            Comment c = new Comment();
            c.id = st.nextId();
            c.topic_id = topic;
            c.from_uid = uid;
            c.content = content;
            c.create_millis = b.tick();
            c.root_id = to == null ? c.id : to.root_id;
            c.to_comment_id = to == null ? 0 : to.id;
            c.to_uid = to == null ? 0 : to.from_uid;
            for (Comment o : b.comments.values()) {
                if (o.topic_id == topic) c.floor++;
            }
            c.floor++;
            b.comments.put(c.id, c);
            if (to != null && to.from_uid != uid) {
                Notice n = new Notice();
                n.id = st.nextId();
                n.uid = to.from_uid;
                n.timestamp = b.tick();
                n.comment_id = c.id;
                n.title = name(st.user(uid)) + " 回复了你的评论";
                n.desp = content;
                b.notices.add(n);
            }
            return c;
        }
    }

    private static Object reply(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        Comment to = live(st.comments, r.lng("to_comment_id", 0));
        return Map.of("comment", info(st, add(st, to.topic_id, u.uid, r.needStr("content"), to), u));
    }

    private static Comment comment(Board b, long id) throws ApiError {
        Comment c = b.comments.get(id);
        if (c == null) throw new ApiError(ApiError.ERR_DEFAULT, "评论不存在");
        return c;
    }

    /** a comment not deleted */
    private static Comment live(Board b, long id) throws ApiError {
        Comment c = comment(b, id);
        if (c.deleted) throw new ApiError(ApiError.ERR_DEFAULT, "评论已删除");
        return c;
    }

    private static List<Comment> newestFirst(Board b) {
        List<Comment> list = new ArrayList<>(b.comments.values());
        Collections.reverse(list);
        return list;
    }

    private static String name(State.User u) {
        return u == null ? "" : u.name.isEmpty() ? "用户" + u.uid : u.name;
    }

    private static int unread(Board b, long uid) {
        int n = 0;
        for (Notice notice : b.notices) {
            if (notice.uid == uid && !notice.read) n++;
        }
        return n;
    }

    /** the time a list's first page was taken: later pages list only what existed then */
    private static long snapshot(Board b, ApiRequest r) {
        String seq = r.str("sequence", "");
        return seq.isEmpty() ? b.tick() : Long.parseLong(seq);
    }

    private static Map<String, Object> page(List<?> all, ApiRequest r, String listKey, long snapshot) {
        Map<String, Object> p = Model.page(all, r, listKey);
        p.put("sequence", Long.toString(snapshot));
        return p;
    }

    /** AllCommentInfo as viewer (may be null) sees the comment */
    static Map<String, Object> info(State st, Comment c, State.User viewer) {
        long v = viewer == null ? 0 : viewer.uid;
        State.User from = st.user(c.from_uid);
        State.User to = c.to_uid == 0 ? null : st.user(c.to_uid);
        boolean replied = false;
        for (Comment o : st.comments.comments.values()) {
            replied |= o.to_comment_id == c.id && !o.deleted;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("from_uid", c.from_uid);
        m.put("name", name(from));
        m.put("avatar", from == null ? "" : from.avatar);
        m.put("content", c.deleted ? DELETED_CONTENT : c.content);
        m.put("publish_time", Model.time(c.create_millis));
        m.put("to_uid", c.to_uid);
        m.put("to_name", to == null ? "" : name(to));
        m.put("to_avatar", to == null ? "" : to.avatar);
        m.put("floor", c.floor);
        m.put("like_count", c.likers.size());
        m.put("is_liked", c.likers.contains(v) ? 1 : 0);
        m.put("is_deleted", c.deleted ? 1 : 0);
        m.put("see_reply_flag", replied ? 1 : 0);
        m.put("delete_flag", !c.deleted && c.from_uid == v ? 1 : 0);
        m.put("see_conversation_flag", c.to_comment_id != 0 ? 1 : 0);
        return m;
    }
}
