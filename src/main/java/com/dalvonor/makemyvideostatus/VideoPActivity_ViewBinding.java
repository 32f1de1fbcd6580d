/*
 * Fills nine view fields of a VideoPActivity from one source view and clears them again on unbind.
 * The fields hold two image buttons, each with a progress bar, an exit image, a container, a
 * loading spinner, a bold title and a player view. Binding and unbinding must each happen once, in
 * that order.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

public class VideoPActivity_ViewBinding implements Unbinder {
  /**
   * The activity that was bound; it is null once unbind has run, which marks the binding as spent.
   */
  private VideoPActivity target;

  /**
   * Every lookup is required, so the source layout must contain all nine ids listed here.
   */
  public VideoPActivity_ViewBinding(VideoPActivity target, View source) {
    this.target = target;

    // The lookups run in field order, so a missing id stops the binding part-way, leaving the
    // earlier fields set and the later ones unset.
    target.create = Utils.findRequiredViewAsType(source, R.id.create, "field 'create'", ImageView.class);
    target.create_cp = Utils.findRequiredViewAsType(source, R.id.create_cp, "field 'create_cp'", ProgressBar.class);
    target.imageViewExit = Utils.findRequiredViewAsType(source, R.id.imageViewExit, "field 'imageViewExit'", ImageView.class);
    target.rels = Utils.findRequiredViewAsType(source, R.id.rels, "field 'rels'", LinearLayout.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.share_cp = Utils.findRequiredViewAsType(source, R.id.share_cp, "field 'share_cp'", ProgressBar.class);
    target.spinnerVideoDetails = Utils.findRequiredViewAsType(source, R.id.spinnerVideoDetails, "field 'spinnerVideoDetails'", ProgressBar.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView_Bold.class);
    // The player surface is bound as a PlayerView.
    target.videoFullScreenPlayer = Utils.findRequiredViewAsType(source, R.id.videoFullScreenPlayer, "field 'videoFullScreenPlayer'", PlayerView.class);
  }

  @Override
  public void unbind() {
    VideoPActivity target = this.target;
    // A second call lands here and throws, so the fields are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the bound views, including the player
    // view.
    target.create = null;
    target.create_cp = null;
    target.imageViewExit = null;
    target.rels = null;
    target.share = null;
    target.share_cp = null;
    target.spinnerVideoDetails = null;
    target.title_name = null;
    target.videoFullScreenPlayer = null;
  }
}
