package com.pelrotia.app.grade5.math.screens;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrotia.app.grade5.math.ActivateLicenseActivity;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;

/**
 * Opens the license activation screen on click so that the user can add a
 * new key, or shows a dialog instead when activation is not possible
 */
class LicenseDialogListener implements DialogInterface.OnClickListener
{
    final ThemeListFragment fragment;

    LicenseDialogListener(final ThemeListFragment thefragment) {
        fragment = thefragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Activation needs the network; without it the no-network dialog is shown instead. The
        // "which" argument is not checked, so every dialog button does the same thing.
        if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.startActivity(new Intent(fragment.getActivity(),
                    ActivateLicenseActivity.class));
        } else {
            Dialogs.showNoNetworkDialog(fragment.getActivity());
        }
    }
}
