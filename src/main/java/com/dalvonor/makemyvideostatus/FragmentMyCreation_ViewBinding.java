/*
 * Binds the four views that FragmentMyCreation needs. The constructor looks up each view by id in
 * the inflated layout, checks its type and assigns it to the fragment's package-private field.
 * unbind clears those fields again. ButterKnife.bind in onCreateView locates this class by its
 * name and creates it.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentMyCreation_ViewBinding implements Unbinder {
    private FragmentMyCreation target;

    public FragmentMyCreation_ViewBinding(FragmentMyCreation fragmentMyCreation, View view) {
        target = fragmentMyCreation;
        fragmentMyCreation.rc_my_creation = Utils.findRequiredViewAsType(view, R.id.rc_my_creation, "field 'rc_my_creation'", RecyclerView.class);
        fragmentMyCreation.pbar = Utils.findRequiredViewAsType(view, R.id.pbar, "field 'pbar'", ProgressBar.class);
        fragmentMyCreation.nodata = Utils.findRequiredViewAsType(view, R.id.nodata, "field 'nodata'", ImageView.class);
        fragmentMyCreation.swipeRefresh = Utils.findRequiredViewAsType(view, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    }

    /**
     * target doubles as the bound state. The first call nulls it along with the view fields, so a
     * second call finds it null and throws.
     */
    public void unbind() {
        FragmentMyCreation fragmentMyCreation = target;
        if (fragmentMyCreation != null) {
            target = null;
            fragmentMyCreation.rc_my_creation = null;
            fragmentMyCreation.pbar = null;
            fragmentMyCreation.nodata = null;
            fragmentMyCreation.swipeRefresh = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
