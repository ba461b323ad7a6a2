/*
 * Walks from settings to the about page to feedback. On the about page it checks the shown version
 * name. On the feedback screen, a submit with empty content and one with a blank contact are each
 * refused with their toast and send nothing. A valid submit then finishes the screen and adds
 * exactly one entry, holding the user's uid, contact and content, to the server's feedback list.
 * Each screen is built from the intent the previous one started.
 */
package com.caltenia.fun.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.AboutAppActivity;
import com.caltenia.fun.activity.myfragment.FeedBackActivity;
import com.caltenia.fun.activity.myfragment.SettingActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.MineApi;
import apistub.State;

/** Settings, the about page and feedback; feedback/add keeps what was sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ApiTestSupport {

    @Test
    public void feedbackIsSentFromTheAboutPage() throws Exception {
        String mobile = newMobile();
        login(mobile);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.llAboutTQ).performClick();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // The expected text is the versionName the package manager reports for the app.
        assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.tvVersions)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tvProductionEnvironment).getVisibility());

        about.findViewById(R.id.llFeedback).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        EditText contact = feedback.findViewById(R.id.etContact);
        EditText content = feedback.findViewById(R.id.etEditFeedback);
        View submit = feedback.findViewById(R.id.tvRightBtn);
        // The contact field is prefilled with the mobile number used to log in.
        assertEquals(mobile, contact.getText().toString());
        // The same list object is read again below, so its size shows whether a submit reached the
        // server.
        List<MineApi.Feedback> sent = server().state().feedback;
        int before = sent.size();

        // Content is still empty, so the first refusal is the edit_feedback toast.
        submit.performClick();
        assertEquals(feedback.getString(R.string.edit_feedback), ShadowToast.getTextOfLatestToast());
        // Contact holds only a space, which is refused with the contact toast.
        contact.setText(" ");
        content.setText("希望多出一些历史题");
        submit.performClick();
        assertEquals(feedback.getString(R.string.contact), ShadowToast.getTextOfLatestToast());
        assertEquals(before, sent.size());

        contact.setText("qq 10086");
        submit.performClick();
        // Waits for the screen to finish, which happens only after a successful send.
        idleUntil(feedback::isFinishing, 10000);
        assertEquals(feedback.getString(R.string.feed_back_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, sent.size());
        // The new entry is appended, so it sits at the old size.
        MineApi.Feedback last = sent.get(before);
        State.User u = server().state().userByMobile(mobile);
        assertEquals(u.uid, last.uid);
        assertEquals("qq 10086", last.contact);
        assertEquals("希望多出一些历史题", last.content);
    }
}
