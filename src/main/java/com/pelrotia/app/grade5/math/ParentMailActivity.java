/*
 * Shows a one-time popup that invites a parent to give an email address for the newsletter, then
 * switches to a thank-you view once the address is accepted. The static show() launches the screen
 * only when canShow() allows it. canShow() needs three things: the static shouldShow flag, no
 * stored HAS_FINISHED_PARENT_MAIL preference, and the NEWSLETTER_POPUP locale feature flag.
 * onDestroy() always writes that preference, so once the screen closes the popup is not offered
 * again. The state field records whether the subscription went through, and onDestroy() reads it
 * to decide whether to send a "closed" tracking event.
 */
package com.pelrotia.app.grade5.math;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.util.ItoochTracker;
import com.pelrotia.app.grade5.math.util.EmailUtils;
import com.pelrotia.app.grade5.math.util.KeyboardUtils;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.license.NewsletterClient;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

import java.util.ArrayList;

public class ParentMailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    /**
     * Starts the popup when canShow() allows it and uses a zoom transition if the caller is an
     * Activity. It then clears shouldShow so that repeated calls make no second copy while this
     * one is open.
     */
    public static void show(Context context) {
        if (canShow(context)) {
            Intent intent = new Intent(context, ParentMailActivity.class);

            context.startActivity(intent);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }

            shouldShow = false;
        }
    }

    private static boolean canShow(Context context) {
        // LocaleUtil is initialised here because the feature-flag lookup below depends on it, and
        // this static path can run before any screen has done so.
        LocaleUtil.init(context);
        return shouldShow
                && !Preferences.getInstance(context)
                .getBoolean(Preferences.PrefKey.HAS_FINISHED_PARENT_MAIL, false)
                && LocaleUtil.isEnabled(context, LocaleUtil.FeatureFlag.NEWSLETTER_POPUP);
    }

    private MailState state;
    /**
     * Process-wide guard: false from the moment show() launches the screen until onDestroy() sets
     * it back to true.
     */
    private static boolean shouldShow = true;
    private TextView title;
    private TextView message;
    private Button submitButton;
    private ImageView mascotImage;
    private AutoCompleteTextView emailField;
    private TextView errorMessage;

    enum MailState {
        INITIAL, FINAL
    }

    /**
     * Only FINAL changes the views, because the inflated layout already is the initial look. The
     * new state is stored last, and onDestroy() reads it.
     */
    private void setState(MailState state) {
        switch (state) {
            case INITIAL:
                //already instantiated
                break;
            case FINAL:
                title.setText(R.string.mail_thanks);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parentMailMainTextSizeEnd));
                message.setText(R.string.mail_have_fun);
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parentMailMainTextSizeEnd));
                mascotImage.setImageResource(R.drawable.ic_review_feedback_character);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mascotImage.getLayoutParams();
                // Gives the mascot 30dp above and below, now that the field, button and error are
                // gone and it sits in the centred layout.
                layoutParams.setMargins(0, DisplayUtils.dpToPx(30), 0, DisplayUtils.dpToPx(30));
                mascotImage.setLayoutParams(layoutParams);
                submitButton.setVisibility(View.GONE);
                emailField.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
                layout.setGravity(Gravity.CENTER);
                layout.setPadding(0, 0, 0, 0);
                break;
        }

        this.state = state;
    }

    /**
     * Has a side effect: an invalid address makes the error text visible. A later valid submit
     * does not hide the error again, but the FINAL state removes it.
     */
    private boolean isValidEmail(String email) {
        boolean valid = false;
        if (EmailUtils.isValid(email)) {
            valid = true;
        } else {
            errorMessage.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    private void bindViews() {
        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);
        submitButton = (Button) findViewById(R.id.mail_submit);
        emailField = (AutoCompleteTextView) findViewById(R.id.editTextEmail);
        mascotImage = (ImageView) findViewById(R.id.itooch);
        errorMessage = (TextView) findViewById(R.id.mail_error_message);
    }

    /**
     * Switches to the thank-you view before the subscribe request is sent, so the UI changes even
     * while the request is still going.
     */
    private void submitEmail() {
        String email = emailField.getText().toString();

        if (isValidEmail(email)) {
            setState(MailState.FINAL);
            new NewsletterClient(getApplicationContext()).subscribe(email);
        }
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        // Needs submitButton, so bindViews() must run before this method; in the other order this
        // line would throw a NullPointerException.
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parent_mail);

        bindViews();
        bindCloseButton();
        setState(MailState.INITIAL);

        // Pre-fills the field with the first account email on the device, if there is one;
        // otherwise the field stays empty.
        ArrayList<String> emails = EmailUtils.getAccountEmails(getApplicationContext(), null);

        if (!emails.isEmpty()) {
            emailField.setText(emails.iterator().next());
        }

        emailField.setOnEditorActionListener(this);
        findViewById(R.id.parent_mail_layout).setOnTouchListener(this);
        // Keeps the soft keyboard hidden when the window opens, even though the email field may
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // Marks the popup as finished on every destroy, including a plain close. Together with
        // shouldShow being reset, this leaves the persisted preference as the only thing that
        // blocks later shows.
        super.onDestroy();
        shouldShow = true;
        Preferences.getInstance(getApplicationContext()).putBoolean(Preferences.PrefKey.HAS_FINISHED_PARENT_MAIL, true);

        if (state != MailState.FINAL) {
            ItoochTracker.sendItoochEvent(this, "Racolage mail", "Racolage mail Popup closed");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions such as Done arrive with a null event, so only a real Enter key event hides
        // the keyboard here. Returning false lets the editor still apply its default action.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtils.hideKeyboard(this, emailField);
        }

        return false;
    }

    @Override
    public void onSingleClick(View view) {
        super.onSingleClick(view);

        // Every other clicked view, such as the close button wired by the base class, closes the
        // popup.
        if (view == submitButton) {
            submitEmail();
        } else {
            finish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // hide the keyboard when the layout is touched
        boolean handled = false;

        // Returning true on ACTION_DOWN claims the gesture for this listener. Every other action
        // returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(this, emailField);
            handled = true;
        }

        return handled;
    }
}
