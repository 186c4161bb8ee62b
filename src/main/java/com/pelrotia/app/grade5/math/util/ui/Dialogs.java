/*
 * Builds and shows the app's AlertDialogs, each method choosing a message, an optional title and
 * icon, and the buttons with their listeners. Every dialog starts at the two builder overloads.
 * The helpers showOk, offerInstall and offerAction cover the repeated shapes: an OK-only dialog,
 * an install-from-market offer and a run-an-action offer. Three small listener classes adapt a
 * Runnable, an Intent and the beta-group link to DialogInterface callbacks. Many public methods
 * only forward to another, so several names produce the same dialog.
 */
package com.pelrotia.app.grade5.math.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.social.PlusSharer;

/**
 * The app's alert dialogs. Every method shows its dialog at once; a listener passed as null
 * makes its button only close the dialog.
 */
public class Dialogs
{
    /**
     * Log tag used by OpenIntent when no activity can handle its intent.
     */
    private static final String TAG = Dialogs.class.getName();

    /**
     * Runs an action when a button is pressed or when the dialog is dismissed.
     */
    static final class RunAction implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        /**
         * Run from onClick when the object is a button listener, or from onDismiss when it is a
         * dismiss listener. Each dialog here registers it in only one of those roles, so the
         * action runs once per close.
         */
        private final Runnable action;

