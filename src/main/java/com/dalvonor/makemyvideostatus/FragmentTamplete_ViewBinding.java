/*
 * Connects a FragmentTamplete to its layout by looking up the list, the swipe layout, the progress
 * bar and the no-data image by id and storing them in its fields. Each lookup fails at once if the
 * id is missing or the view is of another type, so layout mistakes surface when the binding is
 * built rather than on first use.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentTamplete_ViewBinding implements Unbinder {
    private FragmentTamplete target;

    public FragmentTamplete_ViewBinding(FragmentTamplete fragmentTamplete, View view) {
        target = fragmentTamplete;
        fragmentTamplete.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        fragmentTamplete.swipeRefresh = Utils.findRequiredViewAsType(view, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        fragmentTamplete.pbar = Utils.findRequiredViewAsType(view, R.id.pbar, "field 'pbar'", ProgressBar.class);
        fragmentTamplete.nodata = Utils.findRequiredViewAsType(view, R.id.nodata, "field 'nodata'", ImageView.class);
    }

    /**
     * Clearing the fields drops the fragment's references to these views. Calling this twice
     * throws, because target is already null after the first call.
     */
    public void unbind() {
        FragmentTamplete fragmentTamplete = target;
        if (fragmentTamplete != null) {
            target = null;
            fragmentTamplete.mRecyclerView = null;
            fragmentTamplete.swipeRefresh = null;
            fragmentTamplete.pbar = null;
            fragmentTamplete.nodata = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
