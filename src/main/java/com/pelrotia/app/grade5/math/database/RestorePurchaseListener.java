/*
 * Dialog click handler that, for whichever button is pressed, broadcasts PURCHASED_ITEM_RESTORED
 * through the activity held by its RestorePurchasesTask. The button index is ignored.
 */
package com.pelrotia.app.grade5.math.database;

import android.content.DialogInterface;

import com.pelrotia.app.grade5.math.util.Broadcasts;

class RestorePurchaseListener implements DialogInterface.OnClickListener {
  final RestorePurchasesTask dialog;

  RestorePurchaseListener(RestorePurchasesTask dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    Broadcasts.broadcastEvent(dialog.activity, Broadcasts.EventBroadcast.PURCHASED_ITEM_RESTORED);
  }
}
