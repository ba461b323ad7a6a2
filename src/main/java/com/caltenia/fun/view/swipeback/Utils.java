/*
 * Makes an opaque activity window translucent so the activity underneath shows during a
 * swipe-back. On API 30 and later it calls the public setTranslucent. On older releases it finds
 * the listener type among Activity's nested classes and invokes convertToTranslucent by
 * reflection.
 */
package com.caltenia.fun.view.swipeback;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

public class Utils {

    /**
     * 把不透明的 Activity 窗口转为半透明，滑动返回时能看到下面的 Activity
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.setTranslucent(true);
                return;
            }
            Class<?> listenerClass = null;
            for (Class<?> clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = clazz;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
            method.setAccessible(true);
            // Both arguments are null, so no conversion callback and no options are passed.
            method.invoke(activity, null, null);
        } catch (Throwable t) {
            // 转换失败时滑动中看不到下面的 Activity，不影响关闭
        }
    }
}
