/*
 * Returns a per-installation id. The first call generates a random UUID string and commits it
 * under device_id, and every later call returns the stored string.
 */
package com.caltenia.fun.bean.device;

import android.content.Context;

import java.util.UUID;

/**
 * Stable device id: a random UUID made on the first call and kept in the obscured "device"
 * preferences, so it stays the same until the app data is cleared.
 */
public class DeviceId {

    private static final String PREF_NAME = "device";
    private static final String KEY_DEVICE_ID = "device_id";

    public static String id(Context context) {
        ObscuredSharedPreferences preferences = ObscuredSharedPreferences.getPrefs(context, PREF_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes before returning, so the next call reads back this same id.
            preferences.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
