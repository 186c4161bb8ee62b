/*
 * Shows the update-success toast, posted with runOnUiThread from showUpdateSuccess when
 * onCheckResult gets a true result.
 */
package com.pelrotia.app.grade5.math.util.download;

import android.widget.Toast;

import com.pelrotia.app.grade5.math.R;

class UpdateSuccessToast implements Runnable {

    final UpdateManager owner;

    UpdateSuccessToast(UpdateManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, owner.activity.getResources()
                .getString(R.string.update_success), Toast.LENGTH_SHORT).show();
    }
}
