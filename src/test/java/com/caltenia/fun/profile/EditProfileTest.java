/*
 * Edits the profile from UserProfileActivity and checks that each saved field reaches the server's
 * user record and the local account without disturbing the others. The nickname is refused when
 * blank and trimmed before it is saved. The sex dialog and the date picker each save one field. A
 * picked image file is uploaded and stored as the avatar. me and text are also used by the other
 * profile tests.
 */
package com.caltenia.fun.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.R;
import com.caltenia.fun.account.User;
import com.caltenia.fun.activity.myfragment.EditNickNameActivity;
import com.caltenia.fun.activity.myfragment.UserProfileActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.State;
import apistub.UploadApi;

/** Edit my profile - nickname, sex, birthday, avatar - on UserProfileActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends ScreenTestSupport {

    /**
     * The current user of the app's account, as the client last stored it.
     */
    static User me() {
        return MyApplication.getInstance().getAccount().getCurrentUser();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameSexAndBirthdayEachLeaveTheOtherFields() throws Exception {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        UserProfileActivity profile = open(UserProfileActivity.class, null);

        profile.findViewById(R.id.llEditUserName).performClick();
        Intent toEdit = shadowOf(profile).getNextStartedActivity();
        EditNickNameActivity edit = open(EditNickNameActivity.class, toEdit);
        EditText et = edit.findViewById(R.id.etNickName);
        // Spaces alone count as an empty name.
        et.setText("   ");
        edit.findViewById(R.id.tvRightBtn).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed, so the server gets "小明".
        et.setText(" 小明 ");
        edit.findViewById(R.id.tvRightBtn).performClick();
        idleUntil(edit::isFinishing, 10000);
        assertEquals("小明", u.name);
        assertTrue(u.is_info_complete);
        // The edit screen's result is handed to the profile by hand, which then shows the name.
        shadowOf(profile).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小明", text(profile, R.id.tvUserName));

        profile.findViewById(R.id.llEditUserSex).performClick();
        // tvCenter saves sex 2, which is checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCenter).performClick(); // woman
        idleUntil(() -> me().getSex() == 2, 10000);
        assertEquals(2, u.sex);
        assertEquals("小明", u.name);

        // the birthday, on the screen opened again: the sex the user has stays as it is
        UserProfileActivity again = open(UserProfileActivity.class, null);
        again.findViewById(R.id.llEditUserBirthday).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 10000);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May and the saved date is "1990-05-06".
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "1990-05-06".equals(me().getBirth()), 10000);
        assertEquals("1990-05-06", text(again, R.id.tvUserBirthday));
        assertEquals("1990-05-06", u.birth);
        assertEquals(2, u.sex);
        assertEquals("小明", u.name);
        assertEquals(mobile, u.mobile);
    }

    @Test
    public void pickedAvatarIsUploadedAndSaved() throws Exception {
        String mobile = newMobile();
        login(mobile);
        State.User u = server().state().userByMobile(mobile);
        UserProfileActivity profile = open(UserProfileActivity.class, null);

        profile.findViewById(R.id.llEditHeadImage).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 80×60 PNG in the cache directory gives the app an image to read and upload.
        File png = new File(profile.getCacheDir(), "me.png");
        Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        idleUntil(() -> !me().getAvatar().isEmpty(), 10000);
        assertEquals(u.avatar, me().getAvatar());
        assertTrue(u.avatar, u.avatar.contains("/avatar/"));
        assertNotNull(UploadApi.stored(u.avatar));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The avatar alone changes no other field and does not mark the profile complete.
        assertEquals("", u.name);
        assertEquals(0, u.sex);
        assertFalse(u.is_info_complete);
    }
}
