package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import unnamed.ViewBinder;

public class HomeDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeDataAdapter.ViewHolder target;

  public HomeDataAdapter$ViewHolder_ViewBinding(HomeDataAdapter.ViewHolder target, View source) {
    this.target = target;

    target.video = ViewBinder.findViewAsType(source, R.id.video, "field 'video'", RelativeLayout.class);
    target.name = ViewBinder.findViewAsType(source, R.id.name, "field 'name'", TextView_Bold.class);
    target.show_count = ViewBinder.findViewAsType(source, R.id.show_count, "field 'show_count'", TextView_Regular.class);
    target.download_count = ViewBinder.findViewAsType(source, R.id.download_count, "field 'download_count'", TextView_Regular.class);
    target.thumbnails = ViewBinder.findViewAsType(source, R.id.thumbnails, "field 'thumbnails'", ImageView.class);
    target.share_cp = ViewBinder.findViewAsType(source, R.id.share_cp, "field 'share_cp'", ProgressBar.class);
    target.create_cp = ViewBinder.findViewAsType(source, R.id.create_cp, "field 'create_cp'", ProgressBar.class);
    target.tvCreatedDiff = ViewBinder.findViewAsType(source, R.id.tv_created_diff, "field 'tvCreatedDiff'", TextView_Regular.class);
    target.share = ViewBinder.findViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.create = ViewBinder.findViewAsType(source, R.id.create, "field 'create'", ImageView.class);
  }
}
