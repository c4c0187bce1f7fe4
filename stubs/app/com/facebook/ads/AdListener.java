/*
 * Stand-in for the ad SDK (com.facebook.ads), which these machines cannot reach: no ad is fetched
 * or shown. See README.md.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
