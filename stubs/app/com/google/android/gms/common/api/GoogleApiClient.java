/*
 * Stand-in for Google Play services' app indexing and API client, which are not served and whose
 * app is not on these machines: it keeps the connected state and logs what would be indexed.
 * See README.md.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        // Connected at once; the real client connects asynchronously and reports it through
        // callbacks.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
