/*
 * Screen where the user types a license code and sends it for activation, then reacts to the
 * result. Submitting with a connection sends the code through LicenseClient. This activity
 * observes that client, and update() chooses the outcome from the data it receives. The client is
 * created and observed in onCreate, so submits depend on onCreate having run.
 */
package com.pelrotia.app.grade5.math;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.widget.TextFieldPopupActivity;

import java.util.Observable;
import java.util.Observer;

public class ActivateLicenseActivity extends TextFieldPopupActivity implements Observer {
    private LicenseClient licenseManager;

    @Override
    protected void setupContent() {
        saveButton.setText(R.string.activate);
        summary.setText(getString(R.string.enter_your_license));
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enterLicenseCodeSize));
    }

    @Override
    protected boolean onSubmit(String text) {
        // An empty code does nothing. With no connection, a no-connection dialog is shown and no
        // request is made.
        if (!text.isEmpty()) {
            if (NetworkUtils.isOnline(this)) {
                licenseManager.requestLicense(text);
            } else {
                Dialogs.showNoConnection(this);
            }
        }
        // Returns false on every path; the activation result comes back later through update().
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.activate_license_activity));
        super.onCreate(savedInstanceState);
        // The application context is passed, so the client does not hold on to this activity.
        licenseManager = new LicenseClient(getApplicationContext());
        licenseManager.addObserver(this);

        TextView extraText = (TextView) findViewById(R.id.extraText);
        extraText.setText(getString(R.string.more_informations));
        extraText.setOnClickListener(new LicenseLinkClickListener(this));
    }

    /**
     * The outcome depends on the type of data. Null means success: a toast is shown and the screen
     * closes. A StringBuilder is shown as a message whose button finishes the screen. Any other
     * non-null value is passed to the error dialog.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data != null && !(data instanceof StringBuilder)) {
            Dialogs.showError(this, data);
        } else if (data == null) {
            Toast.makeText(this, getString(R.string.license_activated), Toast.LENGTH_SHORT).show();
            finish();
        } else if (data instanceof StringBuilder) {
            Dialogs.showMessage(this, ((StringBuilder) data).toString(), new FinishClickListener(this));
        }
    }
}
