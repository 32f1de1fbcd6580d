// Stand-in for the AdMob SDK's AdRequest (the ad SDK can't be had here): an empty request.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code the stand-in reports for every load: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
