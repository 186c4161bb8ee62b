/*
 * Maps a downloader state code from IDownloaderClient to the string resource id of its message, in
 * one static lookup with no state of its own. Some states share a message: both
 * cellular-permission pauses give one text and both Wi-Fi pauses give another.
 */
package com.pelrotia.app.grade5.math.util.expansion;

import com.pelrotia.app.grade5.math.R;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The texts of the expansion downloader's states.
 */
public class XAPKFileDownloader {

	/**
	 * @return the string resource id describing an IDownloaderClient.STATE_* value
	 */
	public static int getStateMessage(int state) {
		// A switch on the constant state codes. The caller gets a resource id, not text, and
		// resolves it with a Context.
		switch (state) {
			case IDownloaderClient.STATE_IDLE:
				return R.string.state_idle;
			case IDownloaderClient.STATE_FETCHING_URL:
				return R.string.state_fetching_url;
			case IDownloaderClient.STATE_CONNECTING:
				return R.string.state_connecting;
			case IDownloaderClient.STATE_DOWNLOADING:
				return R.string.state_downloading;
			case IDownloaderClient.STATE_COMPLETED:
				return R.string.state_completed;
			case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
				return R.string.state_paused_network_unavailable;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				return R.string.state_paused_by_request;
			// The case falls through, so a pause with Wi-Fi disabled that needs cellular
			// permission shows the same message as a plain cellular-permission pause.
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				return R.string.state_paused_need_cellular_permission;
			// Wi-Fi being disabled and Wi-Fi being required fall through to one shared message.
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
			case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
				return R.string.state_paused_need_wifi;
			case IDownloaderClient.STATE_PAUSED_ROAMING:
				return R.string.state_paused_roaming;
			case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
				return R.string.state_paused_network_setup_failure;
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
				return R.string.state_paused_sdcard_unavailable;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				return R.string.state_failed_unlicensed;
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
				return R.string.state_failed_fetching_url;
			case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
				return R.string.state_failed_sdcard_full;
			case IDownloaderClient.STATE_FAILED_CANCELED:
				return R.string.state_failed_cancelled;
			// Any code not listed above, including failure states not named here, gets the generic
			// failure text.
			default:
				return R.string.state_failed;
		}
	}
}
