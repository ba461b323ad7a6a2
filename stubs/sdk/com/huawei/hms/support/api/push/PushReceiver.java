// Stand-in for Huawei HMS push (com.huawei.hms): the push receiver base. onReceive hands a broadcast to the callback
// it is meant for: REGISTRATION ("device_token" bytes) -> onToken, RECEIVE ("msg_data" bytes) -> onPushMsg,
// CLICK -> onEvent(NOTIFICATION_OPENED), PUSH_STATE ("push_state") -> onPushState. Nothing arrives by itself.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = String.valueOf(intent.getAction());
        if (action.equals("com.huawei.android.push.intent.REGISTRATION")) {
            byte[] token = intent.getByteArrayExtra("device_token");
            onToken(context, token == null ? null : new String(token, Charset.forName("UTF-8")), extras);
        } else if (action.equals("com.huawei.android.push.intent.RECEIVE")) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
        } else if (action.equals("com.huawei.android.push.intent.CLICK")) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        } else if (action.equals("com.huawei.intent.action.PUSH_STATE")) {
            onPushState(context, intent.getBooleanExtra("push_state", false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