        RunAction(final Runnable action)
        {
            this.action = action;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            action.run();
        }

        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            action.run();
        }
    } // class RunAction

    /**
     * Starts the given intent as a new task; without a matching activity nothing opens.
     */
    static final class OpenIntent implements DialogInterface.OnClickListener
    {
        private final Context context;
        private final Intent intent;

        OpenIntent(final Context context, final Intent intent)
        {
            this.context = context;
            // addFlags changes and returns the same Intent passed in. NEW_TASK is needed because
            // startActivity is called on a plain Context, which may not be an Activity.
            this.intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                // Catching the exception means a device without a matching app only logs it, and
                // the dialog still closes on the tap.
                Logger.logException(TAG, "No activity for " + intent, e);
            }
        }
    } // class OpenIntent

    /**
     * Button listener that opens the beta test group through PlusSharer with the Context captured
     * when the dialog was built.
     */
    static final class BetaGroupListener implements DialogInterface.OnClickListener
    {
        private final Context context;

        BetaGroupListener(final Context context)
        {
            this.context = context;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            PlusSharer.openBetaTestGroup(context);
        }
    } // class BetaGroupListener

    /**
     * Base of every dialog: a builder that carries only the message. Callers add the title, icon
     * and buttons, then call show().
     */
    private static AlertDialog.Builder builder(final Context context, final CharSequence message)
    {
        return new AlertDialog.Builder(context).setMessage(message);
    }

    private static AlertDialog.Builder builder(final Context context, final int messageId)
    {
        // Resolves the resource id to text first, so both overloads end in the CharSequence
        // version.
        return builder(context, context.getString(messageId));
    }

    private static void showOk(final Context context, final int messageId)
    {
        // One OK button with a null listener, so pressing it just closes the dialog.
        builder(context, messageId).setPositiveButton(R.string.ok, null).show();
    }

    private static void offerInstall(final Context context, final int messageId, final String packageName)
    {
        // The market link is the uri_app_market string with the package name appended. For
        // example, showInstallPrompt appends com.google.android.tts, and showInstallPromptDialog
        // appends this app's own package.
        final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.uri_app_market) + packageName));
        builder(context, messageId)
                .setPositiveButton(R.string.dialog_install, new OpenIntent(context, market))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void offerAction(final Context context, final int messageId, final Runnable action)
    {
        // The positive button reuses the install label but runs the caller's Runnable, so callers
        // decide what installing means. Cancel only closes the dialog.
        builder(context, messageId)
                .setPositiveButton(R.string.dialog_install, new RunAction(action))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ------------------------------------------------------------------ messages

    public static void showAlert(final Context context, final String message, final DialogInterface.OnClickListener listener)
    {
        // Same layout as showMessage, but with the alert icon.
        builder(context, message).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, listener).show();
    }

    public static void showMessage(final Context context, final String message, final DialogInterface.OnClickListener listener)
    {
        builder(context, message).setPositiveButton(R.string.ok, listener).show();
    }

    public static void showMessage(final Context context, final int messageId)
    {
        showOk(context, messageId);
    }

    public static void showInfo(final Context context, final int messageId)
    {
        showInfoDialog(context, messageId, null);
    }

    public static void showInfoDialog(final Context context, final int messageId, final DialogInterface.OnClickListener listener)
    {
        builder(context, messageId).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.ok, listener).show();
    }

    /**
     * An Integer is a string resource id; anything else is shown as its text.
     */
    public static void showError(final Context context, final Object error)
    {
        // Only a boxed Integer is looked up as a resource, so an int resource id passed here is
        // autoboxed and resolved. Any other object prints through String.valueOf, so a null error
        // shows the text null.
        final String message = (error instanceof Integer) ? context.getString((Integer) error) : String.valueOf(error);
        builder(context, message).setTitle(R.string.error).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, null).show();
    }

    public static void showContestPrize(final Context context, final String prize)
    {
        // The prize string fills the format argument of dialog_contest_prize.
        showMessage(context, context.getString(R.string.dialog_contest_prize, prize), null);
    }

    public static void showEmptyNameError(final Context context)
    {
        showOk(context, R.string.dialog_empty_name);
    }

    // ------------------------------------------------------------------ flow

    /**
     * Tells that there is no connection, then runs the action once the dialog is gone.
     */
    public static void showAndThen(final Activity activity, final Runnable action)
    {
        // Delegates to the Runnable overload of showNoConnectionDialog, which runs the action from
        // the dismiss listener after the dialog closes.
        showNoConnectionDialog(activity, action);
    }

    public static void showConfirmDialog(final Context context, final DialogInterface.OnClickListener parentListener,
            final DialogInterface.OnClickListener confirmListener)
    {
        // Because the dialog cannot be cancelled, Back and taps outside do nothing, and the user
        // must choose either the parent button or the confirm button.
        builder(context, R.string.dialog_reward_message).setTitle(R.string.get_your_prize).setCancelable(false)
                .setNegativeButton(R.string.dialog_reward_parent, parentListener)
                .setPositiveButton(R.string.dialog_reward_confirm, confirmListener)
                .show();
    }

    public static void showQuitDialog(final Context context, final int messageId, final DialogInterface.OnClickListener quitListener)
    {
        // Only the quit button carries a listener. Cancel just closes the dialog.
        builder(context, messageId)
                .setPositiveButton(R.string.dialog_quit, quitListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void showRestartPrompt(final Context context, final DialogInterface.OnClickListener restartListener)
    {
        // Later has no listener, so declining simply closes the prompt.
        builder(context, R.string.dialog_restart_message)
                .setPositiveButton(R.string.dialog_restart, restartListener)
                .setNegativeButton(R.string.later, null)
                .show();
    }

    public static void showUnlicensedDialog(final Context context, final Runnable action)
    {
        // The dialog cannot be cancelled, so OK is its only way out, and pressing OK runs the
        // action.
        builder(context, R.string.dialog_unlicensed).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                .setPositiveButton(R.string.ok, new RunAction(action))
                .show();
    }

    // ------------------------------------------------------------------ confirmations

    public static void confirmResetContents(final Context context, final DialogInterface.OnClickListener resetListener)
    {
        builder(context, R.string.dialog_reset_contents).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, resetListener)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public static void confirmResetData(final Context context, final String playerName, final DialogInterface.OnClickListener resetListener)
    {
        // The player's name fills the format argument of dialog_reset_data, so the warning names
        // whose data will be reset.
        builder(context, context.getString(R.string.dialog_reset_data, playerName)).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, resetListener)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * No and Back both run the cancel listener, so the caller's switch goes back.
     */
    public static void confirmSocialNetwork(final Context context, final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnClickListener allowListener)
    {
        builder(context, R.string.dialog_social_network).setCancelable(false)
                .setPositiveButton(R.string.yes, allowListener)
                .setNegativeButton(R.string.no, cancelListener)
                .show();
    }

    public static void showSchoolPrompt(final Context context, final DialogInterface.OnClickListener activateListener,
            final DialogInterface.OnClickListener schoolAppListener)
    {
        // Each button calls its own listener: activate on the positive button, the school app on
        // the negative one.
        builder(context, R.string.dialog_school_message)
                .setPositiveButton(R.string.activate, activateListener)
                .setNegativeButton(R.string.dialog_school_app, schoolAppListener)
                .show();
    }

    // ------------------------------------------------------------------ network

    public static void showNoConnectionDialog(final Context context)
    {
        // Goes to showNoConnection, not to the Runnable overload below, so no dismiss action is
        // attached.
        showNoConnection(context, null);
    }

    /**
     * The action runs once the dialog is gone, whichever way it was closed.
     */
    public static void showNoConnectionDialog(final Context context, final Runnable action)
    {
        // The action is a dismiss listener rather than the OK button's listener, so it runs
        // whether the dialog is closed by OK, by Back or by a tap outside.
        builder(context, R.string.dialog_no_connection).setTitle(R.string.internet_error)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new RunAction(action))
                .show();
    }

    public static void showNoConnection(final Context context)
    {
        // Same dialog as showNoConnectionDialog(Context), with a plain OK button.
        showNoConnection(context, null);
    }

    public static void showNoConnection(final Context context, final DialogInterface.OnClickListener listener)
    {
        builder(context, R.string.dialog_no_connection).setTitle(R.string.internet_error)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    public static void showNoNetworkDialog(final Context context)
    {
        // Alias of showNoConnection. Both network-dialog names show the same text and title.
        showNoConnection(context, null);
    }

    public static void showNoNetworkDialog(final Context context, final DialogInterface.OnClickListener listener)
    {
        showNoConnection(context, listener);
    }

    // ------------------------------------------------------------------ store, billing, downloads

    public static void showBillingSetupFailedDialog(final Activity activity, final Runnable action)
    {
        // Same close-then-act pattern as showNoConnectionDialog with a Runnable: the action runs
        // on any dismissal, not only on OK.
        builder(activity, R.string.dialog_billing_setup_failed)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new RunAction(action))
                .show();
    }

    public static void showBillingUnavailable(final Context context)
    {
        showOk(context, R.string.dialog_billing_unavailable);
    }

    public static void showInstallPromptDialog(final Context context)
    {
        // Offers installing this app itself, built from its own package name.
        offerInstall(context, R.string.dialog_install_prompt, context.getPackageName());
    }

    public static void showItemUnavailableDialog(final Context context)
    {
        showOk(context, R.string.dialog_item_unavailable);
    }

    public static void showProviderNotSetDialog(final Context context)
    {
        showOk(context, R.string.dialog_provider_not_set);
    }

    public static void showBusyDialog(final Context context)
    {
        showOk(context, R.string.dialog_busy);
    }

    public static void showStartedDialog(final Context context)
    {
        showOk(context, R.string.dialog_download_started);
    }

    public static void showFirstDownloadDialog(final Context context)
    {
        showOk(context, R.string.dialog_first_download);
    }

    // ------------------------------------------------------------------ speech

    public static void showInstallPrompt(final Context context)
    {
        // Offers installing Google's text-to-speech engine by its package name.
        offerInstall(context, R.string.dialog_tts_install, "com.google.android.tts");
    }

    public static void showLanguagePrompt(final Context context)
    {
        builder(context, R.string.dialog_tts_language)
                .setPositiveButton(R.string.dialog_install, new OpenIntent(context, new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ------------------------------------------------------------------ sharing and misc

    public static void showFacebookMissingDialog(final Context context, final Runnable marketOpener)
    {
        offerAction(context, R.string.dialog_facebook_missing, marketOpener);
    }

    public static void showGooglePlusMissingDialog(final Activity activity, final Runnable marketOpener)
    {
        offerAction(activity, R.string.dialog_google_plus_missing, marketOpener);
    }

    public static void showTwitterMissingDialog(final Context context, final Runnable marketOpener)
    {
        offerAction(context, R.string.dialog_twitter_missing, marketOpener);
    }

    public static void showSharingUnavailable(final Context context)
    {
        showOk(context, R.string.dialog_sharing_unavailable);
    }

    public static void showNoAppSelected(final Context context)
    {
        showOk(context, R.string.dialog_no_app_selected);
    }

    /**
     * Lists the power-ups a player can use, each with its description.
     */
    public static void showPowerUpsHelp(final Context context)
    {
        // Three entries, time, switch and joker, each written as name colon description and
        // separated by blank lines.
        final String help = context.getString(R.string.power_time) + " : " + context.getString(R.string.power_time_desc) + "\n\n"
                + context.getString(R.string.power_switch) + " : " + context.getString(R.string.power_switch_desc) + "\n\n"
                + context.getString(R.string.power_joker) + " : " + context.getString(R.string.power_joker_desc);
        builder(context, help).setTitle(R.string.dialog_power_ups_title).setPositiveButton(R.string.ok, null).show();
    }

    public static void showBetaTester(final Context context)
    {
        // Join hands off to BetaGroupListener. Cancel only closes the dialog.
        builder(context, R.string.dialog_beta_tester)
                .setPositiveButton(R.string.dialog_join, new BetaGroupListener(context))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
} // class Dialogs
