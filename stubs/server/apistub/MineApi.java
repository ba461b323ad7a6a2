// Stand-in for the app's API server (see ApiServer): the "Mine" tab's overview (user/get_mine_page_info) and
// feedback (feedback/add).
package apistub;

import java.util.LinkedHashMap;
import java.util.Map;

public class MineApi {

    /** A feedback a user sent. */
    public static class Feedback {
        public long uid;
        public String contact;
        public String content;
        public long millis = System.currentTimeMillis();
    }

    static void register(ApiServer s) {
        State st = s.state();
        s.route("user/get_mine_page_info", r -> minePageInfo(st, r));
        s.route("feedback/add", r -> {
            Feedback f = new Feedback();
            f.uid = r.requireUser().uid;
            f.contact = r.needStr("contact");
            f.content = r.needStr("content");
            st.feedback.add(f);
            return null;
        });
    }

    /** MyFragmentInfo: the caller, counts of the matches applied to (not started / over), unopened awards, points and sign state */
    private static Object minePageInfo(State st, ApiRequest r) throws ApiError {
        State.User u = r.requireUser();
        long now = System.currentTimeMillis();
        int notStarted = 0, finished = 0, unopened = 0;
        for (Model.Match m : st.model.matches.values()) {
            // as user/get_own_apply splits them (MyApplyActivity's tabs)
            if (!m.applicants.containsKey(u.uid)) continue;
            if (MatchApi.open(m, now)) {
                notStarted++;
            } else if (MatchApi.over(m, u, now)) {
                finished++;
            }
        }
        for (Model.Award a : st.model.awards.values()) {
            if (a.uid == u.uid && !a.opened) unopened++;
        }
        Model.Wallet w = st.model.wallet(u.uid);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user", u);
        d.put("point", w.points);
        d.put("not_started_match_num", notStarted);
        d.put("finished_match_num", finished);
        d.put("unopened_packet_num", unopened);
        d.put("help_url", st.seed.get("help_url").getAsString());
        d.put("sign_point", st.seed.get("sign_point").getAsInt());
        d.put("is_signed", w.sign_days.contains(WalletApi.day(0)));
        return d;
    }
}
