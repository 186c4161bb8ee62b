package com.pelrotia.app.grade5.math.util.init;

import android.os.AsyncTask;

import com.pelrotia.app.grade5.math.util.Logger;

/**
 * First step of the application's start, run on the main thread before anything else.
 */
public class Initializer {

	private static final String TAG = Initializer.class.getName();

	/**
	 * Loads AsyncTask on the main thread, so its result handler belongs to the main looper even
	 * when the first task is created from a worker thread.
	 */
	public static void init() {
		try {
			Class.forName(AsyncTask.class.getName());
		} catch (ClassNotFoundException e) {
			Logger.logException(TAG, "AsyncTask not found", e);
		}
	}
}
