/*
 * Runs a feedback form where the user picks like or dislike, a type (congrats, bug or idea), an
 * email, a message and whether to attach a screenshot, with each click writing straight into one
 * FeedbackData built in onCreate. onSendFeedback checks the connection, validates, remembers the
 * email in private SharedPreferences, swaps the form for a sending panel and posts the data
 * through FeedbackClient. FeedbackPoster turns the client's notification into an error, rating or
 * bad-feedback result panel, and a positive non-bug result can offer a rating that opens the app's
 * market page. If the form is never sent, onDestroy hands the data to FeedbackTask instead, while
 * the feedbackSent and ratingAccepted flags decide whether finish logs a declined rating.
 */
package com.pelrotia.app.grade5.math;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.EmailUtils;
import com.pelrotia.app.grade5.math.util.KeyboardUtils;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.util.license.FeedbackClient;
import com.pelrotia.app.grade5.math.util.license.FeedbackClient.FeedbackData;
import com.pelrotia.app.grade5.math.util.license.FeedbackClient.FeedbackType;
import com.pelrotia.app.grade5.math.widget.ButtonColorFilter;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Observes one FeedbackClient submission and, when it reports, updates the outer activity's
     * result panel.
     */
    private class FeedbackPoster implements Observer {

        public void send(FeedbackData request) {

            FeedbackClient feedbackClient = new FeedbackClient(FeedbackActivity.this.getApplicationContext());
            feedbackClient.addObserver(this);
            feedbackClient.submitFeedback(request);
        }

        @Override
        public void update(Observable observable, Object data) {

            // onDestroy nulls resultLayout and feedbackRequest, so a reply arriving after the
            // activity is gone is dropped here instead of touching released views.
            if (FeedbackActivity.this.resultLayout != null) {

                // When compactLayout is false, the panel's layout height is cut to 87 percent; for
                // example 600 px becomes 522 px.
                if (!FeedbackActivity.this.compactLayout) {

                    RelativeLayout panel = (RelativeLayout) FeedbackActivity.this.findViewById(R.id.rl_popupFeedBackContent);
                    double height = ((RelativeLayout.LayoutParams) panel.getLayoutParams()).height;
                    ((RelativeLayout.LayoutParams) panel.getLayoutParams()).height = (int) (height * 0.87);
                }

                FeedbackActivity.this.resultLayout.setVisibility(View.VISIBLE);
                FeedbackActivity.this.requestLayout.setVisibility(View.GONE);

                // Any non-null value counts as a failed submission; on success, only a like on a
                // congrats or idea request reaches the rating branch, while a dislike or a bug
                // report gets the bad-feedback panel.
                if (data != null) {

                    FeedbackActivity.this.showErrorResult();

                } else if (FeedbackActivity.this.feedbackRequest.like && FeedbackActivity.this.feedbackRequest.type != FeedbackType.BUG) {

                    // With the rating_feedback flag off, the thank-you state appears at once; with
                    // it on, the thanks text, stars and rating layout are shown so the user can
                    // choose.
                    if (!FeedbackActivity.this.getResources().getBoolean(R.bool.rating_feedback)) {

                        FeedbackActivity.this.showRatingAcceptedResult();

                    } else {

                        FeedbackActivity.this.resultThanks.setVisibility(View.VISIBLE);
                        FeedbackActivity.this.findViewById(R.id.stars).setVisibility(View.VISIBLE);
                        FeedbackActivity.this.ratingLayout.setVisibility(View.VISIBLE);
                    }

                } else {

                    FeedbackActivity.this.showBadFeedbackResult();
                }
            }
        }
    }

    private ImageView likeIcon;
    private ImageView dislikeIcon;
    private ImageView bravoIcon;
    private ImageView bugIcon;
    private ImageView ideaIcon;
    private ImageView screenshotIcon;

    private TextView likeLabel;
    private TextView subjectLabel;
    private TextView emailLabel;
    private TextView messageLabel;

    private AutoCompleteTextView emailInput;
    private EditText messageInput;

    /**
     * The single request being built; clicks and onSendFeedback write into it, and onDestroy nulls
     * it.
     */
    private FeedbackData feedbackRequest;

    private RelativeLayout contentLayout;

    private RelativeLayout requestLayout;
    private RelativeLayout resultLayout;

    private ImageView resultCharacter;
    private TextView resultTitle;
    private TextView resultThanks;

    private ButtonColorFilter sendButton;

    private LinearLayout ratingLayout;

    /**
     * Taken from isTablet in onCreate; when false, FeedbackPoster shrinks the content panel.
     */
    private boolean compactLayout;
    /**
     * Set once the request is handed to FeedbackPoster, so onDestroy does not submit it again and
     * finish knows a result was shown.
     */
    private boolean feedbackSent = false;
    /**
     * Set only after the market page opened; finish logs a declined rating when feedback was sent
     * but this is still false.
     */
    private boolean ratingAccepted = false;

    /**
     * Returns "" when no email was saved, which onCreate detects by length so it can fall back to
     * an account email.
     */
    public static String getLastEmail(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("ActivityFeedBack:sharedPreferencesFeedback",
                Context.MODE_PRIVATE);

        return preferences.getString("ActivityFeedBack:sharedPreferencesFeedback:lastEmailUsed", "");
    }

    /**
     * Starts the form without a question id, which onCreate then records as "N/A".
     */
    public static void launch(Context from, String screenshotPath) {

        launchWithQuestion(from, screenshotPath, null);
    }

    /**
     * Both extras are always put, so an activity started here always has extras for onCreate; a
     * null question id still becomes "N/A" because Bundle.getString returns the default for a null
     * value.
     */
    public static void launchWithQuestion(Context from, String screenshotPath, String questionId) {

        Intent intent = new Intent(from, FeedbackActivity.class);
        intent.putExtra("ActivityFeedBack:screenShotFeedback", screenshotPath);
        intent.putExtra("ActivityFeedBack:questionId", questionId);
        from.startActivity(intent);
    }

    public static void saveLastEmail(Context context, String lastEmail) {

        SharedPreferences preferences = context.getSharedPreferences("ActivityFeedBack:sharedPreferencesFeedback",
                Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        preferences.edit().putString("ActivityFeedBack:sharedPreferencesFeedback:lastEmailUsed", lastEmail)
                .apply();
    }

    /**
     * Keeps the switch image and the request's needsLogin flag in step; the screenshot toggle in
     * onSingleClick keeps the same pairing.
     */
    private void setScreenshotAttached(boolean attached) {

        if (attached) {

            this.screenshotIcon.setImageResource(R.drawable.button_on);

        } else {

            this.screenshotIcon.setImageResource(R.drawable.button_off);
        }

        this.feedbackRequest.needsLogin = attached;
    }

    /**
     * Checks all four rules instead of stopping at the first failure, marks each failing label
     * (and the input too for email and message) with an error, and returns false if any rule
     * failed. Relies on onSendFeedback having already copied the email and message into the
     * request.
     */
    private boolean validateForm() {

        boolean valid = true;

        // Keeps the required-field text once loaded so later checks reuse it.
        String errorMessage = null;

        if (this.feedbackRequest.like == null) {

            valid = false;

            errorMessage = this.getString(R.string.required_field);

            this.likeLabel.setError(errorMessage);
        }

        if (this.feedbackRequest.type == FeedbackType.UNDEFINED) {

            valid = false;

            if (errorMessage == null) {
                errorMessage = this.getString(R.string.required_field);
            }

            this.subjectLabel.setError(errorMessage);
        }

        // An empty address and one EmailUtils rejects both fail here.
        if (this.feedbackRequest.email.isEmpty() || !EmailUtils.isValidEmail(this.feedbackRequest.email)) {

            valid = false;

            if (errorMessage == null) {
                errorMessage = this.getString(R.string.required_field);
            }

            this.emailLabel.setError(errorMessage);
            this.emailInput.setError(errorMessage);
        }

        // Bug reports and ideas need more than 10 characters: a 10-character message fails and an
        // 11-character one passes; congrats has no length rule.
        if ((this.feedbackRequest.type == FeedbackType.BUG || this.feedbackRequest.type == FeedbackType.IDEA)
                && (this.feedbackRequest.message.isEmpty() || this.feedbackRequest.message.length() <= 10)) {

            valid = false;

            errorMessage = this.getString(R.string.feedback_error_message_min_char);

            this.messageLabel.setError(errorMessage);
            this.messageInput.setError(errorMessage);
        }

        return valid;
    }

    /**
     * Switches the result panel to its thank-you state: hides the stars, thanks text and rating
     * layout, swaps in its own character image and enlarges the title.
     */
    private void showRatingAcceptedResult() {

        this.findViewById(R.id.stars).setVisibility(View.GONE);
        this.resultThanks.setVisibility(View.INVISIBLE);
        this.ratingLayout.setVisibility(View.GONE);
        // The title and character margins below are raw pixels (-100/-50 and 90/50 for
        // non-phone/phone), while the character height goes through dpToPx: 175 dp on a phone, 330
        // dp on a tablet, 275 dp otherwise.
        this.resultCharacter.setImageResource(R.drawable.ic_review_feedback_character);
        ((RelativeLayout.LayoutParams) this.resultTitle.getLayoutParams()).topMargin = !DisplayUtils.isPhone() ? -100 : -50;
        ((RelativeLayout.LayoutParams) this.resultCharacter.getLayoutParams()).topMargin = !DisplayUtils.isPhone() ? 90 : 50;
        ((RelativeLayout.LayoutParams) this.resultCharacter.getLayoutParams()).height = DisplayUtils
                .dpToPx(!DisplayUtils.isPhone() ? (!DisplayUtils.isTablet() ? 275 : 330) : 175);
        // Scales from the current size, so a 20 px title becomes 28 px on devices that are not
        // tablets and stays 20 px on tablets; a second call would scale it again.
        this.resultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (!DisplayUtils.isTablet() ? this.resultTitle.getTextSize() * 1.4f : this.resultTitle.getTextSize() * 1.0f));
        this.resultTitle.setText(R.string.text_feedback_rating_result_title_ratingAccepted);
    }

    /**
     * Shows the failure panel with the address from feedback_email added after the error text as a
     * mailto link.
     */
    private void showErrorResult() {

        this.resultThanks.setVisibility(View.GONE);

        this.resultCharacter.setImageResource(R.drawable.ic_error_feedback_character);

        String email = this.getString(R.string.feedback_email);

        String message = this.getString(R.string.text_feedback_request_result_title_errorFeedback);

        this.resultTitle.setText(Html.fromHtml(message + " <a href=\"mailto:" + email + "\">" + email + "</a>"));
        // LinkMovementMethod makes the link inside the Html text respond to taps; without it the
        // anchor would be shown but could not be opened.
        this.resultTitle.setMovementMethod(LinkMovementMethod.getInstance());
        // Shrinks the current title size by 10 percent, for example from 30 px to 27 px.
        this.resultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.resultTitle.getTextSize() * 0.9));

        ((RelativeLayout.LayoutParams) this.resultTitle.getLayoutParams()).topMargin = DisplayUtils
                .dpToPx(!DisplayUtils.isPhone() ? 40 : 30);
    }

    /**
     * Panel for a dislike or a bug report: no thanks line, the bad-feedback character and title,
     * and a top margin of 40 dp (30 dp on phones).
     */
    private void showBadFeedbackResult() {

        this.resultThanks.setVisibility(View.GONE);
        this.resultCharacter.setImageResource(R.drawable.ic_bad_feedback_character);
        this.resultTitle.setText(R.string.text_feedback_request_result_title_badFeedback);

        ((RelativeLayout.LayoutParams) this.resultTitle.getLayoutParams()).topMargin = DisplayUtils
                .dpToPx(!DisplayUtils.isPhone() ? 40 : 30);
    }

    /**
     * The send button is made invisible rather than gone, so the layout keeps its space while the
     * button takes no further taps.
     */
    private void showSendingState() {

        this.contentLayout.setVisibility(View.GONE);
        this.requestLayout.setVisibility(View.VISIBLE);

        this.sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Besides the base binding, this wires the six choice icons to this activity's click handling
     * and lets taps on the form area reach onTouch to dismiss the keyboard.
     */
    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();

        this.likeIcon = (ImageView) this.findViewById(R.id.imageViewLike);
        this.dislikeIcon = (ImageView) this.findViewById(R.id.imageViewDislike);
        this.bravoIcon = (ImageView) this.findViewById(R.id.imageViewBravo);
        this.bugIcon = (ImageView) this.findViewById(R.id.imageViewBug);
        this.ideaIcon = (ImageView) this.findViewById(R.id.imageViewIdea);
        this.screenshotIcon = (ImageView) this.findViewById(R.id.imageViewAttachScreenshot);

        this.likeIcon.setOnClickListener(this);
        this.dislikeIcon.setOnClickListener(this);
        this.bravoIcon.setOnClickListener(this);
        this.bugIcon.setOnClickListener(this);
        this.ideaIcon.setOnClickListener(this);
        this.screenshotIcon.setOnClickListener(this);

        this.contentLayout = (RelativeLayout) this.findViewById(R.id.rl_feedback_content);

        this.contentLayout.setOnTouchListener(this);
    }

    /**
     * Applies the default typeface to the form, rating and result labels; onResume calls it, so it
     * runs on each return to the screen.
     */
    public void applyTypefaces() {

        this.likeLabel.setTypeface(FontUtil.getDefaultTypeface());
        this.subjectLabel.setTypeface(FontUtil.getDefaultTypeface());
        this.emailLabel.setTypeface(FontUtil.getDefaultTypeface());
        this.messageLabel.setTypeface(FontUtil.getDefaultTypeface());

        ((TextView) this.findViewById(R.id.textViewScreenShot)).setTypeface(FontUtil.getDefaultTypeface());

        TextView star1Label = (TextView) this.findViewById(R.id.textViewStar1);
        TextView star2Label = (TextView) this.findViewById(R.id.textViewStar2);
        TextView fieldInfo = (TextView) this.findViewById(R.id.textViewRequField);

        star1Label.setTypeface(FontUtil.getDefaultTypeface());
        star2Label.setTypeface(FontUtil.getDefaultTypeface());
        fieldInfo.setTypeface(FontUtil.getDefaultTypeface());

        this.resultTitle.setTypeface(FontUtil.getDefaultTypeface());

        // Looked up inside requestLayout, so onCreate must already have bound that layout.
        TextView requestInfo = (TextView) this.requestLayout.findViewById(R.id.tv_feedback_request_info);

        requestInfo.setTypeface(FontUtil.getDefaultTypeface());

        this.resultThanks.setTypeface(FontUtil.getDefaultTypeface());
    }

    @Override
    protected int getAnimationType() {
        return 200;
    }

    /**
     * Hides the keyboard for both inputs before closing. Leaving after a sent request without
     * accepting the rating is logged as a denied rating, and that includes the error and
     * bad-feedback panels.
     */
    @Override
    public void finish() {

        KeyboardUtils.hideKeyboard(this, this.emailInput, this.messageInput);

        if (!this.ratingAccepted && this.feedbackSent) {

            AnalyticsTracker.sendButtonEvent(this, "Rating feedback", "Rating feedback Denied");
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {

        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.setScreenTitle(this.getResources().getString(R.string.feedback_activity));

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feed_back);

        // onResume's applyTypefaces and the result methods rely on these fields, so they are bound
        // here during creation.
        this.likeLabel = (TextView) this.findViewById(R.id.textViewLike);
        this.subjectLabel = (TextView) this.findViewById(R.id.textViewSubject);
        this.emailLabel = (TextView) this.findViewById(R.id.textViewEmail);
        this.messageLabel = (TextView) this.findViewById(R.id.textViewMsg);

        this.emailInput = (AutoCompleteTextView) this.findViewById(R.id.editTextEmail);
        this.messageInput = (EditText) this.findViewById(R.id.editTextMsgContent);

        this.resultCharacter = (ImageView) this.findViewById(R.id.iv_feedback_request_result_character);
        this.resultTitle = (TextView) this.findViewById(R.id.tv_feedback_request_result_title);
        this.resultThanks = (TextView) this.findViewById(R.id.tv_feedback_request_result_thanks);

        this.requestLayout = (RelativeLayout) this.findViewById(R.id.rl_feedback_request);
        this.resultLayout = (RelativeLayout) this.findViewById(R.id.rl_feedback_request_result);

        this.sendButton = (ButtonColorFilter) this.findViewById(R.id.ib_feedback_send);
        this.ratingLayout = (LinearLayout) this.findViewById(R.id.ll_feedback_request_result_rating);

        this.bindCloseButton();

        // Read from isTablet; FeedbackPoster.update uses it to decide whether the panel height
        // shrinks.
        this.compactLayout = UiUtils.DisplayUtils.isTablet();

        String lastEmail = FeedbackActivity.getLastEmail(this);

        ArrayList<String> emails = EmailUtils.getAccountEmails(this.getApplicationContext(), null);

        // A previously saved address takes precedence; otherwise the first account email is
        // prefilled, and with neither the field stays empty.
        if (lastEmail.length() > 0) {

            this.emailInput.setText(lastEmail);

        } else if (!emails.isEmpty()) {

            this.emailInput.setText(emails.iterator().next());
        }

        this.emailInput.setAdapter(EmailUtils.createAdapter(emails, lastEmail, this.getApplicationContext(), android.R.layout.simple_dropdown_item_1line));

        // With extras, the request gets the screenshot path (null if absent), a file name built
        // from the device's ANDROID_ID, the current time in milliseconds and ".jpg", and the
        // question id, which falls back to "N/A" when missing or null.
        this.feedbackRequest = this.getIntent().getExtras() != null ? new FeedbackData(
                this.getIntent().getExtras().getString("ActivityFeedBack:screenShotFeedback", null),
                Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + System.currentTimeMillis() + ".jpg",
                this.getIntent().getExtras().getString("ActivityFeedBack:questionId", "N/A")) : new FeedbackData();

        // Keeps the keyboard closed when the form first opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {

        // A request never sent through the form is handed to FeedbackTask here, with whatever
        // choices the clicks stored.
        if (!this.feedbackSent && this.feedbackRequest != null) {

            new FeedbackTask(this).execute(this.feedbackRequest);
        }

        // Dropping the view and request references is what makes a late FeedbackPoster reply a
        // no-op.
        this.likeIcon = null;
        this.dislikeIcon = null;
        this.bravoIcon = null;
        this.bugIcon = null;
        this.ideaIcon = null;
        this.screenshotIcon = null;

        this.likeLabel = null;
        this.subjectLabel = null;
        this.emailLabel = null;
        this.messageLabel = null;

        this.emailInput = null;
        this.messageInput = null;

        this.feedbackRequest = null;

        this.requestLayout = null;
        this.contentLayout = null;
        this.resultLayout = null;

        this.sendButton = null;
        this.ratingLayout = null;

        this.resultCharacter = null;
        this.resultTitle = null;
        this.resultThanks = null;

        super.onDestroy();
    }

    /**
     * Opens the market page, whose URI is the uri_app_market string followed by this package name.
     * ratingAccepted is set only after startActivity returns, so on failure it stays false and
     * finish logs the rating as denied; any exception is logged and shown as a toast.
     */
    public void onRateAccepted(View view) {

        try {

            Uri marketUri = Uri.parse(this.getString(R.string.uri_app_market) + this.getPackageName());

            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));

            this.showRatingAcceptedResult();

            this.ratingAccepted = true;

            AnalyticsTracker.sendButtonEvent(this, "Rating feedback", "Rating feedback Accepted");

        } catch (Exception e) {

            Logger.logException(FeedbackActivity.class.getName(), "onRateAccepted", e);

            Toast.makeText(this, R.string.err_android_market, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes through onBackPressed and then finish, where the denied rating is logged.
     */
    public void onRateDenied(View view) {

        this.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.applyTypefaces();
    }

    /**
     * Requires a network connection first; without one, only the no-connection dialog is shown and
     * nothing is validated.
     */
    public void onSendFeedback(View v) {

        if (!NetworkUtils.isConnected(this)) {

            Dialogs.showNoConnection(this, null);

        } else {

            // The inputs must be copied in before validateForm, because validation reads the
            // request's email and message, not the text fields.
            this.feedbackRequest.email = this.emailInput.getText().toString();
            this.feedbackRequest.message = this.messageInput.getText().toString();

            // Clears previous errors so that only the current validation's errors remain.
            this.likeLabel.setError(null);
            this.subjectLabel.setError(null);
            this.emailLabel.setError(null);
            this.messageLabel.setError(null);

            this.emailInput.setError(null);
            this.messageInput.setError(null);

            if (this.validateForm()) {

                FeedbackActivity.saveLastEmail(this.getApplicationContext(), this.feedbackRequest.email);

                // feedbackSent is set before posting so onDestroy never submits the same request
                // through FeedbackTask as well.
                this.feedbackSent = true;
                this.showSendingState();
                new FeedbackPoster().send(this.feedbackRequest);
            }
        }
    }

    @Override
    public void onSingleClick(View view) {

        // The screenshot switch plays its own sound; each other view, including the close button,
        // plays the click sound.
        if (view.getId() == R.id.imageViewAttachScreenshot) {
            SoundPlayer.playSound(this, R.raw.levier);
        } else {
            SoundPlayer.playSound(this, R.raw.click);
        }

        if (view.getId() == R.id.close) {

            this.onBackPressed();

        } else if (view.getId() == R.id.imageViewLike) {

            // like stays null until the user chooses, and validateForm reports that as a required
            // field.
            this.feedbackRequest.like = true;

            this.likeIcon.setImageResource(R.drawable.button_feed_thumbs_up_green);
            this.dislikeIcon.setImageResource(R.drawable.button_feed_thumbs_red_white);

        } else if (view.getId() == R.id.imageViewDislike) {

            this.feedbackRequest.like = false;

            this.likeIcon.setImageResource(R.drawable.button_feed_thumbs_up_white);
            this.dislikeIcon.setImageResource(R.drawable.button_feed_thumbs_red_red);

        } else if (view.getId() == R.id.imageViewBravo) {

            this.feedbackRequest.type = FeedbackType.CONGRATS;

            this.bravoIcon.setImageResource(R.drawable.button_feed_bravo_green);
            this.bugIcon.setImageResource(R.drawable.button_feed_bug_white);
            this.ideaIcon.setImageResource(R.drawable.button_feed_idea_white);

            // Choosing a type also resets the screenshot switch: on for a bug report, off for
            // congrats or an idea; the user can still flip it afterwards.
            this.setScreenshotAttached(false);

        } else if (view.getId() == R.id.imageViewBug) {

            this.feedbackRequest.type = FeedbackType.BUG;

            this.bravoIcon.setImageResource(R.drawable.button_feed_bravo_white);
            this.bugIcon.setImageResource(R.drawable.button_feed_bug_green);
            this.ideaIcon.setImageResource(R.drawable.button_feed_idea_white);

            this.setScreenshotAttached(true);

        } else if (view.getId() == R.id.imageViewIdea) {

            this.feedbackRequest.type = FeedbackType.IDEA;

            this.bravoIcon.setImageResource(R.drawable.button_feed_bravo_white);
            this.bugIcon.setImageResource(R.drawable.button_feed_bug_white);
            this.ideaIcon.setImageResource(R.drawable.button_feed_idea_green);

            this.setScreenshotAttached(false);

        } else if (view.getId() == R.id.imageViewAttachScreenshot) {

            // The image is chosen from the old value and then the flag is flipped; for example,
            // needsLogin true shows button_off and becomes false.
            if (this.feedbackRequest.needsLogin) {

                this.screenshotIcon.setImageResource(R.drawable.button_off);

            } else {

                this.screenshotIcon.setImageResource(R.drawable.button_on);
            }

            this.feedbackRequest.needsLogin = !this.feedbackRequest.needsLogin;
        }
    }

    /**
     * A press on the form area hides the keyboard for both fields and is consumed; all other
     * actions return false and pass through.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            KeyboardUtils.hideKeyboard(this, this.emailInput, this.messageInput);

            return true;
        }

        return false;
    }
}
