/*
 * Broadcast receiver that rebuilds the chapter buttons of its ThemeListFragment on every intent it
 * receives. The fragment registers it for DATA_RESETTED in onCreate and unregisters it in
 * onDestroy.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refresh theme list screen when content is reset
 */
class ResetReceiver extends BroadcastReceiver
{
    final ThemeListFragment fragment;

    ResetReceiver(final ThemeListFragment thefragment) {
        super();
        fragment = thefragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshThemes();
    }
}
