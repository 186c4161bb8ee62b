/*
 * Opens the messenger app from a pop-up. If its package is installed, the app is launched;
 * otherwise its store page is opened. Each path first sends an analytics event naming the action
 * taken.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MessengerPopup {
	
	private static void trackMessengerEvent(Context context, String action) {
		ItoochTracker.sendItoochEvent(context, "Pop up monster messenger",action);		
	}

	/**
	 * Whether or not the monster messenger is installed
	 */
	public static boolean isMessengerInstalled(Context context) {
		PackageManager pm = context
				.getPackageManager();
		try {
			// Only a thrown NameNotFoundException matters here; the returned package info is
			// discarded.
			pm.getPackageInfo("com.pelrotia.messenger", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Download the monster messenger if it is not installed
	 * Open the Monster Messenger if it is installed
	 */
	public static void openMessenger(Context context) {
		if (isMessengerInstalled(context))
			 launchMessenger(context);
		else
			installMessenger(context);
	}

	/**
	 * Launch the monster messenger
	 */
	private static void launchMessenger(final Context context) {
		trackMessengerEvent(context,"Clicks on pop up MM open");
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				"com.pelrotia.messenger");
		context.startActivity(intent);

	}

	/**
	 * Install monster messenger
	 */
	private static void installMessenger(final Context context) {
		trackMessengerEvent(context,"Clicks on pop up MM install");
		String messengerPackage ="com.pelrotia.messenger";
		// Kept already percent-encoded so the whole value stays inside the single referrer
		// parameter of the store link.
		String itoochReferrerValue = "utm_source%3Ditooch%26utm_medium%3Dapp-" + "android";
		try {
			// The market: scheme needs a store app to handle it; when none does,
			// ActivityNotFoundException falls back to the same page over https.
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+messengerPackage+"&referrer="+itoochReferrerValue)));
		} catch (ActivityNotFoundException anfe) {
			//google play not installed
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="+messengerPackage+"&referrer="+itoochReferrerValue)));
		}
	}
}
