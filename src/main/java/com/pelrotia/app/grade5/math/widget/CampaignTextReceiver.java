/*
 * Reapplies a CampaignTextView's stored text resource id whenever a broadcast arrives, so its text
 * is looked up again.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CampaignTextReceiver extends BroadcastReceiver {

  final CampaignTextView view;

  CampaignTextReceiver(CampaignTextView btv) {
    super();
    this.view = btv;
  }

  @Override
  public void onReceive(Context arg0, Intent arg1) {
    // -1 means no id was ever set, so there is nothing to reload.
    if (view.resId > -1) {
      view.setTextResId(view.resId);
    }
  }

}
