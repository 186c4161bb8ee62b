/*
 * Navigation activity whose starting fragment is the theme list built by
 * ThemeListFragment.createThemeListFragment.
 */
package com.pelrotia.app.grade5.math;

import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

public class ThemeListActivity extends NavigationActivity {

	@Override
	protected BaseFragment createDefaultFragment() {
		return ThemeListFragment.createThemeListFragment();
	}
}
