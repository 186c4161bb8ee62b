/*
 * Confirm handler that has SettingsFragment delete the current player's notes and user content
 * through resetData.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

 class ResetDataListener implements DialogInterface.OnClickListener{
     final SettingsFragment owner;


    ResetDataListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.resetData();
    }
}
