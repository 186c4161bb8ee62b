/*
 * Shares links on Facebook from one activity. A share either presents the native share dialog at
 * once or, under shareRequested, stores its arguments in pendingShare and starts a login or
 * permission request. The SDK reports status changes through FacebookSessionCallback to
 * onSessionStateChanged, which asks for publish_actions while it is missing and otherwise replays
 * the stored share once the session is opened. onDestroy closes the active session and clears its
 * token.
 */
package com.pelrotia.app.grade5.math.util.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.WebViewActvity;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Wraps the Facebook session and share dialog for one activity. The host activity must forward
 * onCreate, resume, onPause, onStop, onSaveInstanceState, onDestroy and onActivityResult so the
 * lifecycle helper can track the session and dialog.
 */
public class FacebookSharer {
    private final Activity activity;
    private final UiLifecycleHelper lifecycleHelper;
    private static String logTag = FacebookSharer.class.getName();
    /**
     * The single publish permission; login and permission requests ask for this list, and a
     * session counts as able to share only when its permissions contain every entry.
     */
    private static final List<String> publishPermissions = Arrays.asList("publish_actions");
    /**
     * One holder for a deferred share; storing a new one overwrites the previous, so only the
     * latest request is replayed.
     */
    private final PendingShare pendingShare = new PendingShare();
    /**
     * Set when a publish-permission request goes out, so the status change it triggers does not
     * send a second one; the next callback that sends no request clears it.
     */
    private boolean permissionRequestPending = false;
    /**
     * Gates the deferred-share branches in shareWithPendingState; while false, a share goes
     * straight to the native dialog without touching the session.
     */
    private boolean shareRequested = false;
    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * UiLifecycleHelper is built with it.
     */
    private final Session.StatusCallback sessionCallback = new FacebookSessionCallback(this);

    /**
     * performPendingShare acts only on SHARE; any other stored action is simply reset to NONE.
     */
    enum ShareAction {
        NONE, SHARE, SHARE_WITH_WEBVIEW
    }


    public FacebookSharer(Activity activity) {
        this.activity = activity;
        pendingShare.state = ShareAction.NONE;
        lifecycleHelper = new UiLifecycleHelper(activity, sessionCallback);
    }

