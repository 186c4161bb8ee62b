/*
 * Dialog button handler that sets the social network preference to enabled by calling
 * setSocialNetworkEnabled(true) on the settings fragment's Preferences.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;

 class SocialNetworkDisableListener implements DialogInterface.OnClickListener{

    final SettingsFragment _obj;

    SocialNetworkDisableListener(SettingsFragment obj)
    {
        _obj = obj;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        _obj.preferences.setSocialNetworkEnabled(true);
    }
}
