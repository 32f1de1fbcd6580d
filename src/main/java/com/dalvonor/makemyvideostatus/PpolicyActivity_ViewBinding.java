/*
 * Looks up PpolicyActivity's back button, WebView and progress bar in the root view and assigns
 * them to its fields. unbind later nulls those fields and the target.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class PpolicyActivity_ViewBinding implements Unbinder {
  private PpolicyActivity target;

  public PpolicyActivity_ViewBinding(PpolicyActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.wview = Utils.findRequiredViewAsType(source, R.id.wview, "field 'wview'", WebView.class);
    target.pbar = Utils.findRequiredViewAsType(source, R.id.pbar, "field 'pbar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PpolicyActivity target = this.target;
    // Calling unbind twice fails here, since the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.wview = null;
    target.pbar = null;
  }
}
