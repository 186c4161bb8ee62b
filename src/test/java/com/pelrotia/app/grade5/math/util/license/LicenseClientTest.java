/*
 * Checks licence handling against the servers that RunningServers starts. An activation request is
 * reported to observers as the licence error text, and it leaves neither the static
 * LicenseClient.licensed flag nor a stored expiry. The expiry is kept in Preferences as a
 * millisecond count in a string, and isExpired, checkLicense and getRemainingDays read it from
 * there. The static flag is shared state, so it is read back after each step.
 */
package com.pelrotia.app.grade5.math.util.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.AppStartTest;
import com.pelrotia.app.grade5.math.RunningServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Licence activation against the licence server (which refuses), and the expiry rules the
 * licence gates read.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseClientTest {

	/**
	 * One day in milliseconds, used to set the stored expiry a day in the past or ten days ahead.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final RunningServers servers = new RunningServers();

	@Test
	public void refusedActivationGrantsNothing() throws Exception {
		List<Object> results = new ArrayList<Object>();
		LicenseClient client = new LicenseClient(context);
		// The observer collects every result the client reports; the test reads only the first
		// one.
		client.addObserver((observable, result) -> results.add(result));

		// True here only means the request was accepted for sending; the refusal arrives later
		// through the observer.
		assertTrue(client.requestLicense("CODE-1234"));
		// Polls for up to 5000 ms until the observer has fired, since the answer comes back
		// asynchronously.
		AppStartTest.runUntil(() -> !results.isEmpty(), 5000);

		assertEquals(context.getString(R.string.license_error), results.get(0));
		assertFalse(LicenseClient.licensed);
		assertNull(Preferences.getInstance(context).getString(Preferences.Key.LICENSE_EXPIRATION, null));
	}

	@Test
	public void expiredLicenceIsClearedAndRunningOneCountsDays() {
		Preferences prefs = Preferences.getInstance(context);
		prefs.putString(Preferences.Key.LICENSE_EXPIRATION, String.valueOf(System.currentTimeMillis() - DAY));
		assertTrue(LicenseClient.isExpired(context));
		// Besides answering true, isExpired on a past expiry clears the licensed flag and removes
		// the stored expiry.
		assertFalse(LicenseClient.licensed);
		assertNull(prefs.getString(Preferences.Key.LICENSE_EXPIRATION, null));

		prefs.putString(Preferences.Key.LICENSE_EXPIRATION, String.valueOf(System.currentTimeMillis() + 10 * DAY));
		assertFalse(LicenseClient.isExpired(context));
		assertTrue(LicenseClient.checkLicense(context));
		// Expects exactly 10 even though some milliseconds pass between storing the expiry and
		// this call.
		assertEquals(10, LicenseClient.getRemainingDays(context));
	}
}
