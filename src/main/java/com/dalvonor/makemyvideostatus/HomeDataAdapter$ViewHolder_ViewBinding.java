/*
 * Fills the ten view fields of a video row holder from its inflated layout and nulls them all on
 * unbind. ButterKnife.bind in ViewHolder reaches this class by the holder's binary name plus
 * _ViewBinding. The holder's constructor sets click listeners on these fields right after binding,
 * so every lookup here has to succeed first.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeDataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeDataAdapter.ViewHolder target;

  public HomeDataAdapter$ViewHolder_ViewBinding(HomeDataAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field by its text, when the id is missing from
    // home_item_layout or the view has another type. The first failure stops the remaining
    // lookups.
    target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", RelativeLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView_Bold.class);
    target.show_count = Utils.findRequiredViewAsType(source, R.id.show_count, "field 'show_count'", TextView_Regular.class);
    target.download_count = Utils.findRequiredViewAsType(source, R.id.download_count, "field 'download_count'", TextView_Regular.class);
    target.thumbnails = Utils.findRequiredViewAsType(source, R.id.thumbnails, "field 'thumbnails'", ImageView.class);
    target.share_cp = Utils.findRequiredViewAsType(source, R.id.share_cp, "field 'share_cp'", ProgressBar.class);
    target.create_cp = Utils.findRequiredViewAsType(source, R.id.create_cp, "field 'create_cp'", ProgressBar.class);
    target.tvCreatedDiff = Utils.findRequiredViewAsType(source, R.id.tv_created_diff, "field 'tvCreatedDiff'", TextView_Regular.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.create = Utils.findRequiredViewAsType(source, R.id.create, "field 'create'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Clearing target before the fields makes a second unbind throw. Afterwards the holder keeps
    // no references to its row's views.
    HomeDataAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video = null;
    target.name = null;
    target.show_count = null;
    target.download_count = null;
    target.thumbnails = null;
    target.share_cp = null;
    target.create_cp = null;
    target.tvCreatedDiff = null;
    target.share = null;
    target.create = null;
  }
}
