/*
 * Login screen variant that continues to the theme list once login yields a player.
 */
package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.widget.BaseFragment;

public class ModernLoginFragment extends LoginFragment {
	@Override
	protected BaseFragment createAlternateScreen() {
		return ThemeListFragment.createThemeListFragment();
	}
}
