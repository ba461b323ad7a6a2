/*
 * Sends debug and info messages to the Android log under one fixed tag, so callers pass only the
 * text.
 */
package com.caltenia.fun.util;

import android.util.Log;

/**
 * 不带 tag 的日志，统一用 TAG 输出
 */
public class LogUtil {

    private static final String TAG = "tiqu";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
