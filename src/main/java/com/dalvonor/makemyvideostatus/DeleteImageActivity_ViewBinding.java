/*
 * Connects three views of a DeleteImageActivity, including the ad container, to its fields. The
 * constructor looks them up by ID, and unbind releases them.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;

import butterknife.Unbinder;

import com.facebook.ads.NativeAdLayout;

import butterknife.internal.Utils;

public class DeleteImageActivity_ViewBinding implements Unbinder {
  private DeleteImageActivity target;

  public DeleteImageActivity_ViewBinding(DeleteImageActivity target, View source) {
    this.target = target;

    // A missing ID or a view of another class throws IllegalStateException naming the field,
    // before any later field is set.
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.mTvProgress, "field 'mTvProgress'", TextView_Bold.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView_Regular.class);
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.fb_ad_container, "field 'nativeAdContainer'", NativeAdLayout.class);
  }

  @Override
  public void unbind() {
    DeleteImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvProgress = null;
    target.tv_title = null;
    target.nativeAdContainer = null;
  }
}
