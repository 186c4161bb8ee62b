/*
 * Runs the check of a prepackaged license and shows the dialogs that report on it. validateLicense
 * loads and decrypts a license string from resources, asks a LicenseClient to request it, and
 * shows either a waiting dialog or the temporary-access and error handling. The client reports
 * back later through the Observer update callback, which shows success or the error text. The open
 * license dialog is kept in a static field shared by all instances, and each show method dismisses
 * the previous one first. Two preference flags record whether temporary access was already granted
 * and whether the license still needs validating.
 */
package com.pelrotia.app.grade5.math.screens;

import android.app.AlertDialog;
import android.content.Context;

import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.cipher.ExpansionFiles;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;

import java.util.Observable;
import java.util.Observer;

public class LicenseDialogs implements Observer {
    /**
     * Last remaining-day count the temporary-access dialog was shown for; it is static, so a
     * repeated count is skipped even across LicenseDialogs instances.
     */
    private static Integer lastRemainingDays = Integer.MAX_VALUE;
    /**
     * The single dialog dismissDialog can close; it is static, so a new instance can close a
     * dialog opened by an earlier one.
     */
    private static AlertDialog currentDialog = null;

    private final Context context;
    private final LicenseClient licenseClient;
    private final Preferences preferences;

    /**
     * Registers itself as the observer of its own LicenseClient, so results of requestLicense
     * arrive in update.
     */
    public LicenseDialogs(Context context) {
        this.context = context;
        this.preferences = Preferences.getInstance(this.context);

        this.licenseClient = new LicenseClient(this.context);
        this.licenseClient.addObserver(this);
    }

    /**
     * True when the resource decrypts to text longer than the uid prefix that
     * loadPrepackagedLicense strips.
     */
    public static boolean hasPrepackagedLicense(Context context) {
        return loadPrepackagedLicense(context).length() > 0;
    }

    /**
     * Decrypts the resource string with the XML key and IV, then drops as many leading characters
     * as the uid has. The uid is the literal "testandroid" on test builds and the application_uid
     * resource otherwise; only its length is used, and the prefix itself is never compared. On a
     * test build the uid has 11 characters, so a 40-character decrypted string yields its last 29.
     * Returns "" when the resource or its decryption is null or empty. substring throws if the
     * decrypted text is shorter than the uid.
     */
    private static String loadPrepackagedLicense(Context context) {
        String encryptedXML = context.getResources().getString(com.pelrotia.app.grade5.math.R.string.prepackaged_license);
        String xml = "";
        if (encryptedXML != null && encryptedXML.length() != 0) {
            String decrypted = ExpansionFiles.decrypt(encryptedXML, ApiKeys.XML_ENC_KEY.value, ApiKeys.XML_ENC_IV.value);
            if (decrypted != null && decrypted.length() != 0) {
                String uid = "";
                if (NetworkUtils.isTestBuild(context)) {
                    uid = "testandroid";
                } else {
                    uid = context.getResources().getString(com.pelrotia.app.grade5.math.R.string.application_uid);
                }
                xml = decrypted.substring(uid.length());
            } else {
                xml = "";
            }

        }
        return xml;
    }

