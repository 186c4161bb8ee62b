package com.pelrotia.app.grade5.math.util.security.crypto;

import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.cipher.TextCipher;

/**
 * Encoding of quiz texts at rest (Item and Question fields): TextCipher with the storage key.
 * Null stays null.
 */
public class StringCrypto {

	public static String encrypt(String text) {
		return TextCipher.encrypt(text, ApiKeys.STORAGE_KEY.value, ApiKeys.STORAGE_IV.value);
	}

	public static String decrypt(String text) {
		return TextCipher.decrypt(text, ApiKeys.STORAGE_KEY.value, ApiKeys.STORAGE_IV.value);
	}
}
