package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refresh gift button and coins counter when a change occurs in
 * the application
 */
class CoinsReceiver extends BroadcastReceiver
{
    final ThemeListFragment fragment;

    CoinsReceiver(final ThemeListFragment thefragment) {
        super();
        fragment = thefragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the gift button and badge are refreshed. The power-ups button keeps its image until
        // the next resume.
        fragment.refreshGiftButton();
    }
}