    /**
     * Closes the tracked dialog if it is still on screen, then clears the static reference so
     * later calls do nothing.
     */
    final void dismissDialog() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
    }

    /**
     * Always closes the open dialog, but shows the notice only when the day count differs from the
     * last one shown. For example, 5 followed by 5 shows nothing the second time, while 5 followed
     * by 4 shows it again. The long day count is cast to int.
     */
    private void showTempAccessDialog() {
        dismissDialog();
        int remainingDays = (int)LicenseClient.getRemainingDays(this.context);
        if (!(lastRemainingDays.intValue() == remainingDays)) {
            lastRemainingDays = remainingDays;
            currentDialog = (new AlertDialog.Builder(this.context)).setCancelable(true).setTitle(com.pelrotia.app.grade5.math.R.string.license_title).setMessage(
                    this.context.getResources().getQuantityString(com.pelrotia.app.grade5.math.R.plurals.prepackaged_license_tmp_access, remainingDays, remainingDays)).setPositiveButton(com.pelrotia.app.grade5.math.R.string.yes, new LicenseDialogDismissListener(this)).show();
        }
    }

    /**
     * Not cancelable: the later button only closes it, and try again reruns validateLicense
     * through LicenseRetryListener.
     */
    private void showLicenseErrorDialog() {
        dismissDialog();
        currentDialog = (new AlertDialog.Builder(this.context)).setCancelable(false).setTitle(com.pelrotia.app.grade5.math.R.string.license_title).setMessage(com.pelrotia.app.grade5.math.R.string.prepackaged_license_ko).setNegativeButton(com.pelrotia.app.grade5.math.R.string.later, null).setPositiveButton(com.pelrotia.app.grade5.math.R.string.prepackaged_license_try_again, new LicenseRetryListener(this)).show();
    }

    /**
     * Has no buttons and cannot be cancelled, so it stays until update or another show method
     * dismisses it.
     */
    private void showCheckingDialog() {
        dismissDialog();
        currentDialog = (new AlertDialog.Builder(this.context)).setCancelable(false).setTitle(com.pelrotia.app.grade5.math.R.string.license_title).setMessage(com.pelrotia.app.grade5.math.R.string.prepackaged_license_checking).create();
        currentDialog.show();
    }

    /**
     * Records that temporary access was used and clears SHOULD_VALIDATE_LICENCE, so
     * validateLicense stops requesting unless no days remain. This dialog is not stored in
     * currentDialog, so dismissDialog cannot close it.
     */
    private void showActivatedDialog() {
        preferences.putBoolean(Preferences.PrefKey.HAD_TEMPORARY_ACCESS, Boolean.valueOf(true));
        preferences.putBoolean(Preferences.PrefKey.SHOULD_VALIDATE_LICENCE, Boolean.valueOf(false));
        dismissDialog();
        (new AlertDialog.Builder(this.context)).setCancelable(false).setTitle(com.pelrotia.app.grade5.math.R.string.license_title).setMessage(com.pelrotia.app.grade5.math.R.string.license_activated).setPositiveButton(com.pelrotia.app.grade5.math.R.string.yes, null).show();
    }

    /**
     * On the first call only, it sets HAD_TEMPORARY_ACCESS and has the client schedule a timeout.
     * It then shows the day-count notice if the client reports licensed and not expired, and the
     * error dialog otherwise.
     */
    private void checkTemporaryAccess() {
        if (!Boolean.valueOf(this.preferences.getBoolean(Preferences.PrefKey.HAD_TEMPORARY_ACCESS, false))) {
            this.preferences.putBoolean(Preferences.PrefKey.HAD_TEMPORARY_ACCESS, Boolean.valueOf(true));
            this.licenseClient.scheduleTimeout();

        }
        if (!LicenseClient.isExpired(this.context) && LicenseClient.licensed)
        {
            showTempAccessDialog();
        }else
            showLicenseErrorDialog();


    }

    /**
     * True when a prepackaged license exists and either no days remain or SHOULD_VALIDATE_LICENCE
     * is set, which defaults to true. For example, with a license present, 3 days left and the
     * flag false, the result is false and validateLicense does nothing.
     */
    public Boolean isLicenseValid() {

        return ((loadPrepackagedLicense(this.context)).length() != 0) && ((LicenseClient.getRemainingDays(this.context) == 0L) || this.preferences.getBoolean(Preferences.PrefKey.SHOULD_VALIDATE_LICENCE, true));

    }


    /**
     * When requestLicense starts a request, the checking dialog waits for update to replace it.
     * When it returns false, the temporary-access path runs instead.
     */
    public void validateLicense() {
        String prepackagedLicense = loadPrepackagedLicense(this.context);
        if(isLicenseValid())
        {
            if (this.licenseClient.requestLicense(prepackagedLicense))
            {
                showCheckingDialog();
            } else
                checkTemporaryAccess();

        }
    }


    /**
     * Null data means the license was accepted. Anything else is a failure, shown with its own
     * text when it is a String and with the internet_error message otherwise. HAD_TEMPORARY_ACCESS
     * is set on failure too, so checkTemporaryAccess will not schedule another timeout.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data == null) {
            showActivatedDialog();
        } else {
            dismissDialog();

            String message = this.context.getResources().getString(com.pelrotia.app.grade5.math.R.string.internet_error);
            if (data instanceof String) {
                message = (String) data;
            }
            currentDialog = new AlertDialog.Builder(this.context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(com.pelrotia.app.grade5.math.R.string.license_title).setMessage(message).setPositiveButton(com.pelrotia.app.grade5.math.R.string.yes, null).setCancelable(false).show();
            this.preferences.putBoolean(Preferences.PrefKey.HAD_TEMPORARY_ACCESS, Boolean.valueOf(true));


        }
    }
}
