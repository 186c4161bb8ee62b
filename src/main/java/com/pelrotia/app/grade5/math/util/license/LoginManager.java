/*
 * Logs a player in against the configured login provider and keeps the result in preferences.
 * login fetches a nonce; LoginNonceHandler signs it with the app secret and posts the user and
 * password; LoginCredentialsHandler then stores the login expiry, the local player id and the
 * credentials. A CancelRunnable posted for sixty seconds ends the attempt through onTimeout unless
 * finish has already run and removed it. requestActive blocks a second login while one is running.
 * isLoggedIn, logoutIfExpired and hasPlayer read back the stored state.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.screens.LoginFragment;
import com.pelrotia.app.grade5.math.util.DateFormatter;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.Hashing;
import com.pelrotia.app.grade5.math.util.security.cipher.TextCipher;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends NetworkClient {
	private final String TAG = LoginManager.class.getName();

	private final String nonceKey = "nonce";
	private final String tokenKey = "authenticity_token";
	private final String loginKey = "login";
	private final String passwordKey = "password";

	/**
	 * Keys and the success value read from the login provider's reply.
	 */
	private final String statusKey = "status";
	private final String okValue = "ok";
	private final String messageKey = "message";
	private final String userKey = "user";
	private final String idKey = "id";
	private final String firstNameKey = "first_name";
	private final String expirationKey = "login_expiration_date";

	private final String serviceUrl;
	private final String nonceUrl;
	private final String loginUrl;
	private final String appSecret;

	public LoginManager(Activity homeActivity) {
		super(homeActivity);
		serviceUrl = baseUrl + "login_services/";
		String provider = homeActivity.getResources().getString(R.string.login_provider);
		appSecret = loadSecret(homeActivity);
		// Both URLs share baseUrl/login_services/ followed by the provider from the login_provider
		// resource.
		nonceUrl = serviceUrl + provider + "/nonce";
		loginUrl = serviceUrl + provider + "/login";
	}

	// Lets the logout dialog listener clear the saved credentials.
	static void clearCredentials(LoginManager manager, boolean deleteSavedCredentials) {
		manager.clearCredentials(deleteSavedCredentials);
	}

	private void clearCredentials(boolean deleteSavedCredentials) {
		// Player id -1 makes hasPlayer false and the empty expiry makes needsLogin true. User and
		// password are wiped only when requested, so logoutIfExpired keeps them for getSavedUser
		// and getSavedPassword.
		prefs.putLong("player_id", -1L);
		prefs.putString(Preferences.Key.LOGIN_EXPIRATION, "");
		if (deleteSavedCredentials) {
			prefs.putString(Preferences.Key.LOGIN_PASSWORD, "");
			prefs.putString(Preferences.Key.LOGIN_USER, "");
		}
	}

	public static boolean isProviderSet(Context context) {
		// An empty login_provider resource means no provider is configured.
		return !context.getString(R.string.login_provider).equals("");
	}

	private String loadSecret(Context context) {
		String secret = context.getResources().getString(R.string.login_secret);
		secret = TextCipher.decrypt(secret, ApiKeys.XML_ENC_KEY.value, ApiKeys.XML_ENC_IV.value);
		String applicationUid = NetworkUtils.isTestBuild(context)
				? "testandroid"
				: context.getResources().getString(R.string.application_uid);
		// The decrypted value starts with a prefix as long as the application uid, and that prefix
		// is dropped; for test builds the uid is "testandroid", so 11 characters go.
		secret = secret.substring(applicationUid.length());
		return secret;
	}

	private void saveCredentials(String username, String password) {
		prefs.putString(Preferences.Key.LOGIN_USER, username);
		prefs.putString(Preferences.Key.LOGIN_PASSWORD, password);
	}

	private boolean needsLogin() {
		// Login is needed when there is no stored player, no stored expiry, an expiry that does
		// not parse, or the current time is past it; a time equal to the expiry still counts as
		// logged in.
		if (!hasPlayer()) {
			return true;
		}
		String expirationString = prefs.getString(Preferences.Key.LOGIN_EXPIRATION);
		if (expirationString == null || expirationString.length() < 1) {
			return true;
		}
		try {
			long expirationDate = Long.valueOf(expirationString);
			long currentTime = System.currentTimeMillis();
			return !(currentTime <= expirationDate);
		} catch (Exception e) {
			Logger.logInfo(TAG, "Error while parsing login_expiration");
		}
		return true;
	}

	private class LoginNonceHandler extends JsonResponseHandler {

		private final String user;
		private final String password;

		public LoginNonceHandler(String user, String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		public void handleJson(int statusCode, JSONObject jsonBody) {
			// Any non-200 reply ends the attempt with the server-down message.
			if (statusCode != 200) {
				finish(context.getResources().getString(
						R.string.pelrotia_down));
				return;
			}
			try {
				if (jsonBody.isNull(nonceKey)) {
					finish(context.getResources().getString(R.string.authentication_server_down));
				} else {
					String nonce = jsonBody.getString(nonceKey);
					JSONObject request = new JSONObject();
					// The token is the hash of the server nonce followed by the app secret.
					String token = Hashing.hash(nonce + appSecret);
					request.put(tokenKey, token);
					request.put(loginKey, user);
					request.put(passwordKey, password);
					StringEntity requestEntity = new StringEntity(
							request.toString(), "UTF-8");
					// The second request runs while requestActive is still true and the 60-second
					// timeout is still pending.
					postRequest(loginUrl, requestEntity, "application/json",
							new LoginCredentialsHandler(user, password));
				}
			} catch (JSONException e) {
				Logger.logInfo(TAG, "Error while parsing json");
				// A malformed nonce reply ends the attempt with a null result, the same as a
				// timeout.
				onTimeout();
			}
		}

		@Override
		public void handleFailure(Throwable error, String content) {
			finish(context.getResources().getString(
					NetworkUtils.isOnline(context) ? R.string.pelrotia_down : R.string.internet_error));
		}

	}

	private class LoginCredentialsHandler extends JsonResponseHandler {
		private final String user;
		private final String password;

		public LoginCredentialsHandler(String user, String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		public void handleJson(int statusCode, JSONObject jsonBody) {
			if (statusCode != 200) {
				String txt = context.getResources().getString(R.string.pelrotia_down);
				finish(txt);
				return;
			}
			Logger.logVerbose(TAG, "Login response + " + jsonBody.toString());
			try {
				// Only status "ok" stores anything; otherwise the server's message is passed to
				// finish.
				if (jsonBody.getString(statusKey).equals(okValue)) {
					JSONObject userJson = jsonBody
							.getJSONObject(userKey);
					SimpleDateFormat dateFormat = DateFormatter.getDateFormat();
					String expDateString = jsonBody
							.getString(expirationKey);
					Date expDate = dateFormat.parse(expDateString);
					prefs.putString(Preferences.Key.LOGIN_EXPIRATION, String.valueOf(expDate.getTime()));
					// Without a remote id, the player is looked up by first name; with one,
					// findOrInsert matches or creates it from the name and id.
					if (userJson.isNull(idKey)) {
						prefs.putLong("player_id", new PlayerDao(
								context)
								.idForName(userJson
										.getString(firstNameKey)));
					} else {
						PlayerDao dao = new PlayerDao(
								context);
						prefs.putLong(
								"player_id",
								dao.findOrInsert(
										userJson.getString(firstNameKey),
										userJson.getInt(idKey)));
					}
					// Credentials are saved only after the expiry and player id, so a JSON or date
					// error above leaves them unsaved.
					saveCredentials(user, password);
				} else {
					finish(jsonBody.getString(messageKey));
					return;
				}
			} catch (JSONException e) {
				Logger.logInfo(TAG, "Error while parsing json");
			} catch (ParseException e) {
				Logger.logInfo(TAG, "Error while parsing date");
			}
			// Success and JSON or date errors all end here with a null result; only the stored
			// player and expiry differ.
			onTimeout();
		}

		@Override
		public void handleFailure(Throwable error, String content) {
			finish(context.getResources().getString(
					NetworkUtils.isOnline(context) ? R.string.pelrotia_down : R.string.internet_error));
		}
	}

	@Override
	protected void finish(Object result) {
		// Acts only when an observer exists. It clears requestActive, delivers the result, drops
		// every pending callback on handler (including the timeout, so it cannot finish again) and
		// cancels this context's requests.
		if (countObservers() >= 1) {
			requestActive = false;
			setChanged();
			notifyObservers(result);
			handler.removeCallbacksAndMessages(null);
			client.cancelRequests(context, true);
		}
	}

	public boolean login(String user, String password) {
		// Refuses while an attempt is running; when offline it shows the no-connection dialog
		// instead.
		if (requestActive) {
			return false;
		}
		if (!NetworkUtils.isOnline(context)) {
			UiUtils.Dialogs.showNoConnectionDialog(context);
			return false;
		}
		// The old player, expiry and saved credentials are wiped before the attempt, so a failed
		// login leaves the user logged out.
		clearCredentials(true);
		requestActive = true;
		client.get(context, nonceUrl,
				new LoginNonceHandler(user, password));
		// After 60,000 ms the CancelRunnable calls onTimeout, unless finish has already removed
		// it.
		handler.postDelayed(new CancelRunnable(this), 1000 * 60);
		return true;
	}

	@Override
	protected void onTimeout() {
		finish(null);
	}

	// Called under these names by LoginFragment and ObbDownloadFragment.
	public String scheduleTimeout() {
		// Returns the lost-password URL, the same value as getLostPasswordUrl.
		return getLostPasswordUrl();
	}

	public void start() {
		register();
	}

	public void stop() {
		unregister();
	}

	public boolean isLoggedIn() {
		return !needsLogin();
	}

	public String getLostPasswordUrl() {
		return context.getResources().getString(R.string.lost_password_url);
	}

	public String getLoginDescriptionUrl() {
		return context.getResources().getString(R.string.login_description_url);
	}

	public boolean hasPlayer() {
		long id = Preferences.getInstance(context).getLong("player_id");
		// Ids of zero or less, including the -1 set by clearCredentials, mean no player; positive
		// ids must also exist in the database.
		if (id > 0) {
			return new PlayerDao(context).existsById(id);
		}
		return false;
	}

	public void logoutIfExpired() {
		if (needsLogin()) {
			// Keeps the saved user and password; only the session state is cleared.
			clearCredentials(false);
		}
	}

	public void confirmLogout() {
		// The negative button has no listener and simply dismisses the dialog.
		new AlertDialog.Builder(context)
				.setMessage(R.string.logout_message)
				.setPositiveButton(R.string.yes, new LogoutClickListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	public String getSavedUser() {
		// Holds what saveCredentials stored after the last successful login, or empty after a full
		// clear.
		return prefs.getString(Preferences.Key.LOGIN_USER);
	}

	public String getSavedPassword() {
		return prefs.getString(Preferences.Key.LOGIN_PASSWORD);
	}

	/**
	 * Requires context to be a NavigationActivity, since the cast throws otherwise.
	 */
	final void showHome() {
		((NavigationActivity) context)
				.showFragmentExit(LoginFragment.createScreen());
	}
}
