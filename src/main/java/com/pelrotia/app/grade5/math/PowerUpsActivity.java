/*
 * Shows details for the TIME, SWITCH and JOKER power-ups, in that order, as views built in code
 * inside the layout's list container. The first time the screen resumes on a device it also opens
 * a help dialog, and a stored preference flag keeps it from appearing again.
 */
package com.pelrotia.app.grade5.math;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.widget.BaseActivity;
import com.pelrotia.app.grade5.math.widget.PowerDetailView;

public class PowerUpsActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getString(R.string.power_ups_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_ups);
        ViewGroup container = (ViewGroup) findViewById(R.id.list);

        PowerDetailView view = new PowerDetailView(this);
        view.setPowerType(PowerUpController.PowerUpType.TIME);
        container.addView(view);

        view = new PowerDetailView(this);
        view.setPowerType(PowerUpController.PowerUpType.SWITCH);
        container.addView(view);

        view = new PowerDetailView(this);
        view.setPowerType(PowerUpController.PowerUpType.JOKER);
        container.addView(view);

        bindCloseButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Preferences prefs = Preferences.getInstance(this);

        // The flag is written right after the dialog is shown, so the help appears on the first
        // resume only, even across app restarts.
        if (!prefs.getBoolean(Preferences.PrefKey.POWER_UPS_POPUP, false)) {
            Dialogs.showPowerUpsHelp(this);
            prefs.putBoolean(Preferences.PrefKey.POWER_UPS_POPUP, true);
        }
    }
}