    /**
     * Offline, only the no-connection dialog appears. Otherwise the page URI is pinned to the
     * Facebook package, and if starting it throws, for example because that app is absent, the web
     * URL opens in WebViewActvity instead.
     */
    public static void openFacebookPage(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Dialogs.showNoConnectionDialog(context);
        } else {
            try {
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.facebook_page)));
                i.setPackage("com.facebook.katana");
                context.startActivity(i);
            } catch (Exception e) {
                Logger.logException(logTag, "Activity not found", e);
                WebViewActvity.open(context, context.getString(R.string.facebook_url));
            }

        }
    }

    void onSessionStateChanged(final Session session, SessionState state, Exception exception) {
        // A cancelled login or refused authorization drops the deferred share, so a later session
        // opening does not replay it.
        if (pendingShare.state != ShareAction.NONE && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
            pendingShare.state = ShareAction.NONE;
        }

        List<String> permissions = session.getPermissions();
        for (String permission : permissions) {
            Logger.logVerbose(logTag, "Permission " + permission);
        }

        // Example: a login opens the session with basic permissions only, so this branch sends the
        // publish request and sets the flag; the callback after the grant finds publish_actions
        // present, clears the flag and, in state OPENED_TOKEN_UPDATED, replays the share.
        if (!containsAll(publishPermissions, permissions) && !permissionRequestPending && isSessionOpen()) {
            // We need permissions now.
            permissionRequestPending = true;
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, publishPermissions));
        } else {
            permissionRequestPending = false;
            if (state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENED) {
                performPendingShare();
            }
        }
    }

    /**
     * True when every element of a is found in b, so an empty a is always satisfied.
     */
    private boolean containsAll(Collection<String> a, Collection<String> b) {
        for (String p : a) {
            if (!b.contains(p)) {
                return false;
            }
        }
        return true;
    }

    private FacebookDialog.ShareDialogBuilder buildShareDialog(String name, String description, String link, String picture, String caption) {
        FacebookDialog.ShareDialogBuilder shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity);
        // The parameter order here puts picture before caption, unlike shareWithPendingState; the
        // casts keep the chained result typed as ShareDialogBuilder.
        return (FacebookDialog.ShareDialogBuilder) ((FacebookDialog.ShareDialogBuilder) ((FacebookDialog.ShareDialogBuilder) shareDialogBuilder
                .setName(name))
                .setDescription(description))
                .setPicture(picture)
                .setLink(link)
                .setCaption(caption);
    }

    /**
     * A failed package lookup also shows the missing-app dialog offering the market listing, so a
     * false return needs no further handling by the caller.
     */
    private boolean isFacebookInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logInfo(logTag, "Error while opening Facebook app");
            Dialogs.showFacebookMissingDialog(context, new FacebookMarketOpener(this, context));
        }
        return false;
    }

    /**
     * When no active session exists, one is created, made active and closed at once, so afterwards
     * the active session is always a closed one, which login then replaces through
     * openActiveSession.
     */
    private void closeSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(activity);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }

    }

    /**
     * The state is read and reset before sharing, so a replayed share that must defer again and
     * stores SHARE anew is not wiped afterwards; the other fields are left intact and read below.
     */
    private void performPendingShare() {
        // Copy needed pending state.
        final ShareAction state = pendingShare.state;

        // Reset the pending state.
        pendingShare.state = ShareAction.NONE;

        // Perform a pending state action if any.
        if (state.equals(ShareAction.SHARE)) {
            shareWithPendingState(pendingShare.name, pendingShare.description, pendingShare.link, pendingShare.caption, pendingShare.picture);
        }
    }

    private boolean isSessionOpen() {
        return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
    }

    /**
     * Creates an active session with the app id when none exists. onActivityResult relies on
     * this, since it dereferences the active session without a null check.
     */
    public void resume() {
        lifecycleHelper.onResume();
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session.Builder(activity).setApplicationId(activity.getString(R.string.facebook_app_id)).build());
        }
        AppEventsLogger.activateApp(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding lets a session that is logging in or requesting permissions finish and report
        // through sessionCallback.
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState) {
        lifecycleHelper.onCreate(savedInstanceState);
    }

    /**
     * Plain shares carry no picture.
     */
    public void share(String name, String description, String link, String caption) {
        shareWithPendingState(name, description, link, caption, null);
    }

    // Called under these names by MenuFragment and FacebookShareListener.
    public void shareFeed(String name, String description, String link, String caption) {
        share(name, description, link, caption);
    }

    public void publishFeed(String name, String description, String link, String caption) {
        share(name, description, link, caption);
    }

    /**
     * Offline shows a no-connection dialog, and a missing Facebook app shows its install dialog;
     * otherwise the share opens the native dialog or is deferred. Any exception along the way is
     * logged and swallowed.
     */
    public void shareWithPendingState(String name, String description, String link, String caption, String picture) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Dialogs.showNoConnectionDialog(activity);
        } else {
            try {
                if (isFacebookInstalled(activity)) {
                    if (!isSessionOpen() && shareRequested) {
                        // Start a login to create a facebook session before trying to share.
                        pendingShare.state = ShareAction.SHARE;
                        pendingShare.name = name;
                        pendingShare.description = description;
                        pendingShare.link = link;
                        pendingShare.caption = caption;
                        pendingShare.picture = picture;
                        login();

                    } else {
                        final Session session = Session.getActiveSession();
                        if (shareRequested && !containsAll(publishPermissions, session.getPermissions())) {
                            // A facebook session was created but without permissions to share.
                            pendingShare.state = ShareAction.SHARE;
                            pendingShare.name = name;
                            pendingShare.description = description;
                            pendingShare.link = link;
                            pendingShare.caption = caption;
                            pendingShare.picture = picture;
                            // Called directly with a null exception: the session is open and the
                            // permission is missing, so unless a request is already outstanding
                            // this sends the publish request, and the share replays from the
                            // callback that follows.
                            onSessionStateChanged(session, session.getState(), null);
                        } else {
                            final FacebookDialog.ShareDialogBuilder builder = buildShareDialog(name, description, link, picture, caption);
                            final FacebookDialog shareDialog = builder.build();
                            lifecycleHelper.trackPendingDialogCall(shareDialog.present());
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logException(logTag, "Error while sharing on Facebook", e);
            }
        }
    }

    public void onStop() {
        lifecycleHelper.onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        lifecycleHelper.onSaveInstanceState(outState);
    }

    public void onPause() {
        lifecycleHelper.onPause();
    }

    public void onDestroy() {
        lifecycleHelper.onDestroy();
        // Runs on every destroy and clears the token, so the next activity instance must log in
        // again before sharing through the deferred path.
        closeSession();
    }

    public void login() {
        final Session session = Session.getActiveSession();
        // A missing, already opened or closed session is replaced through openActiveSession with
        // the login UI allowed; a created but unopened session, such as the one resume builds, is
        // opened directly with publish_actions.
        if (session == null || session.isOpened() || session.isClosed()) {
            Session.openActiveSession(activity, true, sessionCallback);
        } else if (!session.isOpened() && !session.isClosed()) {
            Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(publishPermissions).setCallback(sessionCallback);
            session.openForPublish(openRequest);

        }
    }

    /**
     * Arguments of a share deferred until a session or permission arrives; only state is reset
     * after use.
     */
    private class PendingShare {
        ShareAction state;
        String name;
        String description;
        String picture;
        String link;
        String caption;
    }
}
