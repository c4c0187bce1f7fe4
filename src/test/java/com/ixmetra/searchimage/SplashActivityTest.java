/*
 * Launches the splash screen with a launcher intent and checks its loading indicator, its
 * interstitial ad load and its timed hand-off to the main screen. The indicator class comes from
 * the intent's indicator extra and is read back from the view's field by reflection.
 */
package com.ixmetra.searchimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchShowsIndicatorThenOpensMainScreenAfterThreeSeconds() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ixmetra.searchimage", SplashActivity.class.getName())
                .putExtra("indicator", "BallSpinFadeLoaderIndicator");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        AVLoadingIndicatorView indicator = splash.findViewById(R.id.avi);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals("BallSpinFadeLoaderIndicator", ReflectionHelpers.getField(indicator, "indicatorName"));
        // Draining the looper lets the ad load started at launch complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SplashActivity.interstitialAd.isAdLoaded());

        // The hand-off time is bracketed: at 2900 ms the screen is still open, and 100 ms more,
        // 3000 ms in total, starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen receives the isaddshow extra with its own name as the value.
        assertEquals("isaddshow", next.getStringExtra("isaddshow"));
        assertTrue(splash.isFinishing());
    }
}
