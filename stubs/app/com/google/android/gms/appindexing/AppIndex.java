/*
 * Stand-in for Google Play services' app indexing and API client, which are not served and whose
 * app is not on these machines: it keeps the connected state and logs what would be indexed.
 * See README.md.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {

        /**
         * Only logs, while Play services' start returns a PendingResult and records the action.
         */
        public void start(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "start " + action + (client.isConnected() ? "" : " (not connected)"));
        }

        public void end(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "end " + action + (client.isConnected() ? "" : " (not connected)"));
        }
    }
}
