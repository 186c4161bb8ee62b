package com.pelrotia.app.grade5.math.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail addresses: checking them, and suggesting the device accounts' addresses.
 */
public class EmailUtils {

	private static final String TAG = EmailUtils.class.getName();

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isValid(String email) {
		return isValidEmail(email);
	}

	/**
	 * The addresses of the device accounts, each once, led by the given address when it is a
	 * valid one. Without the permission to read accounts, only that address is listed.
	 */
	public static ArrayList<String> getAccountEmails(Context context, String first) {
		ArrayList<String> emails = new ArrayList<String>();
		if (isValidEmail(first)) {
			emails.add(first);
		}
		try {
			for (Account account : AccountManager.get(context).getAccounts()) {
				if (isValidEmail(account.name) && !emails.contains(account.name)) {
					emails.add(account.name);
				}
			}
		} catch (SecurityException e) {
			Logger.logException(TAG, "Accounts not readable", e);
		}
		return emails;
	}

	public static ArrayList<String> getEmailSuggestions(Context context, String lastEmail) {
		return getAccountEmails(context, lastEmail);
	}

	/**
	 * Completion adapter over the addresses, with the last used address added when missing.
	 */
	public static ArrayAdapter<String> createSuggestionAdapter(List<String> emails, String lastEmail, Context context, int layout) {
		List<String> suggestions = new ArrayList<String>(emails);
		if (isValidEmail(lastEmail) && !suggestions.contains(lastEmail)) {
			suggestions.add(0, lastEmail);
		}
		return new ArrayAdapter<String>(context, layout, suggestions);
	}

	public static ArrayAdapter<String> createAdapter(List<String> emails, String lastEmail, Context context, int layout) {
		return createSuggestionAdapter(emails, lastEmail, context, layout);
	}
}
