/*
 * Second delayed step of the login reveal: attaches the shared fade-in animation to the password
 * field and makes it visible, 625 ms after revealOrSubmit posts it.
 */
package com.pelrotia.app.grade5.math.screens;

import android.view.View;
import android.view.animation.Animation;

class PasswordFieldRevealRunnable implements Runnable {
	final LoginFragment owner;
	final Animation animation;

	PasswordFieldRevealRunnable(LoginFragment owner, Animation animation) {
		this.owner = owner;
		this.animation = animation;
	}
	
	@Override
	public void run() {
		owner.passwordField.setAnimation(animation);
		owner.passwordField.setVisibility(View.VISIBLE);
	}
	
}
