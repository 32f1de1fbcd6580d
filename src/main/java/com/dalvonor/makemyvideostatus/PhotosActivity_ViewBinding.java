/*
 * Fills PhotosActivity's eight view fields, from the selection strip and count label to the grid
 * and ad banner, by looking up each id in the root view and casting it to the field's type. A view
 * that is absent or of another type makes the constructor fail with the quoted field description.
 * unbind nulls the same fields and the target, so the activity must not use them afterwards.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.google.android.gms.ads.AdView;

import butterknife.internal.Utils;

public class PhotosActivity_ViewBinding implements Unbinder {
  private PhotosActivity target;

  public PhotosActivity_ViewBinding(PhotosActivity target, View source) {
    this.target = target;

    target.addlay = Utils.findRequiredViewAsType(source, R.id.addlay, "field 'addlay'", LinearLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.clicklay = Utils.findRequiredViewAsType(source, R.id.clicklay, "field 'clicklay'", RelativeLayout.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
    target.listtotal = Utils.findRequiredViewAsType(source, R.id.listtotal, "field 'listtotal'", TextView_Bold.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.titles = Utils.findRequiredViewAsType(source, R.id.titles, "field 'titles'", TextView_Bold.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    PhotosActivity target = this.target;
    // A second unbind fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addlay = null;
    target.back = null;
    target.clicklay = null;
    target.done = null;
    target.listtotal = null;
    target.gridView = null;
    target.titles = null;
    target.adView = null;
  }
}
