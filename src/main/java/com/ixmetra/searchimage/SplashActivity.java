/*
 * Shows a splash screen with a loading indicator for three seconds while an interstitial ad starts
 * loading, then opens MainActivity with an isaddshow extra and finishes. The ad object sits in a
 * public static field, and its listener loads a new ad each time one is dismissed.
 */
package com.ixmetra.searchimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import unnamed.BaseActivity;

public class SplashActivity extends BaseActivity  {

    /**
     * Static, so the same ad object outlives this activity after finish() and can be reached from
     * other classes.
     */
    public static InterstitialAd interstitialAd;
    private AVLoadingIndicatorView loadingIndicator;


    private void loadInterstitialAd() {

            interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));

            //Creative a instance of the AdListener Interface for the listening of Ad load successfully and error message while load it
            InterstitialAdListener adListener = new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Log.d("MyLog","onError: "+error.getErrorMessage());
                    Log.e("errror", ":" + error.getErrorMessage());
               }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Starts loading the next ad after each dismissal.
                    interstitialAd.loadAd();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            interstitialAd.loadAd();
            interstitialAd.setAdListener(adListener);

    }




    void startLoadingIndicator() {
        loadingIndicator.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadInterstitialAd();

        // The indicator name comes from the launching intent's indicator extra and is passed to
        // setIndicator as it is.
        String indicator = getIntent().getStringExtra("indicator");
        loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.setIndicator(indicator);
        startLoadingIndicator();

        // After 3000 ms this opens MainActivity and finishes, so the back key does not return to
        // the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash left with the back key during the wait opens nothing.
                if (isFinishing()) {
                    return;
                }
                // The isaddshow extra is set on every launch from here.
                Intent launchIntent = new Intent(SplashActivity.this, MainActivity.class);
                launchIntent.putExtra("isaddshow", "isaddshow");
                startActivity(launchIntent);
                finish();
            }
        }, 3000);
    }
}
