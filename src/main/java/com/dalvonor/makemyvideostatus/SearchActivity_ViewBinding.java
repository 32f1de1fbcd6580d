/*
 * Looks up six views by id in a source view and assigns each to a field of a SearchActivity.
 * unbind later sets those fields back to null. A binding therefore serves one bind and one unbind.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Each lookup fails at once if its id is absent from the source or the view is not of the
   * requested class, so the constructor binds all six views or throws.
   */
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.nodata, "field 'nodata'", ImageView.class);
    target.pbar = Utils.findRequiredViewAsType(source, R.id.pbar, "field 'pbar'", ProgressBar.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.titles = Utils.findRequiredViewAsType(source, R.id.titles, "field 'titles'", TextView_Bold.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // The target is taken into a local first, so a second unbind finds null here and throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding itself no longer refers to the activity.
    this.target = null;

    target.mRecyclerView = null;
    target.nodata = null;
    target.pbar = null;
    target.swipeRefresh = null;
    target.titles = null;
    target.back = null;
  }
}
