/*
 * Collects one-shot device and runtime queries from Android system services: screen geometry,
 * telephony and Wi-Fi identifiers, external storage state and free space, process and task state,
 * network type and a formatted clock string. Each method fetches its service from the given
 * Context on every call and keeps no state between calls. The Wi-Fi address lookup is the one path
 * with side effects, because it may switch Wi-Fi on, poll, and switch it off again.
 */
package com.caltenia.fun.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class DeviceUtil {

    /**
     * 获取屏幕尺寸 {短边, 长边}
     */
    public static Integer[] getScreenSize(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // 判断横竖屏的类型
        final boolean isPortrait = display.getWidth() < display.getHeight();
        final int width = isPortrait ? display.getWidth() : display
                .getHeight();// 竖
        final int height = isPortrait ? display.getHeight() : display
                .getWidth();// 竖
        return new Integer[]{width, height};
    }

    /**
     * 获取本机IMEI
     * @param context
     */
    public static String getIMEI(Context context) {
        TelephonyManager manager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            String deviceId;
            try {
                // getDeviceId can throw, for example a SecurityException without phone-state
                // permission; the catch logs it and falls through to the fixed value.
                deviceId = manager.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId.toLowerCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returned whenever there is no service, the id is empty or an exception occurred, so
        // callers never receive null.
        return "123456789012345";
    }

    public static final Display getScreenDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    private static String getMacAddress(Context context) {
        WifiManager localWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = localWifiManager.getConnectionInfo();
        String macAddress = wifiinfo.getMacAddress();

        // A null or empty address becomes ""; otherwise every colon is stripped, leaving the hex
        // digits as one unbroken string.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "";
        } else {
            macAddress = macAddress.replaceAll(":", "");
        }
        return macAddress;
    }

    public static String getLocalMacAddress(Context context) {
        String macAddress = getMacAddress(context);
        // Retries only when Wi-Fi was off; if Wi-Fi is already on and still gives no address, the
        // empty string is returned at once.
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (!wifi.isWifiEnabled()) {
                // 临时打开wifi以读取mac地址,最多等待5秒
                wifi.setWifiEnabled(true);
                // Blocks the calling thread for up to five seconds (five polls one second apart),
                // so keep it off the main thread. Wifi is switched back off after the polls, whether
                // or not an address was read.
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    macAddress = getMacAddress(context);
                    if (!TextUtils.isEmpty(macAddress)) {
                        break;
                    }
                }
                wifi.setWifiEnabled(false);
            }
        }
        return macAddress;
    }

    /**
     * 判断sd卡是否可用
     */
    public static boolean SDEnable() {
        String status = Environment.getExternalStorageState();
        // 判断是否存在SD卡
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * @return 可用内存的大小 b
     */
    public static long getSDCardAvailableMemory() {
        long BlockSize = 0;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Free bytes are block size times available blocks, e.g. 4096 × 1,000,000 =
            // 4,096,000,000; the result stays 0 when storage is not mounted.
            BlockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            BlockSize = BlockSize * availCount;
        }


        return BlockSize;
    }

    /**
     * @param context
     * @return true 正在后台运行
     * false 正在前台运行或未找到进程
     */
    public static boolean isBackgroundRunning(Context context) {
        // The process is matched by this fixed name prefix, not by context.getPackageName().
        String processName = "com.bodong.dianjinbibei";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApplist = am.getRunningAppProcesses();
            // Only the first process whose name starts with the prefix decides the answer; any
            // importance other than foreground or visible counts as background.
            for (ActivityManager.RunningAppProcessInfo runningApp : runningApplist) {
                if (runningApp.processName.startsWith(processName)) {
                    if (runningApp.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && runningApp.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }
        }
        return false;
    }

    /**
     * 返回当前时间和日期
     */
    public static String getCurrentTime() {
        // A new formatter is built on each call; it uses the default locale and time zone, and the
        // pattern has no year.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "MM月dd日   HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }


    /**
     * 判断当前可用网络是否为wifi
     *
     * @return boolean
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();

        // No active network, or one that is not available, returns false before the type is
        // checked.
        if (netWorkInfo != null && netWorkInfo.isAvailable()) {
            if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAction(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for only the most recent task; the result is true when its top activity belongs to
        // this app's package.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager
                .getRunningTasks(1);

        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(

                    context.getPackageName()))
                return true;
        }
        return false;
    }

    public static ActivityManager.RunningTaskInfo getMainGroupActivityRunningInfo(Context pContext) {
        ActivityManager manager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 recent tasks in the order returned and takes the first whose base
        // activity is in this app's package and holds at least one activity; null when none match.
        List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(100);
        String mainGroupPackageName = pContext.getPackageName();
        ActivityManager.RunningTaskInfo resultInfo = null;
        if (taskInfos.isEmpty()) {
            return resultInfo;
        }

        for (ActivityManager.RunningTaskInfo info : taskInfos) {
            String basePackageName = info.baseActivity.getPackageName();
            if (basePackageName.equals(mainGroupPackageName)) {
                int number = info.numActivities;
                if (number > 0) {
                    //这个info就是当前正在运行的activity栈信息
                    resultInfo = info;
                    break;
                }
            }
        }
        return resultInfo;
    }

}
