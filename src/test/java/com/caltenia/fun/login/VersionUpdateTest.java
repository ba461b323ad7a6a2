/*
 * Drives the version-update prompt that MainActivity shows after login, with the dialog text taken
 * from the server seed's version object. One test follows the confirm button into
 * VersionManageActivity and checks the install intent and the downloaded package file. The others
 * toggle force_update and the saved VERSION_UPDATE_TIME to check when the prompt can be cancelled
 * and when it comes back. The version object is shared server state, so edits to it are made under
 * the state's monitor and undone in a finally block.
 */
package com.caltenia.fun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltenia.fun.ApiTestSupport;
import com.caltenia.fun.MainActivity;
import com.caltenia.fun.R;
import com.caltenia.fun.dialog.VersionUpdateDialog;
import com.caltenia.fun.util.SharedPreferenceUtil;
import com.caltenia.fun.version_manage.VersionManageActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen offers the seed's newer version; VersionManageActivity downloads it from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest extends ApiTestSupport {

    /**
     * Looked up again on every call, so the tests' edits to force_update and their reads of
     * prompt_period_seconds always see the current seed.
     */
    private static JsonObject version() {
        return server().state().seed.getAsJsonObject("version");
    }

    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        login(newMobile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Passing null means any showing update dialog counts, since none was shown earlier in
        // this test.
        VersionUpdateDialog dialog = awaitDialog(null);
        // The prompt text must equal the seed's v_content exactly, and a non-forced update leaves
        // the cancel button visible.
        assertEquals(version().get("v_content").getAsString(), ((TextView) dialog.findViewById(R.id.tvTipInfo)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvCancel).getVisibility());

        dialog.findViewById(R.id.tvConfirm).performClick();
        // Confirm only starts VersionManageActivity, so that screen is built by hand from the
        // captured intent to run the download.
        Intent manage = shadowOf(main).getNextStartedActivity();
        assertEquals(VersionManageActivity.class.getName(), manage.getComponent().getClassName());
        VersionManageActivity download = Robolectric.buildActivity(VersionManageActivity.class, manage).setup().get();
        // The download finishes asynchronously, and the install intent is the sign that it is
        // done, with up to 10 s to wait.
        idleUntil(() -> shadowOf(download).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The served file is exactly 64 * 1024 = 65536 bytes and must begin with "package " plus
        // the seed's app_version, which ties it to the offered version.
        assertEquals(64 * 1024, apk.length());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8)
                .startsWith("package " + version().get("app_version").getAsString()));
        // After completion the progress label reads 100% and the download screen finishes itself.
        assertEquals("100%", ((TextView) download.findViewById(R.id.tvProgress)).getText().toString());
        assertTrue(download.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndAPostponedOneWaits() {
        login(newMobile());
        VersionUpdateDialog forced;
        // The seed object is shared with the server's threads, so edits to it happen under the
        // state's monitor.
        synchronized (server().state()) {
            version().addProperty("force_update", true);
        }
        // The finally block resets force_update even if no dialog appears, so later tests see a
        // non-forced update.
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            forced = awaitDialog(null);
        } finally {
            synchronized (server().state()) {
                version().addProperty("force_update", false);
            }
        }
        // A forced prompt hides cancel and is not cancelable, so the back key cannot dismiss it.
        assertEquals(View.GONE, forced.findViewById(R.id.tvCancel).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        // A second MainActivity gets the non-forced prompt, and passing forced skips the first
        // dialog, which may still be in the shown list.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        VersionUpdateDialog dialog = awaitDialog(forced);
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling saved a postponement time, so the repeated check finds the period still
        // running and shows nothing during about 1.5 s of wall time.
        main.pause().resume(); // checks again: postponed
        // The condition waits out 1500 ms of real time while the looper idles, and the 2000 ms
        // limit leaves room for it.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end, 2000);
        assertFalse(dialog.isShowing());

        // prompt_period_seconds later
        long postponedAt = System.currentTimeMillis() - (version().get("prompt_period_seconds").getAsLong() + 1) * 1000;
        // Backdates the postponement by prompt_period_seconds + 1 seconds. For example, a 3600 s
        // period puts it 3601000 ms back, so the next resume finds the period over and shows the
        // same dialog again.
        SharedPreferenceUtil.writeConfig(main.get(), MainActivity.VERSION_UPDATE_TIME, String.valueOf(postponedAt));
        main.pause().resume();
        idleUntil(dialog::isShowing, 10000);
    }

    @Test
    public void aPromptCancelledAfterThePeriodWaitsAgain() {
        login(newMobile());
        // The postponement is already older than the period before MainActivity starts, so the
        // first check prompts.
        long postponedAt = System.currentTimeMillis() - (version().get("prompt_period_seconds").getAsLong() + 1) * 1000;
        SharedPreferenceUtil.writeConfig(RuntimeEnvironment.getApplication(), MainActivity.VERSION_UPDATE_TIME, String.valueOf(postponedAt));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        VersionUpdateDialog dialog = awaitDialog(null); // the period has passed
        // Cancelling records a new postponement time over the old one, so the resume below stays
        // silent.
        dialog.findViewById(R.id.tvCancel).performClick();
        main.pause().resume(); // cancelled just now: no prompt
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end, 2000);
        assertFalse(dialog.isShowing());
    }

    /** waits for the latest shown VersionUpdateDialog other than except */
    private static VersionUpdateDialog awaitDialog(Dialog except) {
        // A one-element array lets the lambda hand back its result. The loop keeps the last
        // matching entry of the shown list, and skips except and any dialog no longer showing.
        VersionUpdateDialog[] found = new VersionUpdateDialog[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof VersionUpdateDialog && d != except && d.isShowing()) found[0] = (VersionUpdateDialog) d;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }
}
