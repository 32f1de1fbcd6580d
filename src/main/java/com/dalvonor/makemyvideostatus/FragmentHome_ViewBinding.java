package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import unnamed.ViewBinder;

/**
 * Binds FragmentHome's two lists, progress bar, refresh layout and empty image, and clears them on
 * unbind.
 */
public class FragmentHome_ViewBinding implements Unbinder {
    private FragmentHome target;

    /**
     * Every lookup is required, so the fragment layout must contain all five ids.
     */
    public FragmentHome_ViewBinding(FragmentHome target, View source) {
        this.target = target;

        target.rc_category = ViewBinder.findRequiredView(source, R.id.rc_category, "field 'rc_category'", RecyclerView.class);
        target.mRecyclerView = ViewBinder.findRequiredView(source, R.id.listview, "field 'mRecyclerView'", RecyclerView.class);
        target.pbar = ViewBinder.findRequiredView(source, R.id.pbar, "field 'pbar'", ProgressBar.class);
        target.swipeRefresh = ViewBinder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.nodata = ViewBinder.findRequiredView(source, R.id.img_no_data, "field 'nodata'", ImageView.class);
    }

    @Override
    public void unbind() {
        FragmentHome target = this.target;
        // unbind may run only once; a second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rc_category = null;
        target.mRecyclerView = null;
        target.pbar = null;
        target.swipeRefresh = null;
        target.nodata = null;
    }
}
