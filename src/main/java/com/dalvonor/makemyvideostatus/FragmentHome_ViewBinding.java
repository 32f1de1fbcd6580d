/*
 * Assigns a FragmentHome's two lists, progress bar, refresh layout and empty-state image from the
 * given view, and clears them in unbind. The view must contain every ID, or findRequiredViewAsType
 * throws naming the field.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentHome_ViewBinding implements Unbinder {
    private FragmentHome target;

    public FragmentHome_ViewBinding(FragmentHome target, View source) {
        this.target = target;

        target.rc_category = Utils.findRequiredViewAsType(source, R.id.rc_category, "field 'rc_category'", RecyclerView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mRecyclerView'", RecyclerView.class);
        target.pbar = Utils.findRequiredViewAsType(source, R.id.pbar, "field 'pbar'", ProgressBar.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.nodata = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'nodata'", ImageView.class);
    }

    @Override
    public void unbind() {
        FragmentHome target = this.target;
        // After the first unbind, target is null, so a second call throws here instead of touching
        // a released fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rc_category = null;
        target.mRecyclerView = null;
        target.pbar = null;
        target.swipeRefresh = null;
        target.nodata = null;
    }
}
