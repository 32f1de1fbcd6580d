/*
 * Fills the seven view fields of GalleryActivity from the given root view. The constructor looks
 * up each view by id, checks its class and assigns it, and unbind sets every field back to null. A
 * missing id or a wrong view type makes the constructor throw, so a layout that drops one of these
 * views fails as soon as the activity binds.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.google.android.gms.ads.AdView;

import butterknife.internal.Utils;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    public GalleryActivity_ViewBinding(GalleryActivity galleryActivity, View view) {
        target = galleryActivity;
        galleryActivity.addlay = Utils.findRequiredViewAsType(view, R.id.addlay, "field 'addlay'", LinearLayout.class);
        galleryActivity.back = Utils.findRequiredViewAsType(view, R.id.back, "field 'back'", ImageView.class);
        galleryActivity.clicklay = Utils.findRequiredViewAsType(view, R.id.clicklay, "field 'clicklay'", RelativeLayout.class);
        galleryActivity.done = Utils.findRequiredViewAsType(view, R.id.done, "field 'done'", ImageView.class);
        // listtotal is looked up as TextView_Bold, so the layout element with this id must be of
        // that class.
        galleryActivity.listtotal = Utils.findRequiredViewAsType(view, R.id.listtotal, "field 'listtotal'", TextView_Bold.class);
        galleryActivity.gv_folder = Utils.findRequiredViewAsType(view, R.id.gv_folder, "field 'gv_folder'", GridView.class);
        galleryActivity.adView = Utils.findRequiredViewAsType(view, R.id.adView, "field 'adView'", AdView.class);
    }

    /**
     * Only the first call clears the fields. target is nulled there, so a repeated call reaches
     * the exception below.
     */
    public void unbind() {
        GalleryActivity galleryActivity = target;
        if (galleryActivity != null) {
            target = null;
            galleryActivity.addlay = null;
            galleryActivity.back = null;
            galleryActivity.clicklay = null;
            galleryActivity.done = null;
            galleryActivity.listtotal = null;
            galleryActivity.gv_folder = null;
            galleryActivity.adView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
