/*
 * Binds five views from a VideoP2Activity layout to the activity's fields, and clears those fields
 * on unbind. The constructor looks up each view by id under the given root view and casts it to
 * the field's type. Unbind may run only once; after it, the fields are null.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;

import butterknife.internal.Utils;

public class VideoP2Activity_ViewBinding implements Unbinder {

    /**
     * Kept only so unbind can reach the activity; null means the bindings are already cleared.
     */
    private VideoP2Activity target;

    /**
     * The string passed with each id names the field, for use in the error when a required view is
     * missing.
     */
    public VideoP2Activity_ViewBinding(VideoP2Activity videoP2Activity, View view) {
        this.target = videoP2Activity;
        videoP2Activity.share_cp = Utils.findRequiredViewAsType(view, R.id.share_cp, "field 'share_cp'", ProgressBar.class);
        videoP2Activity.videoFullScreenPlayer = Utils.findRequiredViewAsType(view, R.id.videoFullScreenPlayerRelated, "field 'videoFullScreenPlayer'", PlayerView.class);
        videoP2Activity.spinnerVideoDetails = Utils.findRequiredViewAsType(view, R.id.spinnerVideoDetails, "field 'spinnerVideoDetails'", ProgressBar.class);
        videoP2Activity.imageViewExit = Utils.findRequiredViewAsType(view, R.id.imageViewExit, "field 'imageViewExit'", ImageView.class);
        videoP2Activity.title_name = Utils.findRequiredViewAsType(view, R.id.title_name, "field 'title_name'", TextView_Bold.class);
    }

    @Override
    public void unbind() {
        VideoP2Activity videoP2Activity = this.target;
        if (videoP2Activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any second unbind call throw instead of touching the
        // activity again.
        this.target = null;
        videoP2Activity.share_cp = null;
        videoP2Activity.videoFullScreenPlayer = null;
        videoP2Activity.spinnerVideoDetails = null;
        videoP2Activity.imageViewExit = null;
        videoP2Activity.title_name = null;
    }
}
