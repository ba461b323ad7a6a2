// Stand-in for Huawei HMS push (com.huawei.hms): token calls. Without HMS no token comes: getToken's result never
// calls back and deleteToken does nothing (the app only calls them from private code that nothing runs).
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(ResultCallback<TokenResult> callback) {
                }
            };
        }

        public static void deleteToken(HuaweiApiClient client, String token) {
        }
    }
}
