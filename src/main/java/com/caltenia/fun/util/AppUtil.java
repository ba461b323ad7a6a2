/*
 * Groups helpers for reading manifest meta-data and activity labels, persisting flags and per-user
 * long values, and reporting free system memory. Every preference helper opens the same
 * ObscuredSharedPreferences store, named by APP_NAME in private mode, so a value written by one
 * setter is what the matching getter reads back. Writes go through the store's editor and end with
 * commit. Context comes from MyApplication.getInstance(), so the application object must exist
 * before any of these are called.
 */
package com.caltenia.fun.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.caltenia.fun.MyApplication;
import com.caltenia.fun.bean.device.ObscuredSharedPreferences;

public class AppUtil {

    /**
     * Also the name of the preference store that every helper here opens.
     */
    public static final String APP_NAME = "tiqu";

    private static final String IS_FIRST_LOGIN = "is_first_login";

    public static final String IS_SHOWED_TIP = "is_show_tip";

    private static final String WHO_GLANCE_ME_MAX_LAST_TIME =
        "who_glance_me_max_last_time";

    public static final int OPER_TYPE_SYNC_CONTACTS = 8;

    public static final int OPER_TYPE_FIRST_LOGIN_SAME_DAY = 14;

    public static final int OPER_TYPE_FIRST_SHARE_SAME_DAY = 15;

    /**
     * Reads through the application context; an absent key yields null, and a failed package
     * lookup is logged and also yields null.
     */
    public static String getMetaDataValue(String dataName) {
        String value = null;
        Context context = MyApplication.getInstance();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(dataName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Activity 使用此方法,必须保证AndroidMainifest.xml里面activity能力label属性;
     *
     * @param activity
     */
    public static String getActivityLabel(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String label = null;
        try {
            // Flag 0 asks for no extra component data; only labelRes is needed, and it is then
            // resolved against the activity's own resources.
            ActivityInfo activityInfo = pm.getActivityInfo(activity.getComponentName(), 0);
            int labelRes = activityInfo.labelRes;
            label =  activity.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    public static boolean isShowedTip() {
        ObscuredSharedPreferences sharedPreferences = ObscuredSharedPreferences.getPrefs(MyApplication.getInstance(),
                AppUtil.APP_NAME, Context.MODE_PRIVATE);
        // Defaults to true when nothing has been stored yet, so the tip counts as shown until
        // setIsShowedTip writes a value.
        return sharedPreferences.getBoolean(IS_SHOWED_TIP, true);
    }

    public static void setIsShowedTip(boolean isShowedTip) {
        ObscuredSharedPreferences sharedPreferences = ObscuredSharedPreferences.getPrefs(MyApplication.getInstance(),
                AppUtil.APP_NAME, Context.MODE_PRIVATE);
        ObscuredSharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(IS_SHOWED_TIP, isShowedTip);
        edit.commit();
    }


    /**
     * 获取否是系统第一次登陆
     */
    public static boolean isFirstLogin() {
        ObscuredSharedPreferences sharedPreferences =
                ObscuredSharedPreferences.getPrefs(MyApplication.getInstance(), AppUtil.APP_NAME, Context.MODE_PRIVATE);
        // A fresh install reports true until setIsFirstLogin(false) is committed.
        return sharedPreferences.getBoolean(AppUtil.IS_FIRST_LOGIN, true);
    }

    /**
     * 设置第一次登陆标示
     */
    public static void setIsFirstLogin(boolean isFirstLogin) {
        ObscuredSharedPreferences sharedPreferences =
            ObscuredSharedPreferences.getPrefs(MyApplication.getInstance(), AppUtil.APP_NAME, Context.MODE_PRIVATE);
        ObscuredSharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(AppUtil.IS_FIRST_LOGIN, isFirstLogin);
        edit.commit();
    }

    /**
     * 存储值通过uid和类型
     */
    public static void saveValueByUIdAndType(int uid, int type, long value) {
        ObscuredSharedPreferences sharedPreferences =
            ObscuredSharedPreferences.getPrefs(MyApplication.getInstance(), AppUtil.APP_NAME, Context.MODE_PRIVATE);
        ObscuredSharedPreferences.Editor edit = sharedPreferences.edit();
        // The key combines both ids, e.g. uid 1001 and type 14 give "1001type_14", so each user
        // keeps a separate value per type.
        String key = generateKey(uid, type);
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * The literal "type_" separates the two numbers so that different pairs give different keys,
     * e.g. (12, 3) gives "12type_3" and (1, 23) gives "1type_23".
     */
    private static String generateKey(int uid, int type) {
        return uid + "type_" + type;
    }

    /**
     * 通过Uid和操作类型获取存储值
     */
    public static long getValueByUIdAndType(int uid, int type) {
        ObscuredSharedPreferences sharedPreferences =
            ObscuredSharedPreferences.getPrefs(MyApplication.getInstance(), AppUtil.APP_NAME, Context.MODE_PRIVATE);
        String key = generateKey(uid, type);
        // Returns 0 when no value has been saved for this pair.
        return sharedPreferences.getLong(key, 0L);
    }

    /**
     * 获取剩余内存,单位为M
     */
    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager) MyApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, and the integer division floors to whole megabytes, e.g.
        // 1,610,612,736 bytes gives 1536.
        return mi.availMem / (1024 * 1024);
    }
}
