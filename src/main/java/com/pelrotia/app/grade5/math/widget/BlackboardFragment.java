/*
 * Shows a finger-painting blackboard: the fragment's whole view is a new FingerPaintControls built
 * for the host activity.
 */
package com.pelrotia.app.grade5.math.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.blackboard.widget.FingerPaintControls;

public class BlackboardFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		return new FingerPaintControls(getActivity());
	}
}
