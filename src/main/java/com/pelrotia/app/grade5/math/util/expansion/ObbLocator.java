/*
 * Works out the main expansion file expected for the installed version code. When that file is
 * missing, it starts the expansion downloader service and connects to it through a stub. Once
 * connected, the service proxy is given the stub's messenger, so the service's state and progress
 * callbacks reach this object. Those callbacks are passed on to the handler as messages. resume
 * and stop reconnect and disconnect the stub that startDownload created, and do nothing before it
 * exists.
 */
package com.pelrotia.app.grade5.math.util.expansion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

/**
 * Finds the main expansion (OBB) file of this version of the app and, when it is missing, has the
 * expansion downloader fetch it. The downloader's news goes to the handler: message 2362 with the
 * new "STATE" (IDownloaderClient.STATE_*), message 7537 with "OVERALL_TOTAL", "OVERALL_PROGRESS",
 * "TIME_REMANING" and "CURRENT_SPEED".
 */
public class ObbLocator implements IDownloaderClient {
	private final Activity activity;
	private final Handler handler;
	private IStub stub;
	private IDownloaderService service;
	/**
	 * -1 until the first state callback arrives. isComplete reads it.
	 */
	private int lastState = -1;

	public ObbLocator(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public static File getObbFile(Context context) {
		return new File(Helpers.generateSaveFileName(context, getObbFileName(context)));
	}

	private static String getObbFileName(Context context) {
		// Stays 0 if the lookup fails, which gives the file name for version code 0.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Own package: always found.
		}
		// true asks for the main file, not the patch file.
		return Helpers.getExpansionAPKFileName(context, true, versionCode);
	}

	/**
	 * True when the expansion file is on the device, so the pack can be installed from it.
	 */
	public boolean isExpansionAvailable() {
		return isExpansionDelivered();
	}

	public boolean isExpansionDelivered() {
		// False when the file is missing or when the path is a directory.
		return getObbFile(activity).isFile();
	}

	public boolean isComplete() {
		// True as soon as the downloader reports completion, even before the file check would
		// pass.
		return lastState == STATE_COMPLETED || isExpansionDelivered();
	}

	/**
	 * @return false when nothing is to be downloaded, true when the downloader was started
	 */
	public boolean startDownload() {
		if (isExpansionDelivered()) {
			return false;
		}
		// Tapping the download notification reopens this same activity class, bringing an existing
		// instance to the front.
		Intent launch = new Intent(activity, activity.getClass());
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent notificationIntent = PendingIntent.getActivity(activity, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, notificationIntent, DownloaderService.class);
		// The service found nothing to fetch, so no stub is made or connected.
		if (result == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
			return false;
		}
		// Created only once and reused, so later retry or resume calls connect the same stub.
		if (stub == null) {
			stub = DownloaderClientMarshaller.CreateStub(this, DownloaderService.class);
		}
		stub.connect(activity);
		return true;
	}

	public void stopDownload() {
		stop();
		if (service != null) {
			// service is cleared after the abort, so a later retry goes through startDownload
			// again.
			service.requestAbortDownload();
			service = null;
		}
	}

	public void retry() {
		// With a connected service the download continues. Otherwise a fresh start is tried, which
		// returns early if the file has arrived meanwhile.
		if (service != null) {
			service.requestContinueDownload();
		} else {
			startDownload();
		}
	}

	public void resume() {
		if (stub != null) {
			stub.connect(activity);
		}
	}

	public void stop() {
		if (stub != null) {
			stub.disconnect(activity);
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		service = DownloaderServiceMarshaller.CreateProxy(m);
		// Registers the stub's messenger with the service so that its callbacks come back to this
		// object. stub is set here, since only the stub connects.
		service.onClientUpdated(stub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Stored before the message is sent, so isComplete already reflects the new state when the
		// handler runs.
		lastState = newState;
		Bundle data = new Bundle();
		data.putInt("STATE", newState);
		send(2362, data);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		Bundle data = new Bundle();
		data.putLong("OVERALL_TOTAL", progress.mOverallTotal);
		data.putLong("OVERALL_PROGRESS", progress.mOverallProgress);
		data.putLong("TIME_REMANING", progress.mTimeRemaining);
		data.putFloat("CURRENT_SPEED", progress.mCurrentSpeed);
		send(7537, data);
	}

	private void send(int what, Bundle data) {
		Message message = handler.obtainMessage(what);
		message.setData(data);
		handler.sendMessage(message);
	}
}
