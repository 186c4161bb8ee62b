/*
 * Picks the home-screen power-up image from the current player's state, which it reads from
 * PlayerDao on each refresh, and listens for COINS_UPDATED only while attached to a window.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.util.Broadcasts;

/**
 * The power-ups button: its image tells whether the current player has power-ups left. It
 * refreshes when coins or power-ups change (COINS_UPDATED).
 */
public class PowerUpButton extends ImageButton {

    private final BroadcastReceiver receiver = new PowerUpButtonReceiver(this);

    public PowerUpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void refresh() {
        final Lifelines player = new PlayerDao(getContext()).getCurrentPlayer();
        // With no current player the image is left unchanged, so it stays as the layout set it.
        if (player != null) {
            setImageResource(player.hasAny() ? R.drawable.button_home_power : R.drawable.button_home_power_none);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Broadcasts.registerReceiver(getContext(), Broadcasts.EventBroadcast.COINS_UPDATED, receiver);
        // Broadcasts sent while the button was detached were not received, so the image is brought
        // up to date here.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here pairs with the registration in onAttachedToWindow, so a detached
        // button no longer gets the broadcast.
        Broadcasts.unregisterReceiver(getContext(), receiver);
    }
}
