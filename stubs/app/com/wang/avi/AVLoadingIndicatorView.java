/*
 * Stand-in for the loading indicator widget (com.wang.avi), which is not served: an indeterminate
 * progress spinner that keeps the name of the indicator it was asked for. See README.md.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    private String indicatorName = "BallPulseIndicator";

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setVisibility(INVISIBLE);
    }

    /** Picks the indicator by name; a missing or empty name keeps the current one. */
    public void setIndicator(String indicatorName) {
        if (indicatorName != null && !indicatorName.isEmpty()) {
            // Only stores the name; the spinner looks the same for every indicator, unlike the
            // library, which draws the named one.
            this.indicatorName = indicatorName;
        }
    }

    /** Shows the indicator; a visible indeterminate ProgressBar animates. */
    public void show() {
        setVisibility(VISIBLE);
    }
}
