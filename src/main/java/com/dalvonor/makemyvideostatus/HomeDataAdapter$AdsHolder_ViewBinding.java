package com.dalvonor.makemyvideostatus;

import android.view.View;

import butterknife.Unbinder;

import com.facebook.ads.NativeAdLayout;

import unnamed.ViewBinder;

/**
 * Fills AdsHolder's bound field from its inflated view. The view must contain native_ad_container
 * as a NativeAdLayout.
 */
public class HomeDataAdapter$AdsHolder_ViewBinding implements Unbinder {
  private HomeDataAdapter.AdsHolder target;

  public HomeDataAdapter$AdsHolder_ViewBinding(HomeDataAdapter.AdsHolder target, View source) {
    this.target = target;

    target.nativeAdContainer = ViewBinder.findViewAsType(source, R.id.native_ad_container, "field 'nativeAdContainer'", NativeAdLayout.class);
  }
}
