/*
 * Plays PK and any-time matches end to end through AnswerActivity and its waiting screen
 * AnswerDetailActivity, on the real clock, using runUntil and idleUntil. Each test makes a user
 * and a match with newMatch, opens the screen with the extras AnswerActivity reads, and taps
 * options through the list adapter. It then checks both the screen and the session the server
 * recorded. The match's answer string sets the questions, one entry each, so "A,B" gives two
 * questions with answers A and B. Server objects are changed only inside synchronized blocks on
 * server().state(). holdServer returns a latch that keeps replies back until it is counted down.
 */
package com.caltenia.fun.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.AnswerActivity;
import com.caltenia.fun.activity.AnswerDetailActivity;
import com.caltenia.fun.activity.AnyTimeMatchResultActivity;
import com.caltenia.fun.activity.MatchResultActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.Model;

/** Answering a match - the wait for a PK match's start, its timed rounds; an any-time match. */
@RunWith(RobolectricTestRunner.class)
public class AnswerMatchTest extends PlayTestSupport {

    /**
     * This builds a new row view from the adapter for the given option position and clicks its
     * control, so it does not depend on the ListView having laid out its children.
     */
    private static void tap(AnswerActivity a, int option, int id) {
        ListView lv = a.findViewById(R.id.lvQuestion);
        lv.getAdapter().getView(option, null, lv).findViewById(id).performClick();
    }

    private static String text(AnswerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The extras go in under their literal key names, and the question count is taken from the
     * match.
     */
    private static Intent answer(Model.Match m, int type) {
        return new Intent().putExtra("ARG_MATCH_ID", m.id).putExtra("ARG_TITLE", m.title)
                .putExtra("ARG_QUESTION_NUM", m.question_num).putExtra("ARG_MATCH_TYPE", type);
    }

    /**
     * runUntil is given a limit 2000 ms past the wait, so its own timeout never ends the wait
     * early.
     */
    private static void waitMillis(long millis) {
        long until = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > until, millis + 2000);
    }

