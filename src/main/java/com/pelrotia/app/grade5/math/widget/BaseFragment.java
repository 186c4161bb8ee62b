/*
 * Base class for the app's screen fragments: most lifecycle callbacks are logged verbosely under
 * the runtime class name. Clicks on views that use the fragment as listener reach onValidClick
 * only while it is resumed and Application.canProceed() allows. When a subclass returns a mode
 * other than NONE from getImageMode, onViewCreated adds an ItoochImageView at the bottom-left of
 * the root view, and key-up, touch, resume and save-state events are then forwarded to it. A
 * screen name set through setPendingMessage is sent to analytics on each resume. Helpers open the
 * store, or the license activation flow, only when online.
 */
package com.pelrotia.app.grade5.math.widget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.FeedbackActivity;
import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.StoreActivity;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.screens.LicenseDialogs;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.util.license.LicenseClient;

/**
 * Base fragment that logs its lifecycle, reports screen views and can host an Itooch image.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, UiUtils.ScreenshotTask.Callback {

	/**
	 * Null unless getImageMode() returned something other than NONE when the view was created, so
	 * every use below checks it first.
	 */
	public ItoochImageView itoochImage;

	private String pendingMessage;

	/**
	 * True only between onResume and onPause; onClick drops clicks while it is false.
	 */
	private boolean resumed;

	/**
	 * Subclasses override this to get the floating image; the NONE default keeps onViewCreated
	 * from adding it.
	 */
	protected ItoochImageView.Mode getImageMode() {
		return ItoochImageView.Mode.NONE;
	}

	public void handleKeyUp(final KeyEvent event) {
		if (itoochImage != null && event.getAction() == KeyEvent.ACTION_UP) {
			itoochImage.onUserInteraction();
		}
	}

	/**
	 * Reached only through the gate in onClick; the default plays the click sound, so an override
	 * keeps the sound only by calling super.
	 */
	protected void onValidClick(View view) {
		SoundPlayer.playSound(getActivity(), R.raw.click);
	}

	/**
	 * Shows the hello string, a line break and the current player's label, then writes the label
	 * again into the host activity's menuPlayerName view, which must exist in that activity's
	 * layout.
	 */
	protected void showGreeting(TextView textView) {
		Lifelines player = new PlayerDao(this.getActivity()).getCurrentPlayer();
		textView.setText(getResources().getString(R.string.hello) + "\n" + player.getLabel());
		TextView tutoPlayerN = (TextView) getActivity().findViewById(R.id.menuPlayerName);
		tutoPlayerN.setText(player.getLabel());

	}

	/**
	 * Always reports the event as handled, whether or not an image is present.
	 */
	public boolean handleTouch(MotionEvent event) {
		if (itoochImage != null) {
			itoochImage.onUserInteraction();
		}
		return true;
	}

	@Override
	public String onScreenshotSaved(final String path) {
		FeedbackActivity.launch(getActivity(), path);
		return path;
	}

	/**
	 * Only stored here; the screen view is sent at the next onResume and again on each later one.
	 */
	protected void setPendingMessage(final String pendingMessage) {
		this.pendingMessage = pendingMessage;
	}

	public void onRefresh() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			logVerbose("onSaveInstanceState pSavedInstanceState");
		} else
			logVerbose("onSaveInstanceState");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		logVerbose("onAttach");
	}

	/**
	 * Final so that every subclass click goes through the resumed and canProceed gate; subclasses
	 * react by overriding onValidClick instead.
	 */
	@Override
	public final void onClick(final View view) {
		if (Application.canProceed() && resumed) {
			onValidClick(view);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logVerbose("onActivityCreated");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logVerbose("onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		logVerbose("onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		logVerbose("onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clicks arriving after this are ignored until the next onResume.
		this.resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		logVerbose("onResume");
		if (pendingMessage != null) {
			AnalyticsTracker.sendScreenView(getActivity(), pendingMessage);
		}
		if (itoochImage != null) {
			itoochImage.onFragmentResume();
		}
		this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			logVerbose("onSaveInstanceState pOutState");
		} else
			logVerbose("onSaveInstanceState");

		if (itoochImage != null) {
			itoochImage.onFragmentSaveState();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		logVerbose("onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		logVerbose("onStop");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		logVerbose("onViewCreated");
		if (getImageMode() != ItoochImageView.Mode.NONE) {
			itoochImage = new ItoochImageView(getActivity());
			itoochImage.setMode(getImageMode());

			// The image is added to the root view, so the root must be a ViewGroup; the bottom and
			// left rules take effect only when that root is a RelativeLayout.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

			((ViewGroup) view).addView(itoochImage, params);
		}
	}


	/**
	 * Uses the runtime class name, so each subclass logs under its own fully qualified name unless
	 * it overrides this.
	 */
	protected String getLogTag() {
		return this.getClass().getName();
	}

	private void logVerbose(final String message) {
		Logger.logVerbose(getLogTag(), message);
	}

	/**
	 * Valid only while the host activity is a NavigationActivity; any other host throws
	 * ClassCastException.
	 */
	public NavigationActivity getNavigation() {
		return (NavigationActivity) super.getActivity();
	}

	protected void openStore() {
		if (!NetworkUtils.isOnline(getActivity())) {
			UiUtils.Dialogs.showNoConnectionDialog(getActivity());
		} else
			StoreActivity.launch(getActivity());
	}

	/**
	 * Does nothing when a prepackaged license exists or the license has not expired; otherwise it
	 * shows a message whose button is handled by LicenseDialogListener.
	 */
	protected void checkLicense() {

		if (LicenseDialogs.hasPrepackagedLicense(getActivity())) {
			return;
		}

		if (LicenseClient.isExpired(getActivity())) {
			final Preferences prefs = Preferences.getInstance(getActivity());
			final String oldLicenseCode = prefs.getString(Preferences.PrefKey.LICENSE_CODE, null);

			String message;
			// Example: with a stored code, the message includes that code and the code is then
			// erased, so a later expired check shows the plain license_app_expired text.
			if (oldLicenseCode == null) {
				message = getString(R.string.license_app_expired);
			} else {
				message = getString(R.string.license_app_expired_code, oldLicenseCode);
				prefs.set(Preferences.PrefKey.LICENSE_CODE, null);
			}

			UiUtils.Dialogs.showMessage(getActivity(), message, new LicenseDialogListener(this));
		}
	}
}
