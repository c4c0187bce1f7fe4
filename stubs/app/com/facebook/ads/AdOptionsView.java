/*
 * Stand-in for the ad SDK (com.facebook.ads), which these machines cannot reach: no ad is fetched
 * or shown. See README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAd ad, NativeAdLayout layout) {
        super(context);
        // Zero-sized and draws nothing, where the SDK's view shows the AdChoices icon.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }
}