    @Test
    public void pkRoundsAfterTheWaitForTheStart() {
        long me = newUser();
        // The start is two seconds away, so the waiting screen's countdown reaches its enter text
        // within the 5000 ms allowed.
        Model.Match soon = newMatch(Model.TYPE_PK, System.currentTimeMillis() + 2000, 1500, 100, 20, "A,B", me);
        AnswerDetailActivity wait = Robolectric.buildActivity(AnswerDetailActivity.class,
                new Intent().putExtra(AnswerDetailActivity.ARG_MATCH_ID, soon.id)).setup().get();
        TextView countDown = wait.findViewById(R.id.tvCountDown);
        runUntil(() -> "进入".contentEquals(countDown.getText()), 5000);
        countDown.performClick();
        Intent enter = shadowOf(wait).getNextStartedActivity();
        assertEquals(soon.id, enter.getLongExtra(AnswerActivity.ARG_MATCH_ID, 0));
        assertEquals(soon.title, enter.getStringExtra(AnswerActivity.ARG_TITLE));
        // 2 is the length of the answer string "A,B".
        assertEquals(2, enter.getIntExtra(AnswerActivity.ARG_QUESTION_NUM, 0));

        // entered before the start (as from the match list): match/start answers 10116, the screen asks again
        Model.Match m = newMatch(Model.TYPE_PK, System.currentTimeMillis() + 60000, 1500, 100, 20, "A,B", me);
        Intent intent = new Intent().putExtra("ARG_MATCH_ID", m.id).putExtra("ARG_TITLE", m.title)
                .putExtra("ARG_QUESTION_NUM", 2).putExtra("ARG_MATCH_TYPE", Model.TYPE_PK);
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        // The 1.5 s pause lets the refused start request come back; an empty question number shows
        // that nothing was loaded.
        long retried = System.currentTimeMillis() + 1500;
        runUntil(() -> System.currentTimeMillis() > retried, 3000);
        assertEquals("", text(a, R.id.tvCurrentQuestion));
        // Moving start_millis to now, under the state's lock, lets the screen's next request
        // succeed.
        synchronized (server().state()) {
            m.start_millis = System.currentTimeMillis();
        }
        runUntil(() -> text(a, R.id.tvCurrentQuestion).equals("1"), 5000);
        assertEquals("第1题", text(a, R.id.tvQuestion));
        tap(a, 0, R.id.rbOption);
        // a right answer: the next question comes when this one's time is up
        runUntil(() -> text(a, R.id.tvCurrentQuestion).equals("2"), 5000);
        assertEquals("第2题", text(a, R.id.tvQuestion));
        assertEquals("1", text(a, R.id.tv_player_num));
        // Option 0 records A, but the second answer is B, so this tap is wrong.
        tap(a, 0, R.id.rbOption);
        // a wrong one ends the round
        runUntil(a::isFinishing, 5000);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(MatchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(m.id, result.getLongExtra(MatchResultActivity.ARG_MATCH_ID, 0));
        Model.Session s = session(m, me);
        // Both taps recorded A, and only the first matches "A,B". That gives correct 1, and in a
        // PK match the wrong one eliminates the player.
        assertEquals(List.of("A", "A"), s.answers);
        assertEquals(1, s.correct);
        assertTrue(s.eliminated);
    }

    @Test
    public void anyTimeGoesOnAfterAWrongAnswer() {
        long me = newUser();
        // With "A,AC" the second question has a two-letter answer, which makes it the
        // multiple-choice one.
        Model.Match m = newMatch(Model.TYPE_ANY_TIME, System.currentTimeMillis() + 60000, 10000, 30, 0, "A,AC", me);
        Intent intent = new Intent().putExtra("ARG_MATCH_ID", m.id).putExtra("ARG_TITLE", m.title)
                .putExtra("ARG_QUESTION_NUM", 2).putExtra("ARG_MATCH_TYPE", Model.TYPE_ANY_TIME);
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        idleUntil(() -> text(a, R.id.tvCurrentQuestion).equals("1"), 10000);
        // The player-count row is hidden in any-time matches.
        assertEquals(View.GONE, a.findViewById(R.id.ll_player_num).getVisibility());
        // Option 1 records B, which is wrong against A, yet the match goes on to question 2 after
        // the error banner.
        tap(a, 1, R.id.rbOption);
        idleUntil(() -> a.findViewById(R.id.llError).getVisibility() == View.VISIBLE, 10000);
        runUntil(() -> text(a, R.id.tvCurrentQuestion).equals("2"), 5000);
        assertEquals(View.GONE, a.findViewById(R.id.llError).getVisibility());

        // a multiple choice: confirm needs an option
        a.findViewById(R.id.tvMakeSure).performClick();
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        // Options 2 and 0 are ticked in that order, yet the recorded answer is AC, so the choice
        // is sent in option order, not tap order.
        tap(a, 2, R.id.cbOption);
        tap(a, 0, R.id.cbOption);
        a.findViewById(R.id.tvMakeSure).performClick();
        idleUntil(a::isFinishing, 10000);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(AnyTimeMatchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(m.id, result.getLongExtra("ARG_MATCH_ID", 0));
        Model.Session s = session(m, me);
        // B and AC give one right answer; the session is finished and, unlike a PK, not
        // eliminated.
        assertEquals(List.of("B", "AC"), s.answers);
        assertEquals(1, s.correct);
        assertTrue(s.finished);
        assertFalse(s.eliminated);
    }

    @Test
    public void waitCountsDownOnceAfterComingBack() {
        long me = newUser();
        // With the start 30 s away, the count stays well above zero for the few seconds this test
        // runs.
        Model.Match m = newMatch(Model.TYPE_PK, System.currentTimeMillis() + 30000, 1500, 100, 20, "A", me);
        ActivityController<AnswerDetailActivity> c = Robolectric.buildActivity(AnswerDetailActivity.class,
                new Intent().putExtra(AnswerDetailActivity.ARG_MATCH_ID, m.id)).setup();
        TextView countDown = c.get().findViewById(R.id.tvCountDown);
        runUntil(() -> countDown.length() > 0, 5000);
        // back on the screen twice: each detail reply restarts the count, one second a second
        c.pause().resume();
        c.pause().resume();
        // After a 1 s settle, 3 s of real time should take about 3 off the count. The bound of 5
        // leaves slack for timing but fails if more than one timer is ticking the same text.
        waitMillis(1000);
        int before = Integer.parseInt(countDown.getText().toString());
        waitMillis(3000);
        int after = Integer.parseInt(countDown.getText().toString());
        assertTrue(before + " -> " + after, before - after <= 5);
        c.pause().stop().destroy();
    }

    @Test
    public void pkAnswerRepliedAfterTheTimeIsUp() throws Exception {
        long me = newUser();
        // With "A,A,B", the first two taps on option 0 are both right.
        Model.Match m = newMatch(Model.TYPE_PK, System.currentTimeMillis() + 60000, 3000, 100, 20, "A,A,B", me);
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, answer(m, Model.TYPE_PK)).setup().get();
        // entered before the start, the screen asks again until the match starts
        waitMillis(1000);
        synchronized (server().state()) {
            m.start_millis = System.currentTimeMillis();
        }
        runUntil(() -> text(a, R.id.tvCurrentQuestion).equals("1"), 5000);
        tap(a, 0, R.id.rbOption);
        runUntil(() -> text(a, R.id.tvCurrentQuestion).equals("2"), 8000);
        // the server is slow: the right answer's reply comes after the question's time is up
        CountDownLatch release = holdServer();
        // This tap's reply is held back by the latch.
        tap(a, 0, R.id.rbOption);
        try {
            // This waits first for a nonzero count, so the later wait for 0 means this question's
            // time really ran out and not that a 0 was left over.
            runUntil(() -> !text(a, R.id.tvAnswerCountDown).equals("0"), 3000);
            runUntil(() -> text(a, R.id.tvAnswerCountDown).equals("0"), 8000);
            // 1.5 s past zero the screen must still show question 2 with the remaining-time row
            // visible, because it waits for the held reply before moving on.
            waitMillis(1500);
            // still waiting for the reply, on the answered question
            assertFalse(a.isFinishing());
            assertEquals(View.VISIBLE, a.findViewById(R.id.llSurplusCountTime).getVisibility());
            assertEquals("2", text(a, R.id.tvCurrentQuestion));
        } finally {
            release.countDown();
        }
        runUntil(() -> text(a, R.id.tvCurrentQuestion).equals("3"), 5000);
        // Only the two answered questions are recorded; the third has none yet.
        assertEquals(List.of("A", "A"), session(m, me).answers);
    }

    @Test
    public void anyTimeTimeUpThenQuitDuringTheBanner() {
        long me = newUser();
        // question_ids.get(1) is the second question; a 3000 ms duration lets it time out quickly
        // without a tap.
        Model.Match m = newMatch(Model.TYPE_ANY_TIME, System.currentTimeMillis() + 60000, 10000, 30, 0, "A,B,A,A", me);
        synchronized (server().state()) {
            server().state().model.questions.get(m.question_ids.get(1)).duration_ms = 3000;
        }
        ActivityController<AnswerActivity> c = Robolectric.buildActivity(AnswerActivity.class, answer(m, Model.TYPE_ANY_TIME)).setup();
        AnswerActivity a = c.get();
        idleUntil(() -> text(a, R.id.tvCurrentQuestion).equals("1"), 10000);
        tap(a, 0, R.id.rbOption);
        runUntil(() -> text(a, R.id.tvCurrentQuestion).equals("2"), 5000);
        // no answer: time up submits an empty one; the ticker rests while the banner shows
        runUntil(() -> a.findViewById(R.id.llError).getVisibility() == View.VISIBLE, 8000);
        // This reads the private fields countDownHandler and countDownRunnable by name, so
        // renaming either breaks the test.
        Handler ticker = ReflectionHelpers.getField(a, "countDownHandler");
        assertFalse(ticker.hasCallbacks(ReflectionHelpers.getField(a, "countDownRunnable")));
        runUntil(() -> text(a, R.id.tvCurrentQuestion).equals("3"), 5000);
        // The question that timed out is recorded as an empty string.
        assertEquals(List.of("A", ""), session(m, me).answers);

        // a right answer, then the user quits while its banner shows: the next question never comes
        tap(a, 0, R.id.rbOption);
        runUntil(() -> a.findViewById(R.id.llCongratulation).getVisibility() == View.VISIBLE, 5000);
        // Destroying the screen while the congratulation banner shows must cancel the pending move
        // to question 4. Three seconds later it still reads 3, and only three answers are
        // recorded.
        c.pause().stop().destroy();
        waitMillis(3000);
        assertEquals("3", text(a, R.id.tvCurrentQuestion));
        assertEquals(List.of("A", "", "A"), session(m, me).answers);
    }

    @Test
    public void confirmTappedTwiceSubmitsTheChoiceOnce() {
        long me = newUser();
        // "AC" is the only question, so the first confirm submits it.
        Model.Match m = newMatch(Model.TYPE_ANY_TIME, System.currentTimeMillis() + 60000, 10000, 30, 0, "AC", me);
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, answer(m, Model.TYPE_ANY_TIME)).setup().get();
        idleUntil(() -> text(a, R.id.tvCurrentQuestion).equals("1"), 10000);
        tap(a, 0, R.id.cbOption);
        tap(a, 2, R.id.cbOption);
        // The two confirms run back to back with no idling between them. The private answer field
        // must still hold exactly AC afterwards.
        a.findViewById(R.id.tvMakeSure).performClick();
        a.findViewById(R.id.tvMakeSure).performClick();
        assertEquals("AC", ReflectionHelpers.getField(a, "answer"));
    }
}
