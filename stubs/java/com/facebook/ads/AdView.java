// Stand-in for the Audience Network SDK's banner AdView (the ad SDK can't be had here): a plain
// empty view; no ad ever fills, so loading shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
