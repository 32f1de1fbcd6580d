/*
 * Looks up the native ad container in an inflated ad row, stores it on an AdsHolder and clears it
 * again on unbind. ButterKnife.bind in AdsHolder finds this class by the holder's binary name plus
 * _ViewBinding.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;

public class HomeDataAdapter$AdsHolder_ViewBinding implements Unbinder {
  private HomeDataAdapter.AdsHolder target;

  public HomeDataAdapter$AdsHolder_ViewBinding(HomeDataAdapter.AdsHolder target, View source) {
    this.target = target;

    // Throws, naming the field by the given text, if the row lacks this id or the view is not a
    // NativeAdLayout.
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'nativeAdContainer'", NativeAdLayout.class);
  }

  @Override
  public void unbind() {
    HomeDataAdapter.AdsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nativeAdContainer = null;
  }
}
