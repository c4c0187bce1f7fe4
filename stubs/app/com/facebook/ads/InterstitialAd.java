/*
 * Stand-in for the ad SDK (com.facebook.ads), which these machines cannot reach: no ad is fetched
 * or shown. See README.md.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {

    /**
     * Context and placement ID are ignored, so no ad is requested.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Shows nothing: there is no ad to show. */
    public void show() {
    }
}
