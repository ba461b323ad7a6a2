/*
 * Reports whether the user allows this app's notifications, going through
 * NotificationManagerCompat so the same call works across API levels.
 */
package com.caltenia.fun.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    /**
     * 系统设置里是否允许本应用的通知
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
