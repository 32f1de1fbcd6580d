// Stand-in for the Audience Network SDK's AdError (the ad SDK can't be had here).
package com.facebook.ads;

public class AdError {
    /** The error the stand-in reports for every load: no ad to show. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "AdError " + errorCode + ": " + errorMessage;
    }
}
