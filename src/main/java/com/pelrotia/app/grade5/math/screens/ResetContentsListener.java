/*
 * Confirm handler for resetting contents. It wipes the app data through the Application and then
 * restarts it, reaching both through the fragment's activity, which must still be attached when
 * the button is pressed.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

import com.pelrotia.app.grade5.math.Application;

 class ResetContentsListener implements DialogInterface.OnClickListener{
     final SettingsFragment owner;


    ResetContentsListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Application)this.owner.getActivity().getApplication()).resetAppData();
        ((Application)this.owner.getActivity().getApplication()).restart();
    }
}
