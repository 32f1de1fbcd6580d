/*
 * Fills the nine view fields of VideoP1Activity by id and sets them back to null on unbind. Each
 * findRequiredViewAsType call throws if the id is missing from the inflated layout or its view has
 * a different type, and the message names the field. A renamed or removed layout id therefore
 * fails at bind time instead of causing a later NullPointerException in the activity.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;

import butterknife.internal.Utils;

public class VideoP1Activity_ViewBinding implements Unbinder {
    private VideoP1Activity target;

    /**
     * ButterKnife.bind(this) in onCreate reaches this constructor after setContentView, and the
     * lookups depend on that layout already being in place.
     */
    public VideoP1Activity_ViewBinding(VideoP1Activity target, View source) {
        this.target = target;

        target.fb = Utils.findRequiredViewAsType(source, R.id.fb, "field 'fb'", ImageView.class);
        target.whstapp = Utils.findRequiredViewAsType(source, R.id.whstapp, "field 'whstapp'", ImageView.class);
        target.insta = Utils.findRequiredViewAsType(source, R.id.insta, "field 'insta'", ImageView.class);
        target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.titles = Utils.findRequiredViewAsType(source, R.id.titles, "field 'titles'", TextView_Bold.class);
        target.videoFullScreenPlayer = Utils.findRequiredViewAsType(source, R.id.videoFullScreenPlayer, "field 'videoFullScreenPlayer'", PlayerView.class);
        target.spinnerVideoDetails = Utils.findRequiredViewAsType(source, R.id.spinnerVideoDetails, "field 'spinnerVideoDetails'", ProgressBar.class);
        target.banner_container = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'banner_container'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VideoP1Activity target = this.target;
        // Clearing target before nulling the fields makes a second unbind throw instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fb = null;
        target.whstapp = null;
        target.insta = null;
        target.more = null;
        target.back = null;
        target.titles = null;
        target.videoFullScreenPlayer = null;
        target.spinnerVideoDetails = null;
        target.banner_container = null;
    }
}
