package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import unnamed.ViewBinder;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;
        target.start = ViewBinder.findView(source, R.id.start, "field 'start'", ImageView.class);
        target.privacypolicy = ViewBinder.findView(source, R.id.privacypolicy, "field 'privacypolicy'", TextView_Bold.class);
        target.version = ViewBinder.findView(source, R.id.version, "field 'version'", TextView_Regular.class);
        target.share = ViewBinder.findView(source, R.id.share, "field 'share'", ImageView.class);
        target.rateus = ViewBinder.findView(source, R.id.rateus, "field 'rateus'", ImageView.class);
    }

}
