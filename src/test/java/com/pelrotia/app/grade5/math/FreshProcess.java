package com.pelrotia.app.grade5.math;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;

/**
 * Robolectric gives every test a new application and data folder but keeps the classes loaded, so the app's
 * process-wide singletons would carry one test's database, queues and caches into the next. This clears those
 * that are made on first use, as a new process would (what Application.onCreate sets, it sets again each test).
 */
public final class FreshProcess {

	private static final String[][] FIELDS = {
		{ "database.AppDatabaseFactory", "instance" },
		{ "util.download.DownloadManager2", "instance" },
		{ "util.download.DownloadQueue", "instance" },
		{ "util.download.RemoteConfigUpdater", "instance" },
		{ "util.download.UpdateManager", "currentTask" },
		{ "util.ads.SkinManager", "images" },
		{ "util.ads.SkinManager", "strings" },
		{ "util.ads.SkinManager", "colors" },
		{ "screens.LicenseDialogs", "currentDialog" },
		{ "InterstitialAdActivity", "adListener" },
	};

	private FreshProcess() {
	}

	public static void reset() {
		try {
			for (String[] field : FIELDS) {
				set(field[0], field[1], null);
			}
			set("dao.PackDao", "lock", new Semaphore(1));
			// A new process has no local broadcast receivers registered.
			Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
			broadcasts.setAccessible(true);
			broadcasts.set(null, null);
			// The click throttle compares with Robolectric's clock, which starts again at each test.
			set("Application", "lastThrottleTime", -60000L);
			set("screens.TutorialFragment", "shown", false);
			set("ModalActivity", "isStopped", true);
			set("ImageDisplayerActivity", "canLaunch", true);
			set("StoreActivity", "canLaunch", true);
			set("RatingActivity", "popupShown", true);
			set("ParentMailActivity", "shouldShow", true);
			set("NoticePopupActivity", "canShowNotice", true);
			set("util.powerups.PowerUpController", "jackpotPending", false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(String className, String fieldName, Object value) throws ReflectiveOperationException {
		Field field = Class.forName("com.pelrotia.app.grade5.math." + className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, value);
	}
}
