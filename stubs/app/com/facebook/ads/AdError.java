/*
 * Stand-in for the ad SDK (com.facebook.ads), which these machines cannot reach: no ad is fetched
 * or shown. See README.md.
 */
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
