/*
 * Fetches temporary S3 session credentials. requestCredentials encrypts this instance's nonce
 * followed by the locale code and posts it to the s3_token_credentials endpoint.
 * S3CredentialsHandler decrypts the reply with the same key pair and accepts it only when status
 * is "ok" and the nonce matches. An accepted reply goes to finish as a BasicSessionCredentials;
 * every rejection or failure goes to onTimeout.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.content.Context;

import com.amazonaws.auth.BasicSessionCredentials;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.cipher.TextCipher;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

import org.json.JSONException;
import org.json.JSONObject;

public class S3CredentialsClient extends NetworkClient {
	private static final String TAG = S3CredentialsClient.class.getName();

	private final String nonce;

	public S3CredentialsClient(Context context) {
		super(context, "text/plain");
		// Fixed per instance, so repeated requests from one client send the same nonce.
		nonce = NonceGenerator.generateNonce();
	}

	public void requestCredentials() {
		try {
			String encryptedContent =
					TextCipher.encrypt(nonce + LocaleUtil.getLocaleCode(),
							ApiKeys.S3_CREDENTIALS_KEY.value,
							ApiKeys.S3_CREDENTIALS_IV.value);
			StringEntity postEntity = new StringEntity(
					encryptedContent, "UTF-8");
			postRequest(
					ApiKeys.PAPERBOY.value + "s3_token_credentials",
					postEntity, "text/plain",
					new S3CredentialsHandler());
		} catch (UnsupportedCharsetException e) {
			Logger.logInfo(TAG, "Error while creating request");
		}
	}

	private class S3CredentialsHandler extends DecryptingJsonHandler {
		@Override
		public String decrypt(String responseText) {
			return TextCipher.decrypt(responseText,
					ApiKeys.S3_CREDENTIALS_KEY.value,
					ApiKeys.S3_CREDENTIALS_IV.value);
		}

		@Override
		public void handleJson(int statusCode, JSONObject responseJson) {
			try {
				// The HTTP status code is not checked; a missing field or JSON error falls through
				// to onTimeout.
				if (!responseJson.isNull("status")
						&& responseJson.getString("status").equals(
								"ok")
						&& !responseJson.isNull("nonce")
						&& responseJson.getString("nonce").equals(nonce)) {
					BasicSessionCredentials credentials = new BasicSessionCredentials(
							responseJson.getString("access_key_id"),
							responseJson.getString("secret_access_key"),
							responseJson.getString("session_token"));
					finish(credentials);
					return;
				}
			} catch (JSONException e) {
				//ignore, fall back to error handling
			}
			onTimeout();
		}

		@Override
		public void handleFailure(Throwable error, String content) {
			onTimeout();
		}
	}
}
