/*
 * Activates a license code handed to the activity at launch, either as a "code" string extra or as
 * a "code" query parameter of the intent's data URI, with the extra checked first. The code goes
 * to a LicenseClient that this activity observes; the first notification ends the observation and
 * chooses a toast or a dialog from the value it carries.
 */
package com.pelrotia.app.grade5.math;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DeepLinkingActivity extends NavigationActivity implements Observer {

    /**
     * Created for each activation and cleared in update once the client reports back.
     */
    private LicenseClient activationTask;

    /**
     * Parses the query string of the launching intent's data URI into name/value pairs decoded as
     * UTF-8; a malformed URI yields null, which onCreate treats as having no code.
     */
    private List<NameValuePair> getQueryParams(Uri uri) {

        List<NameValuePair> params = null;

        try {

            params = URLEncodedUtils.parse(new URI(getIntent().getData().toString()), "UTF-8");

        } catch (URISyntaxException e) {

            // Do nothing
        }

        return params;
    }

    private void activateCode(String code) {

        this.activationTask = new LicenseClient(this);
        this.activationTask.addObserver(this);
        this.activationTask.activate(code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (this.getIntent() != null) {

            if (this.getIntent().getExtras() != null) {

                String code = this.getIntent().getExtras().getString("code");

                if (code != null) {

                    // The extra wins: returning here skips the data URI even when it also carries
                    // a code.
                    this.activateCode(code);
                    return;
                }
            }

            if (this.getIntent().getData() != null) {

                List<NameValuePair> params = this.getQueryParams(this.getIntent().getData());

                if (params != null) {

                    // Only the first pair named "code" is used, so for "?a=1&code=X&code=Y" the
                    // value X is activated.
                    for (NameValuePair param : params) {

                        if (!param.getName().equals("code")) {
                            continue;
                        }

                        this.activateCode(param.getValue());
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Detaching first means any later notification from this client is ignored.
        this.activationTask.deleteObserver(this);
        this.activationTask = null;

        // A null value means success, a StringBuilder carries a message shown as-is, and any other
        // value goes to the error dialog.
        if (data != null && !(data instanceof StringBuilder)) {

            UiUtils.Dialogs.showError(this, data);

        } else if (data == null) {

            Toast.makeText(this, this.getString(R.string.license_activated), Toast.LENGTH_SHORT).show();

        } else if (data instanceof StringBuilder) {

            UiUtils.Dialogs.showMessage(this, data.toString(), null);
        }
    }
}
