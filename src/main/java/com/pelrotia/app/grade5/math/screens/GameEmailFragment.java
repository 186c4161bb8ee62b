/*
 * Base for modal email forms in the game flow. onCreate gets the preferences and the newsletter
 * client. onViewCreated looks up the email field and check boxes, builds the underlined rules
 * link, prefills email suggestions, restores the rules acceptance and binds keyboard-hiding
 * listeners. submitForm validates the trimmed address and the rules box; when both pass, it stores
 * the email and acceptance and sends the mailing request if a network is available. Subclasses
 * supply the accept text, rules title and rules URL, and createNext always leads to a
 * ScratchCardFragment.
 */
package com.pelrotia.app.grade5.math.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.FeedbackActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.EmailUtils;
import com.pelrotia.app.grade5.math.util.KeyboardUtils;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.util.license.ContestClient;
import com.pelrotia.app.grade5.math.util.license.NewsletterClient;

import java.util.ArrayList;

/**
 * The Class GameEmailFragment.
 */
abstract class GameEmailFragment extends GameModalFragment implements
											View.OnClickListener,
											View.OnTouchListener,
											TextView.OnEditorActionListener {

	/** The preferences. */
	protected Preferences preferences;
	
	/** The email sender. */
	private NewsletterClient emailSender;
		
	/** The rules check box. */
	private CheckBox rulesCheckBox;
	
	/** The newsletter check box. */
	private CheckBox newsletterCheckBox;
	
	/** The email field. */
	protected AutoCompleteTextView emailField;
		
	/**
	 * Checks if the email address is valid
	 *
	 * @return true, if successful
	 */
	private boolean isValidEmail(String email) {
		// Empty input gets the required_field error, while non-empty input rejected by
		// EmailUtils.isValid gets invalid_field. Otherwise the error is cleared so an earlier
		// message disappears once the address is fixed.
		boolean result = true;
		if (email.isEmpty()) {
			emailField.setError(getString(R.string.required_field));
			result = false;
		} else if (!EmailUtils.isValid(email)) {
			emailField.setError(getString(R.string.invalid_field));
			result = false;
		} else {
			emailField.setError(null);
		}
		return result;
	}
	
	/**
	 * Set up the email field.
	 */
	private void setupEmailField() {
		// On tablets the field's width is set to 500dp, converted to pixels.
		if (UiUtils.DisplayUtils.isTablet()) {
			emailField.getLayoutParams().width = UiUtils.DisplayUtils.dpToPx(500);
		}
		String lastEmail = FeedbackActivity.getLastEmail(getActivity());
    	ArrayList<String> emails = EmailUtils.getEmailSuggestions(getActivity(), lastEmail);
    	// The first suggestion prefills the field; an empty suggestion list leaves the field as
    	// inflated.
    	if (!emails.isEmpty()) {
    		emailField.setText(emails.iterator().next());
    	}
    	emailField.setAdapter(EmailUtils.createSuggestionAdapter(emails, lastEmail, getActivity(), android.R.layout.simple_dropdown_item_1line));
	}
	
	/**
	 * Binds listeners to appropriate views.
	 */
	private void bindListeners() {
		emailField.setOnEditorActionListener(this);
		getView().setOnTouchListener(this);
	}
	
	/**
	 * Checks that the rules were accepted.
	 *
	 * @return true, if successful
	 */
	private boolean validateRules() {
		boolean result = true;
		// The error is shown on the check box itself, mirroring how the email field reports its
		// errors.
		if (!rulesCheckBox.isChecked()) {
			rulesCheckBox.setError(getString(R.string.required_field));
			result = false;
		} else {
			rulesCheckBox.setError(null);
		}
		return result;
	}
	
	/**
	 * Gets the accept string.
	 *
	 * @return the accept string
	 */
	protected abstract int getAcceptTextRes();
	
	/**
	 * Gets the rules title string.
	 *
	 * @return the rules title string
	 */
	protected abstract int getRulesTitleRes();
	
	/**
	 * Gets the rules url.
	 *
	 * @return the rules url
	 */
	protected abstract String getRulesUrl();
	
	/**
	 * Open the rules/TOS webpage.
	 */
	private void openRulesLink() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getRulesUrl())));
	}
		
	@Override
	public GameModalFragment createNext() {
		return new ScratchCardFragment();
	}
	
	@Override
	public boolean submitForm() {
		boolean result = true;
		// Trimming means an address typed with stray spaces is validated and stored without them,
		// and input of only spaces counts as empty.
		String email = emailField.getText().toString().trim();
		// both checks run so that every field shows its error
		boolean validEmail = isValidEmail(email);
		boolean rulesAccepted = validateRules();
		if (!validEmail || !rulesAccepted) {
			result = false;
		} else {
			// The email, rules acceptance and contest email are saved before the network check, so
			// they persist even when there is no connection and the method returns false.
			FeedbackActivity.saveLastEmail(getActivity(), email);
			preferences.put(Preferences.PrefKey.RULES_ACCEPTED, true);
			ContestClient.saveContestEmail(getActivity(), email);
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				emailSender.submitMailing(email, false);
			} else {
				// Without a network the user sees the no-connection dialog and the submission
				// reports failure.
				UiUtils.Dialogs.showNoConnectionDialog(getActivity());
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public String getButtonLabel() {
		return getString(R.string.lets_go);
	}

	@Override
	public int getGravity() {
		return Gravity.CENTER;
	}
	
	/**
	 * Setup the link to the rules/TOS.
	 */
	protected void setupRulesLink() {
		TextView rulesText = (TextView) getView().findViewById(R.id.gameRules);
		String accept = getString(getAcceptTextRes()) + " ";
		SpannableString acceptAndRules = new SpannableString(accept + getString(getRulesTitleRes()));
		acceptAndRules.setSpan(new UnderlineSpan(), accept.length(), acceptAndRules.length(), 0);
		rulesText.setText(acceptAndRules);
		rulesText.setOnClickListener(this);
		// This runs after onViewCreated has bound emailField and rulesCheckBox, which these calls
		// use.
		setupEmailField();
		// Acceptance given in an earlier successful submit is restored, defaulting to unchecked.
		rulesCheckBox.setChecked(preferences.get(Preferences.PrefKey.RULES_ACCEPTED, false));
		// Widths can only be equalised once the views have been measured, so this work waits for
		// the first global layout.
		getView().getViewTreeObserver().addOnGlobalLayoutListener(new RulesLayoutListener(this));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gameRules) {
			openRulesLink();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = Preferences.getInstance(getActivity());
		emailSender = new NewsletterClient(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_email, container, false);
	}
	
	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null for plain IME actions, so only a real Enter key hides the keyboard.
        // Returning false lets the default editor handling continue.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
        	KeyboardUtils.hideKeyboard(getActivity(), emailField);
        }
        return false;
    }
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		// Only the initial touch-down hides the keyboard, and returning false leaves the touch
		// unconsumed for other handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			KeyboardUtils.hideKeyboard(getActivity(), emailField);
		}
    	return false;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The name must be set before GameModalFragment's onResume reads it to send the screen
		// view, and subclasses that call this method share it.
		screenName = "Card Register email gift";
		super.onViewCreated(view, savedInstanceState);
		emailField = (AutoCompleteTextView) view.findViewById(R.id.email);
		rulesCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
		newsletterCheckBox = (CheckBox) view.findViewById(R.id.checkBoxNewsletter);
		setupRulesLink();
		bindListeners();
		// Keeps the soft keyboard hidden when the window gains focus, so it opens only when the
		// user taps the field.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}				
}
