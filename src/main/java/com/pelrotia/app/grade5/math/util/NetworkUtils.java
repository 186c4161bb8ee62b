package com.pelrotia.app.grade5.math.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

import java.text.NumberFormat;

/**
 * Connectivity checks through ConnectivityManager, plus the build, locale, number and store
 * helpers the screens share.
 */
public class NetworkUtils {

	private static final String TAG = NetworkUtils.class.getName();

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * True when the active network is connected, whatever its kind.
	 */
	public static boolean isOnline(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isOffline(Context context) {
		return !isOnline(context);
	}

	public static boolean isConnected(Context context) {
		return isOnline(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isOnline(context);
	}

	public static boolean hasDataConnection(Context context) {
		return isOnline(context);
	}

	/**
	 * True when connected through Wi-Fi, Ethernet, or a mobile network of 3G speed or more.
	 */
	public static boolean isFast(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Logs the connection state of the activity about to start, and tells whether it is online.
	 */
	public static boolean checkConnectivity(Activity activity) {
		boolean online = isOnline(activity);
		Logger.logVerbose(TAG, activity.getClass().getSimpleName() + " starts " + (online ? "online" : "offline"));
		return online;
	}

	public static void applyLocale(Context context) {
		LocaleUtil.applyLocale(context);
	}

	/**
	 * Applies the app's locale again after a configuration change reset it.
	 */
	public static void refreshConfiguration(Context context) {
		LocaleUtil.applyLocale(context);
	}

	/**
	 * Groups the digits as the app's locale does, e.g. 12500 gives "12,500" in English.
	 */
	public static String formatNumber(long number) {
		return NumberFormat.getIntegerInstance(LocaleUtil.getLocale()).format(number);
	}

	/**
	 * Groups the digits of the whole part of a typed answer and keeps the rest as typed, so a
	 * trailing separator or trailing zeros survive while typing: "12345.50" gives "12,345.50" in
	 * English.
	 *
	 * @param hasDecimal whether the answer may hold a decimal separator, which ends the whole part
	 * @throws NumberFormatException when the whole part is not a number, an empty answer included
	 */
	public static String normalizeAnswer(String answer, boolean hasDecimal) {
		int end = answer.length();
		if (hasDecimal) {
			for (int i = answer.startsWith("-") ? 1 : 0; i < answer.length(); i++) {
				if (!Character.isDigit(answer.charAt(i))) {
					end = i;
					break;
				}
			}
		}
		String wholePart = answer.substring(0, end);
		String grouped = formatNumber(Long.parseLong(wholePart));
		// "-0" parses to 0, which would drop the sign being typed.
		if (wholePart.startsWith("-") && !grouped.startsWith("-")) {
			grouped = "-" + grouped;
		}
		return grouped + answer.substring(end);
	}

	/**
	 * Free space on the external storage, where contents are downloaded, in MiB; -1 when unknown.
	 */
	public static long getFreeSpace() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBytes() / 1048576;
		} catch (Exception e) {
			Logger.logException(TAG, "Error while reading free space", e);
			return -1;
		}
	}

	/**
	 * The app's page in the store app, else in the browser; null when nothing can open either.
	 */
	public static Intent getStoreIntent(Context context) {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.uri_app_market) + context.getPackageName()));
		if (market.resolveActivity(context.getPackageManager()) != null) {
			return market;
		}
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_store_application_url)));
		return web.resolveActivity(context.getPackageManager()) != null ? web : null;
	}

	public static Intent getRateIntent(Context context) {
		return getStoreIntent(context);
	}

	/**
	 * The system screen that adds a Google account, which store purchases need; null when the
	 * device has none.
	 */
	public static Intent getBillingSetupIntent(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
		intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
		return intent.resolveActivity(activity.getPackageManager()) != null ? intent : null;
	}

	/**
	 * True for a debuggable build.
	 */
	public static boolean isDebugBuild(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * A debuggable build talks to the servers as the test application.
	 */
	public static boolean isTestBuild(Context context) {
		return isDebugBuild(context);
	}

	/**
	 * The expansion download is skipped when the edition needs no expansion file.
	 */
	public static boolean isExpansionBypassed(Context context) {
		return !LocaleUtil.needsExpansion();
	}

	/**
	 * The splash starts its setup unless its activity is already finishing.
	 */
	public static boolean shouldStartSetup(Context context) {
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}

	public static boolean usesTabletLayout(Context context) {
		return DisplayUtils.isTablet();
	}
}
