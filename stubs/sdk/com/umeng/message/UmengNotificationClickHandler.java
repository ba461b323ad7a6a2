// Stand-in for the Umeng push SDK (com.umeng.message): notification click handler; nothing is ever delivered.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
