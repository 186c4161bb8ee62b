/*
 * Forwards an analytics event with the given category and action under one fixed label.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.Context;

public class ItoochTracker {

	public static void sendItoochEvent(Context context, String category, String action) {
		AnalyticsTracker.sendEvent(context, category, action, "From Itooch");
	}
}
