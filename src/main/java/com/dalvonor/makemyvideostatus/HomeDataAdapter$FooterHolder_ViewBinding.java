/*
 * Looks up the progress bar in an inflated footer row, stores it on a FooterHolder and nulls it on
 * unbind. ButterKnife.bind in FooterHolder reaches this class by the holder's binary name plus
 * _ViewBinding.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeDataAdapter$FooterHolder_ViewBinding implements Unbinder {
  private HomeDataAdapter.FooterHolder target;

  public HomeDataAdapter$FooterHolder_ViewBinding(HomeDataAdapter.FooterHolder target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    HomeDataAdapter.FooterHolder target = this.target;
    // Because target is nulled first, a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
