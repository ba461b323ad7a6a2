// Stand-in for Huawei HMS (com.huawei.hms): the HMS client. There is no HMS service here: connect() does nothing and
// the client never connects (the app only uses it from private code that nothing runs).
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiClient {
    private HuaweiApiClient() {
    }

    public void connect() {
    }

    public boolean isConnected() {
        return false;
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Ignores the api, like the two methods below ignore theirs; the real Builder registers
         * them with the client.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient();
        }
    }
}
