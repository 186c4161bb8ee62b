/*
 * A navigation screen whose default content is the login screen from LoginFragment.
 */
package com.pelrotia.app.grade5.math;

import com.pelrotia.app.grade5.math.screens.LoginFragment;
import com.pelrotia.app.grade5.math.widget.BaseFragment;

public class LoginActivity extends NavigationActivity {

	@Override
	protected BaseFragment createDefaultFragment() {
		return LoginFragment.createScreen();
	}
}
