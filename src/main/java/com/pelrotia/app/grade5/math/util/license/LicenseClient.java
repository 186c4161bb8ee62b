/*
 * Activates license codes with the server and tracks whether the app is licensed. requestLicense
 * encrypts a JSON request carrying the code, device and application ids and this instance's nonce.
 * LicenseResponseHandler decrypts the reply and checks the echoed nonce, then either stores the
 * expiry for the whole app or stamps it onto the named packs. The expiry is kept in preferences as
 * an epoch-millisecond string, and the static helpers recompute the shared licensed flag from it.
 * Results are reported through finish: null on success, a list of pack names, or an error message.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.DateFormatter;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.cipher.TextCipher;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles license requests to the server.
 */
public class LicenseClient extends NetworkClient {

	private static final String TAG = LicenseClient.class.toString();
	/**
	 * Shared across instances; null until checkLicense or startTrial first sets it, then whether
	 * getRemainingDays was above zero at the last check.
	 */
	public static Boolean licensed = null;

	/**
	 * Remembered by requestLicense so that applyContents can store it with the expiry.
	 */
	private String licenseCode;
	/**
	 * Generated once per instance; a status-0 reply must echo it, or the reply is handled as an
	 * error.
	 */
	private final String nonce;

	public LicenseClient(Context context) {
		super(context, "text/plain");
		nonce = NonceGenerator.generateNonce();
	}

	/**
	 * @return the number of days left until the given expiration timestamp, never negative
	 */
	public static long daysUntil(String expirationString) {
		// Expects epoch milliseconds, as stored by startTrial and applyContents; Long.decode
		// throws on other text. Example: 36 hours left gives 36/24 = 1, plus 1, so 2 days; three
		// days past gives -3 + 1 = -2, which is clamped to 0.
		if (expirationString != null) {
			final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000;
			Date expirationDate = new Date(Long.decode(expirationString));
			Date currentDate = new Date();
			long days = ((expirationDate.getTime() - currentDate.getTime()) / DAY_MILLISECONDS) + 1;
			days = Math.max(0, days);
			return days;
		} else {
			return 0;
		}
	}

	/**
	 * Replies are decrypted with the same key pair that postLicenseRequest encrypts with.
	 */
	private class LicenseResponseHandler extends DecryptingJsonHandler {
		private final String TAG = LicenseResponseHandler.class.toString();

		@Override
		public String decrypt(String responseText) {
			return TextCipher.decrypt(responseText,
					ApiKeys.LICENSE_KEY.value,
					ApiKeys.LICENSE_IV.value);
		}

		@Override
		public void handleJsonBody(JSONObject jsonBody) {
			int status;
			String message = context.getString(R.string.license_error);
			try {
				status = jsonBody.getInt("status");
				// Status 0 counts as success only when the nonce matches, and 3 and 4 pick
				// specific messages. Any other status, a nonce mismatch or a JSON error falls
				// through to clearing the stored expiry and reporting the message.
				switch (status) {
					case 0:
						if (jsonBody.getString("nonce").equals(nonce)) {
							String expirationDate = jsonBody.getString("expiration_date");
							// A null contents field means an app-wide license; otherwise each
							// entry's id names a pack that the license unlocks.
							if (jsonBody.isNull("contents")) {
								applyExpiration(expirationDate);
								return;
							} else {
								JSONArray contentsArray = jsonBody.getJSONArray("contents");
								ArrayList<String> packCodes = new ArrayList<String>();
								for (int i = 0; i < contentsArray.length(); i++) {
									JSONObject contents = contentsArray.getJSONObject(i);
									packCodes.add(contents.getString("id"));
								}
								applyContents(expirationDate, packCodes);
								return;
							}
						}
						break;
					case 3:
						message = context.getString(R.string.license_expired);
						break;
					case 4:
						message = context.getString(R.string.license_dried);
						break;
				}
			} catch (JSONException e) {
				Logger.logInfo(TAG, "Error while parsing json");
			}
			clearExpiration(context);
			finish(message);
		}

		@Override
		public void handleFailure(Throwable error, String content) {
			// Shows the server-down message when the device is online, and the no-internet message
			// otherwise.
			finish(context.getResources().getString(
					NetworkUtils.isOnline(context) ? R.string.pelrotia_down : R.string.internet_error));
		}
	}

