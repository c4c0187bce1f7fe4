/*
 * Stand-in for the ad SDK (com.facebook.ads), which these machines cannot reach: no ad is fetched
 * or shown. See README.md.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
