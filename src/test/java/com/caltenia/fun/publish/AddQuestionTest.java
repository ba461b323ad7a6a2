/*
 * Tests writing and editing a user's own question for a match being published, using
 * PublishSupport's form helpers. The first test walks the screen's refusal rules in order, fixing
 * one field at a time, until a one-answer, two-option question is confirmed. It then checks the
 * server record and the form, edits the question, backs out of a third opening, and publishes the
 * match with the question included. The second test checks that an answer time that is not a
 * number, or does not fit an int, is refused.
 */
package com.caltenia.fun.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.PublishMatchActivity;
import com.caltenia.fun.activity.PublishMatchAddQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.Model;

/** Write my own question for the match being published, then edit it. */
@RunWith(RobolectricTestRunner.class)
public class AddQuestionTest extends PublishSupport {

    /**
     * The refusal toast is compared right after the tap with no idling, so each refusal check must
     * happen without a server round trip.
     */
    private static void confirmRefused(Activity q, int message) {
        q.findViewById(R.id.tv_make_sure).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** confirms the question and hands the screen's result back to the form, as the user returns to it */
    private static void confirm(PublishMatchActivity form, Intent opened, Activity q) {
        q.findViewById(R.id.tv_make_sure).performClick();
        idleUntil(q::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        // Robolectric does not pass results back on its own, so the question screen's OK result is
        // handed to the form as its onActivityResult.
        shadowOf(form).receiveResult(opened, Activity.RESULT_OK, shadowOf(q).getResultIntent());
    }

    @Test
    public void myQuestionIsWrittenEditedAndPublishedWithTheMatch() {
        login(newMobile());
        PublishMatchActivity form = openForm(R.id.ll_pk_match);
        form.findViewById(R.id.ll_add_question).performClick();
        Intent add = shadowOf(form).getNextStartedActivity();
        Activity q = open(PublishMatchAddQuestionActivity.class, add);

        type(q, R.id.et_question, "地球的形状是？");
        // A 5-second time is refused with time_length; the 20 typed next passes this check.
        type(q, R.id.et_answer_question_time, "5");
        confirmRefused(q, R.string.time_length);
        type(q, R.id.et_answer_question_time, "20");
        confirmRefused(q, R.string.option_a_and_b_cannot_empty);
        type(q, R.id.et_a_option, "球体");
        type(q, R.id.et_b_option, "平面");
        // D is filled while C is empty, so options must be filled without gaps. Clearing D again
        // leaves just A and B.
        type(q, R.id.et_d_option, "方体");
        confirmRefused(q, R.string.edit_option_c);
        type(q, R.id.et_d_option, "");
        confirmRefused(q, R.string.setting_answer);
        ((CheckBox) q.findViewById(R.id.cb_c)).setChecked(true);
        // C has no text, so choosing it as the answer is refused.
        confirmRefused(q, R.string.wrong_answer);
        ((CheckBox) q.findViewById(R.id.cb_c)).setChecked(false);
        ((CheckBox) q.findViewById(R.id.cb_a)).setChecked(true);
        ((CheckBox) q.findViewById(R.id.cb_b)).setChecked(true);
        confirmRefused(q, R.string.edit_all_option); // several answers need all five options
        ((CheckBox) q.findViewById(R.id.cb_b)).setChecked(false);
        // A single answer, A, with two options, A and B, passes every check.
        confirm(form, add, q);

        // Found by owner uid; if several matched, the last one seen would be kept.
        Model.Question mine = null;
        for (Model.Question x : server().state().model.questions.values()) {
            if (x.owner_uid == MyApplication.getInstance().getAccount().getUserId()) mine = x;
        }
        assertEquals("地球的形状是？", mine.stem);
        assertEquals("A", mine.answer);
        assertEquals(2, mine.options.size());
        // The 20 seconds typed is stored in milliseconds: 20 × 1000 = 20000.
        assertEquals(20000, mine.duration_ms);
        assertTrue(text(form, R.id.tv_question_title).endsWith("地球的形状是？"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_revise_question).getVisibility());

        // edit it: the screen opens with the question, the server changes the same question
        form.findViewById(R.id.ll_revise_question).performClick();
        Intent edit = shadowOf(form).getNextStartedActivity();
        Activity q2 = open(PublishMatchAddQuestionActivity.class, edit);
        assertEquals("球体", text(q2, R.id.et_a_option));
        type(q2, R.id.et_question, "地球近似什么形状？");
        ((CheckBox) q2.findViewById(R.id.cb_a)).setChecked(true);
        confirm(form, edit, q2);
        // Looked up by the first question's id, so the edit changed that question rather than
        // adding a new one.
        assertEquals("地球近似什么形状？", server().state().model.questions.get(mine.id).stem);
        assertTrue(text(form, R.id.tv_question_title).endsWith("地球近似什么形状？"));
        // opened again and backed out of: the form keeps the question, and so does the match
        form.findViewById(R.id.ll_revise_question).performClick();
        // A cancelled result with no data leaves the form's question as it was.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        fill(form, "自出题PK赛", "0");
        publish(form);
        assertTrue(form.isFinishing());
        Model.Match m = lastMatch();
        // Three question ids in all, one of them mine.
        assertEquals(3, m.question_ids.size());
        assertTrue(m.question_ids.contains(mine.id));
    }

    @Test
    public void aTimeNoIntHoldsOrNotANumberIsRefused() {
        login(newMobile());
        Activity q = open(PublishMatchAddQuestionActivity.class, null);
        type(q, R.id.et_question, "地球的形状是？");
        // Eleven digits exceed the int maximum of 2147483647, so this input gets the same
        // time_length refusal as the non-numeric one below.
        type(q, R.id.et_answer_question_time, "12345678901");
        confirmRefused(q, R.string.time_length);
        type(q, R.id.et_answer_question_time, "二十");
        confirmRefused(q, R.string.time_length);
    }
}
