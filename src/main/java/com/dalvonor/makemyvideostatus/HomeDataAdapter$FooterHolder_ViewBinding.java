package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import unnamed.ViewBinder;

/**
 * Fills FooterHolder's bound field. The footer layout must contain progressBar as a ProgressBar.
 */
public class HomeDataAdapter$FooterHolder_ViewBinding implements Unbinder {
  private HomeDataAdapter.FooterHolder target;

  public HomeDataAdapter$FooterHolder_ViewBinding(HomeDataAdapter.FooterHolder target, View source) {
    this.target = target;

    target.mProgressBar = ViewBinder.findViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }
}
