/*
 * Builds matches straight into the server state and drives the logged-in user through them with
 * MatchRequest, turning the replies the app delivers on the event bus into return values for the
 * tests. newMatch and session lock the shared State object, and holdServer takes that same lock to
 * stall every caller that needs it. call registers a Reply subscriber, runs the request and waits
 * until a reply tagged TAG arrives. play chains startCompetition and next through call, and each
 * next names the question the previous reply handed out. runUntil advances the main looper's clock
 * in step with real time.
 */
package com.caltenia.fun.play;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.network.BaseResponse;
import com.caltenia.fun.network.MatchRequest;
import com.caltenia.fun.network.ResponseBean;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import apistub.Model;
import apistub.State;

/** Matches to answer, set up on the stand-in as publishing and applying leave them; players answering through MatchRequest. */
abstract class PlayTestSupport extends ApiTestSupport {
    /**
     * Requests made here pass this tag, and Reply subscribes only to it, so replies to the app's
     * own requests are never taken for a test's reply.
     */
    private static final String TAG = "PlayTestSupport";

    /** logs a new user in; their uid */
    static long newUser() {
        return login(newMobile()).data.uid;
    }

    /**
     * A match of the operator: time is the start (PK) or the end (any-time); one question per answer ("A", "AC"),
     * options A-D, each questionMillis long; prize and red packet as its award_list; the users applied.
     */
    static Model.Match newMatch(int type, long time, long questionMillis, double prize, double packet, String answers,
                                long... uids) {
        State st = server().state();
        synchronized (st) {
            Model.Match m = new Model.Match();
            m.id = st.nextId();
            m.type = type;
            m.title = "测试赛" + m.id;
            m.promoter_name = "出题官";
            m.award_list.add(new Model.AwardItem(1, "奖金", String.valueOf(prize)));
            if (packet > 0) m.award_list.add(new Model.AwardItem(2, "红包", String.valueOf(packet)));
            m.award_line = 1;
            // For PK both start and end are time; an any-time match is open from now until time,
            // which is why TitleTest passes now + 60000.
            m.start_millis = m.isAnyTime() ? System.currentTimeMillis() : time;
            m.end_millis = time;
            // Each comma-separated answer becomes one question, so "A,AC" gives two questions, and
            // the second is multiple-choice because its answer has two letters.
            for (String answer : answers.split(",")) {
                Model.Question q = new Model.Question();
                // Question ids are drawn from the same st.nextId() as the match id.
                q.id = st.nextId();
                q.stem = "第" + (m.question_ids.size() + 1) + "题";
                for (char c = 'A'; c <= 'D'; c++) q.options.add(new String[]{String.valueOf(c), "选项" + c});
                q.answer = answer;
                q.multi = answer.length() > 1;
                q.duration_ms = questionMillis;
                st.model.questions.put(q.id, q);
                m.question_ids.add(q.id);
            }
            m.question_num = m.question_ids.size();
            // Each uid counts as applied at the current time; with no uids nobody has applied.
            for (long uid : uids) m.applicants.put(uid, System.currentTimeMillis());
            st.model.matches.put(m.id, m);
            return m;
        }
    }

    static Model.Session session(Model.Match m, long uid) {
        synchronized (server().state()) {
            return m.sessions.get(uid);
        }
    }

    /** the logged-in user answers through MatchRequest.startCompetition / next; the last reply */
    @SuppressWarnings("unchecked")
    static BaseResponse<ResponseBean.Next> play(long matchId, String... answers) {
        BaseResponse<ResponseBean.StartCompetition> start = call(() -> MatchRequest.startCompetition(matchId, TAG));
        ResponseBean.QuestionInfo q = start.data.question;
        // Stays null when no answers are given, and play then returns null.
        BaseResponse<ResponseBean.Next> next = null;
        for (String answer : answers) {
            // q changes on every pass, so the lambda captures this per-pass copy; each next
            // reports the index and id of the question the previous reply returned.
            ResponseBean.QuestionInfo current = q;
            next = call(() -> MatchRequest.next(matchId, current.index, current.question_id, answer, TAG));
            q = next.data.question;
        }
        return next;
    }

    /** a request sent with the tag PlayTestSupport; its reply */
    static BaseResponse call(Runnable request) {
        Reply r = new Reply();
        // Registered before the request runs, so a reply that arrives at once is not missed.
        EventBus.getDefault().register(r);
        try {
            request.run();
            idleUntil(() -> r.got != null, 10000);
        } finally {
            // In finally, so a wait that fails still unregisters and leaves no stale subscriber on
            // the default bus for later tests.
            EventBus.getDefault().unregister(r);
        }
        return r.got;
    }

    /** runs the main looper with its clock kept up with the real one (the app's handlers post delayed) until done */
    static void runUntil(BooleanSupplier done, long maxMillis) {
        long start = System.currentTimeMillis(), last = start;
        while (!done.getAsBoolean()) {
            // The timeout is measured up to the last idle, so the loop can run one 20 ms step past
            // maxMillis before it throws.
            if (last - start > maxMillis) throw new AssertionError("not within " + maxMillis + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            long now = System.currentTimeMillis();
            // The looper clock moves by exactly the real time that elapsed, about 20 ms per pass,
            // so a handler posted with a 1000 ms delay runs after about 1000 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** the stand-in keeps every request waiting (a slow server) until the returned latch is counted down */
    static CountDownLatch holdServer() throws InterruptedException {
        // held tells the caller the lock is taken; release lets the thread finish and drop the
        // lock.
        CountDownLatch release = new CountDownLatch(1), held = new CountDownLatch(1);
        new Thread(() -> {
            // While this thread holds the state's monitor, newMatch, session and any other code
            // that synchronizes on the state blocks; the caller must count release down before
            // calling them itself, or it waits forever.
            synchronized (server().state()) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        // Returns only once the lock is held, so any request sent afterwards is sure to wait.
        held.await();
        return release;
    }

    static class Reply {
        /**
         * volatile so the value set when the reply is delivered is seen by call's polling loop.
         */
        volatile BaseResponse got;

        @Subscriber(tag = TAG)
        private void on(BaseResponse result) {
            got = result;
        }
    }
}
