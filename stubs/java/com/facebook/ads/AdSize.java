// Stand-in for the Audience Network SDK's AdSize (the ad SDK can't be had here).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}
