/*
 * Runs a rating request popup. The user is sent to the app store, and depending on the app version
 * and content they either get a thank-you or choose an application and email a request for a
 * licence code. canShow() gates the launch on the rating setting, the pack state, a static
 * popupShown flag and there being exactly one long note. finish() marks the pack state "consumed",
 * which blocks later shows. The outgoing store and email requests are tracked in
 * pendingRequestCode, and onResume() replays them as a cancelled result if no result arrived.
 */
package com.pelrotia.app.grade5.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.ItoochTracker;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.widget.BaseActivity;
import com.pelrotia.app.grade5.math.widget.OptionGridAdapter;

public class RatingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Process-wide guard: show() clears it on launch and finish() sets it back to true, so at most
     * one popup is open at a time.
     */
    private static boolean popupShown = true;
    private TextView titleView;
    private TextView messageView;
    private TextView summaryView;
    private GridView appList;
    private View mainLayout;
    private View selectAppLayout;
    private View starsView;
    private View buttonLayout;
    private static final String className = RatingActivity.class.getName();
    /**
     * Request code still waiting for an answer, or 0 when none is. It lets onResume() handle a
     * return from the store or mail app that delivered no result.
     */
    private int pendingRequestCode = 0;
    /**
     * Set when the store request comes back, so finish() can tell an accepted rating from a
     * dismissal.
     */
    private boolean returnedFromStore = false;

    public static boolean isRatingPopupEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.rating_popup);
    }

    private void showThanks() {
        Preferences preferences = Preferences.getInstance(this);

        // Saves the current content under CONTENT_RACOLED before the thank-you text that says
        // chapters are unlocked is shown.
        preferences.putContent(Preferences.ContentKey.CONTENT_RACOLED, preferences.getCurrentContent());

        ((ImageView) findViewById(R.id.itooch)).setImageResource(R.drawable.ic_review_feedback_character);
        titleView.setText(getString(R.string.request_result_thanks));
        messageView.setText(getString(R.string.rating_message_chapters_unlocked));
        // Phones drop the stars completely, while other devices keep their space so the layout
        // does not shift.
        starsView.setVisibility(DisplayUtils.isPhone() ? View.GONE : View.INVISIBLE);
        buttonLayout.setVisibility(View.GONE);
    }

    public static boolean canShow(Context context) {
        boolean contentLocked = false;
        // The pack state defaults to "undefined". Only that value leaves the content unlocked;
        // "consumed" and any other stored value count as locked.
        boolean canShow = !LocaleUtil.isRatingDisabled();

        if (canShow) {
            String consuming = Preferences.getInstance(context).getPackState("undefined");
            boolean consumed = consuming.equals("consumed");

            if (!consumed) {
                boolean consumedUnlimite = consuming.equals("undefined");

                contentLocked = !consumedUnlimite;
            } else {
                contentLocked = true;
            }

            NoteDao noteDao = new NoteDao(context);
            // Needs exactly one long note, so the popup is offered when the first one exists and
            // not after more are added.
            canShow = isRatingPopupEnabled(context)
                    && popupShown
                    && !contentLocked
                    && (noteDao.countLongNotes() == 1);
        }

        return canShow;
    }

    public static void show(Context context) {
        if (canShow(context)) {
            Intent intent = new Intent(context, RatingActivity.class);

            context.startActivity(intent);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }

            popupShown = false;
        }
    }

    private void openStore() {
        Intent intent = NetworkUtils.getStoreIntent(this);

        if (intent != null) {
            ItoochTracker.sendItoochEvent(this, "Rating racolage", "Rating racolage Accepted");
            // The request code is stored so that onResume() can still route the return through
            // onActivityResult(). If no store intent is available, nothing happens.
            startActivityForResult(intent, 2938097);
            pendingRequestCode = 2938097;
        }
    }

    private void showAppPicker() {
        // Guarded by visibility so a repeated call does not rebuild the adapter and lose the
        // current pick. The accept button becomes "yes" and then sends the licence email.
        if (selectAppLayout.getVisibility() != View.VISIBLE) {
            selectAppLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            titleView.setText(getString(R.string.request_result_thanks));
            ((Button) findViewById(R.id.rating_accept)).setText(R.string.yes);
            appList.setAdapter(new OptionGridAdapter(this, getResources().getStringArray(R.array.applications)));
        }
    }

    private int getSelectedApp() {
        // Reads a static index kept by the adapter; a negative value means the user has not picked
        // an application yet.
        return OptionGridAdapter.selectedIndex;
    }

    private void sendLicenseEmail() {
        int selection = getSelectedApp();

        if (selection < 0) {
            //User didn't select an application
            Dialogs.showNoAppSelected(this);
        } else {
            String level = getResources().getStringArray(R.array.applications)[selection];
            // Builds a mailto URI with the chosen application name as the subject and in the body.
            // ACTION_SENDTO with this data goes to email apps.
            Uri mail = Uri.parse("mailto:"
                    + getString(R.string.license_code_email)
                    + "?subject=" + level
                    + "&body=" + getString(R.string.license_code_email_body, level));
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(mail);

            startActivityForResult(mailIntent, 72762);
            pendingRequestCode = 72762;
        }
    }

    private void showEmailSent() {
        // Runs only when the main layout is hidden, meaning the app picker is up. It brings the
        // main layout back showing only the sent message.
        if (mainLayout.getVisibility() != View.VISIBLE) {
            messageView.setText(R.string.email_sent);
            titleView.setVisibility(View.GONE);
            starsView.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.GONE);
            selectAppLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        findViewById(R.id.rating_accept).setOnClickListener(this);
        findViewById(R.id.rating_deny).setOnClickListener(this);
    }

    @Override
    public void finish() {
        // popupShown is set back and the pack state is marked "consumed", so canShow() returns
        // false from now on. A dismissal is tracked unless the user came back from the store.
        super.finish();
        popupShown = true;
        Preferences.getInstance(this).setPackState("consumed");

        if (!returnedFromStore) {
            ItoochTracker.sendItoochEvent(this, "Rating racolage", "Rating racolage Denied");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers onActivityResult() before onResume(), so a real result clears
        // pendingRequestCode here and onResume() does not handle it a second time.
        switch (requestCode) {
            case 2938097:
                returnedFromStore = true;
                PackDao packDao = new PackDao(this);
                ContentItem pack = packDao.findCurrent();

                // Lite versions whose content can still be downloaded or used directly go on to
                // the application picker; every other case gets the thank-you view.
                if ((!LocaleUtil.isFullVersion()
                        && (packDao.hasDownloadable() || pack.isDirectlyUsable()))) {
                    showAppPicker();
                } else {
                    showThanks();
                }
                break;
            case 72762:
                showEmailSent();
                break;
        }

        // Cleared for every request code, so each pending request is handled once.
        pendingRequestCode = 0;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.rating_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        bindCloseButton();

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        summaryView = (TextView) findViewById(R.id.summary);
        appList = (GridView) findViewById(R.id.list);
        mainLayout = findViewById(R.id.mainLayout);
        selectAppLayout = findViewById(R.id.selectAppLayout);
        starsView = findViewById(R.id.stars);
        buttonLayout = findViewById(R.id.buttonLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        messageView.setTypeface(FontUtil.getTypeface());
        titleView.setTypeface(FontUtil.getTypeface());
        summaryView.setTypeface(FontUtil.getTypeface());

        // A return with no result delivered is still handled, with RESULT_CANCELED and null data.
        // The handlers above ignore both values.
        if (pendingRequestCode != 0) {
            //Handle the pending request when coming back to this screen
            onActivityResult(pendingRequestCode, Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);

        switch (v.getId()) {
            case R.id.rating_deny:
                finish();
                break;
            case R.id.rating_accept:
                // The same accept button opens the store while the main layout is visible and
                // sends the licence email once the picker has replaced it.
                if (mainLayout.getVisibility() == View.VISIBLE) {
                    openStore();
                } else {
                    sendLicenseEmail();
                }
                break;
        }
    }
}
