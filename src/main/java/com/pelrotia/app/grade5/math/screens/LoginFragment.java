/*
 * Abstract login screen. On attach it creates an observed LoginManager; on activity creation it
 * binds the form, prefills the saved credentials and hides both fields. The first submit, or the
 * keyboard's done action, plays a reveal animation; each later one validates the input and hands
 * it to the manager while the form is disabled. The manager's notification arrives in update,
 * which shows an error or opens the screen the subclass supplies.
 */
package com.pelrotia.app.grade5.math.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.WebViewActvity;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.license.LoginManager;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

import java.util.Observable;
import java.util.Observer;

public abstract class LoginFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, Observer {

	private static String WEB_PAGE_URL_EXTRA = "WEB_PAGE_URL";
	private final Handler handler = new Handler();
	
	protected LoginManager loginModel;
	protected EditText userField;
	protected EditText passwordField;
	protected Button submitButton;
	protected Button discoveryButton;
	protected View spinner;
	protected View lostPasswordView;
	/**
	 * Set by the first revealOrSubmit call so the reveal plays only once; every later call submits
	 * instead.
	 */
	private boolean animationStarted = false;
	
	private void openWebPage(String link){
		Intent result = new Intent(getActivity(), WebViewActvity.class);
		result.putExtra(WEB_PAGE_URL_EXTRA, link);
		startActivity(result);
	}
	
	/**
	 * Switches the three buttons' clickability and both fields' focusability together, so nothing
	 * can be typed or resubmitted while a login request is pending.
	 */
	private void setFormEnabled(boolean enabled){
		submitButton.setClickable(enabled);
		discoveryButton.setClickable(enabled);
		lostPasswordView.setClickable(enabled);

		userField.setFocusable(enabled);
		passwordField.setFocusable(enabled);
		
		userField.setFocusableInTouchMode(enabled);
		passwordField.setFocusableInTouchMode(enabled);
	}
	
	/**
	 * Compares the event's raw screen coordinates with the view's on-screen bounds; the
	 * inequalities are strict, so a touch exactly on an edge counts as outside.
	 */
	private boolean isTouchInside(MotionEvent event, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		return (event.getRawX() > location[0] &&
				event.getRawY() > location[1] &&
				event.getRawX() < (location[0] + view.getWidth()) &&
				event.getRawY() < (location[1] + view.getHeight()));
	}
	
	/**
	 * Picks the subclass by locale; the two variants differ only in the screen opened after login.
	 */
	public static BaseFragment createScreen(){
		if (LocaleUtil.hasHomeScreen()){
			return new ModernLoginFragment();
		} else {
			return new LegacyLoginFragment();
		}
	}
	
	private void revealOrSubmit() {
		if (!animationStarted){
			animationStarted = true;
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			
			// Distance that the button and lost-password link slide down: the top margins plus
			// measured heights of both fields, for example 16 + 48 + 16 + 48 = 128 pixels. The
			// fields are INVISIBLE rather than GONE, so their heights are already measured.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)userField.getLayoutParams();
			float topBottom = layoutParams.topMargin; 
			topBottom += userField.getMeasuredHeight();
			layoutParams = (RelativeLayout.LayoutParams)passwordField.getLayoutParams();
			topBottom += layoutParams.topMargin; 
			topBottom += passwordField.getMeasuredHeight();
			
			submitButton.animate().setDuration(750).translationY(topBottom);
			lostPasswordView.animate().setDuration(750).translationY(topBottom).alpha(1.0f);
			lostPasswordView.setClickable(true);
			
			// The user field starts fading at 125 ms and the password field at 625 ms, so with the
			// 500 ms fade the second begins as the first ends. Both runnables share one Animation.
			handler.postDelayed(new UserFieldRevealRunnable(this, animation), 125);
			handler.postDelayed(new PasswordFieldRevealRunnable(this, animation), 625);
			
		} else {

			String enteredUser = userField.getText().toString().trim();
			String enteredPassword = passwordField.getText().toString().trim();
			// Both values are trimmed, so input made only of spaces counts as empty and produces
			// the enter-login message through update.
			if (enteredUser.trim().length() != 0 && enteredPassword.trim().length() != 0){
				if (!NetworkUtils.isOnline(getActivity())){
					Dialogs.showNoConnection(getActivity());
				} else if (loginModel.login(enteredUser, enteredPassword)){
					//request sent, show the spinner
					spinner.setVisibility(View.VISIBLE);
					// The spinner and dimmed button stay until the manager calls update; if login
					// returns false, nothing here changes.
					submitButton.setAlpha(0.5f);
					setFormEnabled(false);
				}
			} else {
				update(null, getResources().getString(R.string.enter_login));
			}
		}
	}
	
