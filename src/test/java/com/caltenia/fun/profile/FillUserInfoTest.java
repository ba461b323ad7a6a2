/*
 * Completes the profile on FillUserInfoActivity: submitting with no name is refused and the screen
 * stays open. A name, the woman button and a picked birthday then finish the screen with
 * RESULT_OK, save sex 2 and the date on the server, and mark the profile complete both there and
 * in the local account.
 */
package com.caltenia.fun.profile;

import static com.caltenia.fun.profile.EditProfileTest.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.caltenia.fun.R;
import com.caltenia.fun.activity.FillUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.State;

/** Complete my profile on FillUserInfoActivity (nothing in the app opens it; it is opened as it stands). */
@RunWith(RobolectricTestRunner.class)
public class FillUserInfoTest extends ScreenTestSupport {

    @Test
    public void nameSexAndBirthdayCompleteTheProfile() {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        FillUserInfoActivity fill = open(FillUserInfoActivity.class, null);
        EditText name = fill.findViewById(R.id.etUserName);

        // With no name, submitting only shows 请填写昵称 and the screen stays open.
        fill.findViewById(R.id.tvRightBtn).performClick();
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(fill.isFinishing());

        name.setText("小红");
        fill.findViewById(R.id.btn_woman).performClick();
        fill.findViewById(R.id.llEditUserBirthday).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 10000);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the date shows as "2001-01-31".
        picker.updateDate(2001, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "2001-01-31".equals(EditProfileTest.text(fill, R.id.tvUserBirthday)), 10000);
        fill.findViewById(R.id.tvRightBtn).performClick();
        idleUntil(fill::isFinishing, 10000);

        // The screen finishes with RESULT_OK once the server has saved all three fields.
        assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
        assertTrue(me().is_info_complete());
        assertEquals("小红", u.name);
        assertEquals(2, u.sex);
        assertEquals("2001-01-31", u.birth);
        assertTrue(u.is_info_complete);
    }
}
