/*
 * Fills SplashActivity's five view fields by id when ButterKnife binds, and clears them on unbind.
 * findRequiredViewAsType throws if an id is missing from the layout or its view has another type,
 * and the message names the field.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;
        target.start = Utils.findRequiredViewAsType(source, R.id.start, "field 'start'", ImageView.class);
        target.privacypolicy = Utils.findRequiredViewAsType(source, R.id.privacypolicy, "field 'privacypolicy'", TextView_Bold.class);
        target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView_Regular.class);
        target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
        target.rateus = Utils.findRequiredViewAsType(source, R.id.rateus, "field 'rateus'", ImageView.class);
    }

    @Override
    public void unbind() {
        SplashActivity target = this.target;
        // Clearing target on the first unbind makes a second call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.start = null;
        target.privacypolicy = null;
        target.version = null;
        target.share = null;
        target.rateus = null;
    }

}
