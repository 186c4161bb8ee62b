package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver reloading the image of a SkinnedImageView
 *
 */
class SkinnedImageReceiver extends BroadcastReceiver {
  final SkinnedImageView imageView;
  
  /**
   * Create a SkinnedImageReceiver to manage skin changes events
   * @param i ImageView associated to the receiver
   */
  SkinnedImageReceiver(SkinnedImageView i) {
    super();
    this.imageView = i;
  }

  @Override
  public void onReceive(Context arg0, Intent arg1) {
    // -1 means no image id was set, so there is nothing to reload.
    if (imageView.imageResId > -1) {
      imageView.setImageResource(imageView.imageResId);
    }
  }
  
}
