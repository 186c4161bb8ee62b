/*
 * Login screen variant that continues to the product selection screen once login yields a player.
 */
package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.widget.BaseFragment;

public class LegacyLoginFragment extends LoginFragment {
	@Override
	protected BaseFragment createAlternateScreen() {
		return ProductSelectionScreen.newInstance();
	}
}
