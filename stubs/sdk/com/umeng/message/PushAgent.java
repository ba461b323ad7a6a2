// Stand-in for the Umeng push SDK (com.umeng.message): the push agent; every call is a no-op (the app only calls it
// from private code that nothing runs).
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent sInstance = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setMuteDurationSeconds(int seconds) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationPlayLights(int mode) {
    }

    public void setNotificationPlayVibrate(int mode) {
    }
}
