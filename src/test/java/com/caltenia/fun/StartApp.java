/*
 * Optionally logs in a fresh number, then launch walks from the launcher activity through each
 * activity the previous screen starts, giving each 1.5 s of looper time for its network replies.
 * The last activity's visible texts are printed depth-first, and its decor view is drawn into a
 * PNG. launch and idleFor are static so StartTest can reuse them.
 */
package com.caltenia.fun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -q test -Pstart, -Dstart.login=true for a signed-in user): runs the app under
 * Robolectric as Android does (MyApplication, then the manifest's launcher activity) with the API
 * stand-in, follows the activities it starts, prints the texts of the screen it reaches and writes
 * target/start.png. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ApiTestSupport {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.login")) {
            login(newMobile());
        }
        Activity screen = launch();
        System.out.println("[start] reached " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // Sized to the decor view as laid out by setup. The target directory must already exist
        // for the file write to succeed.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot target/start.png");
    }

    /** starts the launcher activity and each activity it starts in turn; returns the last one */
    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves this package's own launcher entry from the manifest.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = null;
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the screen's startup
            // code runs as it would on a device.
            activity = Robolectric.buildActivity(type, next).setup().get();
            idleFor(1500); // let the screen's first requests reach the stand-in and come back
            // Takes the next intent the newly built activity started. Null ends the walk;
            // otherwise that activity is built next.
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    static void idleFor(long millis) {
        // Waits by wall clock. The timeout is set 100 ms past the wait so idleUntil does not fail
        // first, as long as the wait stays under 10 s.
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end, millis + 100);
    }

    private static void printTexts(View view) {
        // Hidden or gone subtrees are skipped entirely. Children are visited in child order, so a
        // parent's text prints before its children's.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start]   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
