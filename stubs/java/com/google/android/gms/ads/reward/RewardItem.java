// Stand-in for the AdMob SDK's RewardItem (the ad SDK can't be had here); no ad fills, so none is
// ever granted.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
