package com.pelrotia.app.grade5.math.screens;

import android.app.Fragment;
import android.content.res.Resources;

import com.pelrotia.app.grade5.math.GameActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;

/**
 * The Class GameModalFragment.
 */
public abstract class GameModalFragment extends Fragment {
	
	/** The screen name. */
	protected String screenName;

	/**
	 * Gets the modal width.
	 *
	 * @param res
	 *            the res
	 * @return the modal width
	 */
	public int getModalWidth(Resources res) {
		// Subclasses may override the modal size; ContestEmailFragment returns a taller height.
		return res.getDimensionPixelSize(R.dimen.gameModalWidth);
	}
	
	/**
	 * Gets the modal height.
	 *
	 * @param res
	 *            the res
	 * @return the modal height
	 */
	public int getModalHeight(Resources res) {
		return res.getDimensionPixelSize(R.dimen.gameModalHeight);
	}
	
	/**
	 * Validates and submits the form.
	 *
	 * @return true, if successful
	 */
	public abstract boolean submitForm();
		
	/**
	 * Gets the button label.
	 *
	 * @return the button label
	 */
	public abstract String getButtonLabel();
	
	/**
	 * Gets the gravity.
	 *
	 * @return the gravity
	 */
	public abstract int getGravity();
	
	/**
	 * Creates the fragment to display next.
	 *
	 * @return the game modal fragment
	 */
	public abstract GameModalFragment createNext();
	
	/**
	 * Checks if going back is allowed.
	 *
	 * @return true, if is back allowed
	 */
	public boolean isBackAllowed() {
		return true;
	}
	
	/**
	 * Gets the game activity.
	 *
	 * @return the game activity
	 */
	protected GameActivity getGameActivity() {
		// Casts the host activity, so attaching to any other activity throws ClassCastException
		// here.
		return (GameActivity) super.getActivity();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A screen view is sent only if a subclass set screenName before onResume. A null name
		// skips tracking.
		if (screenName != null) {
			AnalyticsTracker.sendScreenView(getActivity(), screenName);
		}
	}
}
