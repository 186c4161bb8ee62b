/*
 * Copies the intent's "displayed" extra into the TimerView's paused flag.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class TimerDisplayReceiver extends BroadcastReceiver {

  final TimerView timerView;

  TimerDisplayReceiver(TimerView lv) {
    super();
    this.timerView = lv;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent must carry extras; a missing "displayed" key reads as false.
    Bundle b = intent.getExtras();
    timerView.paused = b.getBoolean("displayed");
  }

}
