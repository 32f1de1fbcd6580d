package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerView;

import unnamed.ViewBinder;

public class VideoP1Activity_ViewBinding implements Unbinder {
    private VideoP1Activity target;

    public VideoP1Activity_ViewBinding(VideoP1Activity target, View source) {
        this.target = target;

        target.fb = ViewBinder.findView(source, R.id.fb, "field 'fb'", ImageView.class);
        target.whstapp = ViewBinder.findView(source, R.id.whstapp, "field 'whstapp'", ImageView.class);
        target.insta = ViewBinder.findView(source, R.id.insta, "field 'insta'", ImageView.class);
        target.more = ViewBinder.findView(source, R.id.more, "field 'more'", ImageView.class);
        target.back = ViewBinder.findView(source, R.id.back, "field 'back'", ImageView.class);
        target.titles = ViewBinder.findView(source, R.id.titles, "field 'titles'", TextView_Bold.class);
        // The PlayerView type must match the field, or the lookup cannot assign it.
        target.videoFullScreenPlayer = ViewBinder.findView(source, R.id.videoFullScreenPlayer, "field 'videoFullScreenPlayer'", PlayerView.class);
        target.spinnerVideoDetails = ViewBinder.findView(source, R.id.spinnerVideoDetails, "field 'spinnerVideoDetails'", ProgressBar.class);
        // loadBannerAd also looks up this id itself rather than using the field.
        target.banner_container = ViewBinder.findView(source, R.id.banner_container, "field 'banner_container'", LinearLayout.class);
    }

}
