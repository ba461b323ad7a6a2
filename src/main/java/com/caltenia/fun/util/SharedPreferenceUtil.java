/*
 * Reads and writes string values in one private SharedPreferences file, opening the file by name
 * on every call.
 */
package com.caltenia.fun.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 普通（不加密）的字符串配置，存在 "config" 文件里
 */
public class SharedPreferenceUtil {

    private static final String CONFIG_NAME = "config";

    public static String readConfig(Context context, String key, String defValue) {
        return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void writeConfig(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the file is written to disk.
        editor.commit();
    }
}