	private void applyContents(String expirationDate, List<String> packCodes) {
		try {
			// The reply date is in DateFormatter's format and is stored as epoch milliseconds, the
			// form daysUntil reads.
			Date date = DateFormatter.getDateFormat().parse(expirationDate);
			String neededTimestamp = String.valueOf(date.getTime());
			if (packCodes != null) {
				PackDao packDao = new PackDao(context);
				StringBuilder packString = new StringBuilder();

				// The lock is held for the whole loop and is released in finally.
				try {
					packDao.acquireLock();
					for (String packCode : packCodes) {
						ContentItem pack = packDao.findByUniqueId(packCode);
						// Unknown pack ids are skipped; the result lists the name of each updated
						// pack, each one preceded by a newline.
						if (pack != null) {
							Logger.logVerbose(TAG, pack.getName());
							packString.append("\n" + pack.getName());
							pack.setEncodedKeyA(neededTimestamp);
							pack.setEncodedKeyB(licenseCode);
							packDao.update(pack);
						}
					}
				} catch (InterruptedException e) {
				} finally {
					packDao.releaseLock();
				}
				finish(packString);
			} else {
				// App-wide path: it stores the code and expiry, then recomputes licensed, so
				// finish reports null on success or the expired message when no days remain.
				prefs.putString(Preferences.Key.LICENSE_CODE, licenseCode);
				prefs.putString(Preferences.Key.LICENSE_EXPIRATION, neededTimestamp);
				checkLicense(context);
				finish(licensed ? null : context.getString(R.string.license_expired));
			}
		} catch (Exception e) {
			Logger.logInfo(TAG, "Error :" + e);
		}
	}

	private void applyExpiration(String expirationDate) {
		applyContents(expirationDate, null);
	}

	private void postLicenseRequest(String serviceName, JSONObject body, LicenseResponseHandler handler) {
		// The body is encrypted with the license key pair and sent as UTF-8 text to baseUrl plus
		// the service name.
		String encryptedContent = TextCipher.encrypt(body.toString(), ApiKeys.LICENSE_KEY.value,
				ApiKeys.LICENSE_IV.value);
		postRequest(baseUrl + serviceName,
				new StringEntity(encryptedContent, "UTF-8"),
				"text/plain", handler);
	}

	private static void clearExpiration(Context context) {
		// Removing the expiry makes daysUntil return 0, so the recheck sets licensed to false.
		Preferences.getInstance(context).putString(Preferences.Key.LICENSE_EXPIRATION, null);
		checkLicense(context);
	}

	public static boolean checkLicense(Context context) {
		licensed = (getRemainingDays(context) > 0);
		return licensed;
	}

	public static long getRemainingDays(Context context) {
		return daysUntil(Preferences.getInstance(context).getString(Preferences.Key.LICENSE_EXPIRATION, null));
	}

	public static boolean isExpired(Context context) {
		// Only a stored expiry can be reported as expired; once it has lapsed it is cleared, so a
		// later call returns false.
		if (Preferences.getInstance(context).getString(Preferences.Key.LICENSE_EXPIRATION, null) != null) {
			boolean licensed = checkLicense(context);
			if (!licensed) {
				clearExpiration(context);
			}
			return !licensed;
		}
		return false;
	}

	public Boolean requestLicense(String code) {
		// Returns false without sending when canSend refuses; otherwise it returns true, even if
		// building the request failed.
		if (!canSend()) {
			return false;
		}
		try {
			JSONObject request = new JSONObject();
			licenseCode = code;
			request.put("license_code", code);
			request.put("device_uid", getAndroidId());
			request.put("application_uid", getApplicationUid());
			request.put("nonce", nonce);

			postLicenseRequest("license_access", request, new LicenseResponseHandler());
		} catch (JSONException e) {
			Logger.logException(TAG, "Error while creating JSONObject", e);
		} catch (UnsupportedCharsetException e) {
			Logger.logInfo(TAG, "Error while creating request");
		}
		return true;
	}

	// Called under this name by DeepLinkingActivity.
	public Boolean activate(String code) {
		return requestLicense(code);
	}

	// Called under this name by LicenseDialogs for its one-time temporary access.
	public void scheduleTimeout() {
		startTrial();
	}

	/**
	 * Grants a license that expires two weeks from now.
	 */
	public void startTrial() {
		long startDate = System.currentTimeMillis();
		// 14 days is 1,209,600,000 ms.
		long endDate = startDate + 1000L * 60L * 60L * 24L * 14L;// 2 weeks

		Date date = new Date(endDate);
		prefs.putString(Preferences.Key.LICENSE_EXPIRATION, String.valueOf(date.getTime()));
		// Sets the flag directly instead of through checkLicense; no server request is made.
		licensed = true;
	}
}
