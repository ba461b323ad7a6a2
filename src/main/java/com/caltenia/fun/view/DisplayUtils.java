/*
 * Returns the screen width in pixels, read from the default display of the given activity's window
 * manager.
 */
package com.caltenia.fun.view;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidthPixels(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
