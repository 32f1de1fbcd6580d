/*
 * Finds the ad container view of a CreationAdapter.AdsHolder by ID and stores it in the holder,
 * throwing if the layout lacks it. unbind clears the field and may be called only once.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;

public class CreationAdapter$AdsHolder_ViewBinding implements Unbinder {
  private CreationAdapter.AdsHolder target;

  public CreationAdapter$AdsHolder_ViewBinding(CreationAdapter.AdsHolder target, View source) {
    this.target = target;

    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.fb_ad_container, "field 'nativeAdContainer'", NativeAdLayout.class);
  }

  @Override
  public void unbind() {
    CreationAdapter.AdsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nativeAdContainer = null;
  }
}
