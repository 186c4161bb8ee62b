package com.pelrotia.app.grade5.math.util.security.cipher;

/**
 * The names the licence, contest and prepackaged-licence code use for {@link TextCipher}.
 */
public class ExpansionFiles {

	public static String encryptString(String text, String key, String iv) {
		return TextCipher.encrypt(text, key, iv);
	}

	public static String decryptString(String text, String key, String iv) {
		return TextCipher.decrypt(text, key, iv);
	}

	public static String decrypt(String text, String key, String iv) {
		return TextCipher.decrypt(text, key, iv);
	}
}
