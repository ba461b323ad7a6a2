/*
 * Drives the settings screen and the main screen under Robolectric after a login, checking the
 * cache size shown before and after clearing, and when the notification prompt appears. The
 * prompts() helper is shared by both halves of the second test: it drains the main looper, then
 * picks, out of every dialog shown so far, the SelectDialogs carrying the notification-permission
 * text. The counts it returns therefore grow over the whole test and never drop when a prompt is
 * dismissed.
 */
package com.caltenia.fun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.activity.myfragment.SettingActivity;
import com.caltenia.fun.dialog.SelectDialog;
import com.caltenia.fun.util.SharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clearing the cache from the settings, and the main screen's weekly prompt to turn notifications on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ApiTestSupport {

    @Test
    public void clearCacheShowsTheSizeBeforeAndAfter() throws Exception {
        login(newMobile());
        // The file sits in a subfolder of the app's cache directory, so the size shown must
        // include nested files.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // That is 3000 zero bytes, and 3000 / 1024 = 2.9297, which the screen must show as
            // 2.93KB.
            out.write(new byte[3000]);
        }
        // setup() runs create, start and resume, so the size is read only after the file exists.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = setting.findViewById(R.id.tvCacheNum);
        assertEquals("2.93KB", size.getText().toString());

        // The click must update the same TextView in place, delete the file itself and toast the
        // success string.
        setting.findViewById(R.id.llClearCache).performClick();
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());
        assertEquals(setting.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationPromptAtMostOnceAWeek() {
        login(newMobile());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric reports notifications as enabled by default, so the first MainActivity shows
        // no prompt.
        assertEquals(0, prompts().size()); // notifications are on

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are switched off through the shadow, so the next MainActivity built sees
        // them disabled.
        shadowOf(nm).setNotificationsEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, prompts().size());
        Dialog prompt = prompts().get(0);
        // Confirm must close the dialog and open this app's own details page in the system
        // settings.
        prompt.findViewById(R.id.tvConfirm).performClick();
        assertFalse(prompt.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // Because prompts() counts every prompt ever shown, a count still at 1 means this new
        // MainActivity showed none.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, prompts().size()); // not again within the week

        // Eight days in milliseconds is 8 * 24 * 3600 * 1000 = 691,200,000. Storing that old time
        // as the last prompt time makes the next MainActivity prompt again, so the total reaches
        // 2.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        SharedPreferenceUtil.writeConfig(main, MainActivity.ARG_NOTICE_UPDATE_TIME, String.valueOf(eightDaysAgo));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, prompts().size());
    }

    /** the notification prompts shown so far */
    private static List<Dialog> prompts() {
        // Idling first lets dialogs posted during setup be shown before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> found = new ArrayList<>();
        // getShownDialogs keeps dismissed dialogs as well, which is why callers compare running
        // totals.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only SelectDialogs with this description are counted, so other dialogs on the main
            // screen leave the numbers alone.
            if (d instanceof SelectDialog && d.getContext().getString(R.string.open_notice_permissions)
                    .equals(((TextView) d.findViewById(R.id.tvDescription)).getText().toString())) {
                found.add(d);
            }
        }
        return found;
    }
}
