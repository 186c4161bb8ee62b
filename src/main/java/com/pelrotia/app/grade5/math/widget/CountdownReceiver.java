/*
 * Reacts to a broadcast naming a power-up type. It turns the CountDownView into a transparent text
 * display, animates the type's name fading out over 1.5 seconds, notifies the view's owner if one
 * is set, and hides the view after one second.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;

final class CountdownReceiver extends BroadcastReceiver {
    final CountDownView view;

    CountdownReceiver(CountDownView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        // The intent's extras must hold a serializable PowerUpType under "type"; an intent with no
        // extras makes getExtras return null.
        final PowerUpController.PowerUpType powerUpType = (PowerUpController.PowerUpType) i.getExtras().getSerializable("type");
        final String text = PowerUpController.getName(view.getContext(), powerUpType);
        view.setSize(-1);
        view.applyBackground(view.getResources().getDrawable(R.drawable.theme_transparent));
        view.animateText(1, 2, text).alpha(0).setDuration(1500).start();
        if (view.owner != null) {
            view.owner.onCountDownEvent(view, powerUpType);
        }
        // The hide runs at 1000 ms, while the 1500 ms fade is still in progress.
        view.handler.postDelayed(new CountdownHideRunnable(this), 1000);
    }
}
