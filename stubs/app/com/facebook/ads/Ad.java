/*
 * Stand-in for the ad SDK (com.facebook.ads), which these machines cannot reach: no ad is fetched
 * or shown. See README.md.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * An ad. loadAd() marks it loaded and reports onAdLoaded later on the main
 * thread, so a listener set right after loadAd() still hears of it.
 */
public abstract class Ad {

    private boolean loaded;
    AdListener listener;

    public void loadAd() {
        // Always loads at once; the SDK fetches an ad over the network and may call onError
        // instead.
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(Ad.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }
}
