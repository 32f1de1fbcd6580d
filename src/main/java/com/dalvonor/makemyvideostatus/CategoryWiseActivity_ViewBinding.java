/*
 * Fills the view fields of a CategoryWiseActivity from an inflated layout and clears them again.
 * The constructor looks up each field's view by ID, and unbind later sets the same six fields to
 * null. A binding can be unbound only once.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class CategoryWiseActivity_ViewBinding implements Unbinder {
  private CategoryWiseActivity target;

  public CategoryWiseActivity_ViewBinding(CategoryWiseActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the ID is absent
    // from source or its view has another class, so a layout change fails here at binding time
    // rather than later in the activity.
    target.pbar = Utils.findRequiredViewAsType(source, R.id.pbar, "field 'pbar'", ProgressBar.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.titles = Utils.findRequiredViewAsType(source, R.id.titles, "field 'titles'", TextView_Bold.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mRecyclerView'", RecyclerView.class);
    target.nodata = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'nodata'", ImageView.class);
  }

  @Override
  public void unbind() {
    CategoryWiseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any second unbind hit the check above.
    this.target = null;

    target.pbar = null;
    target.back = null;
    target.titles = null;
    target.swipeRefresh = null;
    target.mRecyclerView = null;
    target.nodata = null;
  }
}
