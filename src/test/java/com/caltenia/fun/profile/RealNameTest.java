/*
 * Tests setting the real name on the EditNickNameActivity screen in its real-name mode. Each save
 * is checked both in the stub server's user record and in the app's cached account via me(). The
 * first test goes through the profile screen and hands the edit screen's result back, so the
 * profile re-renders. The second opens the edit screen directly and checks that two kinds of input
 * are refused and leave both records unchanged.
 */
package com.caltenia.fun.profile;

import static com.caltenia.fun.profile.EditProfileTest.me;
import static com.caltenia.fun.profile.EditProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.EditNickNameActivity;
import com.caltenia.fun.activity.myfragment.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.State;

/** Set my real name - EditNickNameActivity type 0, user/set_real_name. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends ScreenTestSupport {

    @Test
    public void realNameIsSavedAndShownAsEntered() {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        UserProfileActivity profile = open(UserProfileActivity.class, null);
        // Before any name is set, the row shows the not-filled status (未填写).
        assertEquals("未填写", text(profile, R.id.tvRealName));

        profile.findViewById(R.id.llEditRealName).performClick();
        Intent toEdit = shadowOf(profile).getNextStartedActivity();
        EditNickNameActivity edit = open(EditNickNameActivity.class, toEdit);
        assertEquals("修改真实姓名", text(edit, R.id.tvTitle));
        ((EditText) edit.findViewById(R.id.etNickName)).setText(" 张三 ");
        edit.findViewById(R.id.tvRightBtn).performClick();
        // Saving goes through the server, so the screen only finishes after the reply arrives.
        idleUntil(edit::isFinishing, 10000);

        assertEquals("张三", u.real_name);
        assertEquals("张三", me().getReal_name());
        // Robolectric does not deliver activity results by itself, so the edit screen's result
        // code and intent are passed to the profile as its onActivityResult.
        shadowOf(profile).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The profile shows only a filled status (已填写), never the name itself.
        assertEquals("已填写", text(profile, R.id.tvRealName));
    }

    @Test
    public void emptyOrNotLettersNameIsRefused() {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        // These extras select real-name mode with an empty starting value, as the profile screen's
        // own intent would.
        Intent intent = new Intent().putExtra(EditNickNameActivity.ARG_EDIT_NAME, EditNickNameActivity.ARG_EDIT_REAL_NAME)
                .putExtra(EditNickNameActivity.ARG_NICK_NAME, "");
        EditNickNameActivity edit = open(EditNickNameActivity.class, intent);
        EditText et = edit.findViewById(R.id.etNickName);

        et.setText("  ");
        edit.findViewById(R.id.tvRightBtn).performClick();
        // A blank name is refused at once, with no idling, so this check runs before any request.
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());

        et.setText("张三3");
        edit.findViewById(R.id.tvRightBtn).performClick();
        // A name with a digit is refused only after idling, so this refusal arrives later than the
        // blank-name one.
        idleUntil(() -> "真实姓名只能包含中文或字母".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(edit.isFinishing());
        // The record still holds the server's empty default, not null, so nothing was saved.
        assertEquals("", u.real_name);
        assertEquals("", me().getReal_name());
    }
}
