// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.*): registering gives a random registration id, kept until
// unregisterPush; no message is ever pushed.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        // Set at once, whereas the SDK gets the id asynchronously from its servers.
        if (sRegId == null) sRegId = UUID.randomUUID().toString().replace("-", "");
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }

    public static String getRegId(Context context) {
        return sRegId;
    }
}
