// Stand-in for the Audience Network SDK's NativeAdListener (the ad SDK can't be had here).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
