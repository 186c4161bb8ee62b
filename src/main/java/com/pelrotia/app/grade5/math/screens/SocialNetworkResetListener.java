/*
 * Dialog button handler that moves the settings screen's social network switch back to index 0; it
 * writes no preference itself.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

class SocialNetworkResetListener implements DialogInterface.OnClickListener{

    final SettingsFragment owner;

    SocialNetworkResetListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.socialNetworkSwitch.setSelectedIndex(0);
    }
}
