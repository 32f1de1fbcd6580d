/*
 * Binds the seven views of a CreationAdapter.ViewHolder. The constructor stores each view found by
 * ID in the holder's matching field, and unbind sets them back to null. unbind checks target
 * first, so a second call throws.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CreationAdapter.ViewHolder target;

  public CreationAdapter$ViewHolder_ViewBinding(CreationAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException with the quoted field name if the ID is missing or
    // its view is not the given class, for example if the timestamp view is not a
    // TextView_Regular.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView_Regular.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView_Regular.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView_Bold.class);
    target.share_cp = Utils.findRequiredViewAsType(source, R.id.share_cp, "field 'share_cp'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CreationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.timestamp = null;
    target.size = null;
    target.share = null;
    target.delete = null;
    target.name = null;
    target.share_cp = null;
  }
}