	@Override
	public void onValidClick(View view) {
		super.onValidClick(view);
		if (view.getId() == submitButton.getId()){
			revealOrSubmit();
		} else {
			// Blocks touches on the whole window before opening a web page; onResume clears the
			// flag when this screen comes back.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			if (view.getId() == discoveryButton.getId()){
				openWebPage(loginModel.getLoginDescriptionUrl());
			} else if (view.getId() == lostPasswordView.getId()){
				// The lost-password URL comes from scheduleTimeout, the same value that decides in
				// onActivityCreated whether the link is shown at all.
				openWebPage(loginModel.scheduleTimeout());
			}
		}
	}
	
	@Override
	public boolean handleTouch(MotionEvent event) {
		// Hides the soft keyboard on any touch except one inside the focused text field; returns
		// true in every case.
		View currentFocus = getActivity().getCurrentFocus();
		if (currentFocus != null) {
			boolean hidekeyboard = true;
			if (currentFocus instanceof EditText && isTouchInside(event, currentFocus)) {
				hidekeyboard = false;
			}
			if (hidekeyboard) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
		return true;
	}
	
	protected void openAlternateScreen(){
		getNavigation().showFragment(createAlternateScreen());
	}
	
	protected abstract BaseFragment createAlternateScreen();
	
	@Override
	public void onRefresh() {
		getActivity().moveTaskToBack(true);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userField = (EditText)getView().findViewById(R.id.user);
		passwordField = (EditText)getView().findViewById(R.id.password);
		submitButton = (Button)getView().findViewById(R.id.submit);
		discoveryButton = (Button)getView().findViewById(R.id.discovery);
		spinner = getView().findViewById(R.id.spinner);
		lostPasswordView = getView().findViewById(R.id.lostPassword);
		submitButton.setOnClickListener(this);
		discoveryButton.setOnClickListener(this);
		passwordField.setOnEditorActionListener(this);
		
		// An empty lost-password URL removes the link; otherwise the link starts transparent and
		// unclickable until the reveal fades it in and enables it.
		if (loginModel.scheduleTimeout().length() > 0){
			lostPasswordView.setOnClickListener(this);
			lostPasswordView.setClickable(false);
			lostPasswordView.setAlpha(0.0f);
		} else {
			lostPasswordView.setVisibility(View.GONE);			
		}

		userField.setText(loginModel.getSavedUser());
		passwordField.setText(loginModel.getSavedPassword());
		// ORs the no-suggestions flag into each field's existing input type, keeping its other
		// bits, then sets the typeface back to the default.
		int typeface = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		userField.setInputType(userField.getInputType() | typeface);
		passwordField.setInputType(passwordField.getInputType() | typeface);
		userField.setTypeface(Typeface.DEFAULT);
		passwordField.setTypeface(Typeface.DEFAULT);
		userField.setVisibility(View.INVISIBLE);
		passwordField.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The manager must exist before onActivityCreated reads the saved credentials and the URL
		// from it; onDestroy unobserves and stops it.
		loginModel = new LoginManager(activity);
		loginModel.addObserver(this);
		loginModel.start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPendingMessage(getString(R.string.login_activity));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_login, container, false);
	}
	
	@Override
	public void onDestroy() {
		loginModel.deleteObserver(this);
		loginModel.stop();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		submitButton.setOnClickListener(null);
		discoveryButton.setOnClickListener(null);
		passwordField.setOnEditorActionListener(null);
		lostPasswordView.setOnClickListener(null);
		super.onDestroyView();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = true;
		// The done action uses the same reveal-or-submit path as the button and then returns
		// false, leaving the event unconsumed; any other action is reported as handled.
		if (actionId == EditorInfo.IME_ACTION_DONE){
			revealOrSubmit();
			handled = false;
		}
		return handled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Every notification first re-enables the form and hides the spinner. A String payload
		// becomes the dialog text, any other non-null payload shows the internet error, and null
		// with a player present opens the alternate screen.
		setFormEnabled(true);
		submitButton.setAlpha(1.0f);
		spinner.setVisibility(View.GONE);
		if (data != null){
			Context context = getActivity();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(data instanceof String ? (String)data : getResources().getString(R.string.internet_error))
				.setPositiveButton(R.string.yes, null)
				.setCancelable(false);
			
			builder.show();
		} else if (loginModel.hasPlayer()){
			openAlternateScreen();
		}
	}

}
