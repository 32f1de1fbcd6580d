// Stand-in for the Audience Network SDK's NativeAdView template (the ad SDK can't be had here):
// no native ad ever loads, so render only ever gives a plain empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
