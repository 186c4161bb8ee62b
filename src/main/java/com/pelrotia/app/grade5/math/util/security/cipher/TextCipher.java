package com.pelrotia.app.grade5.math.util.security.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The string cipher shared by the app and its servers: AES/CBC/PKCS5Padding over the UTF-8 text,
 * key and IV taken as the UTF-8 bytes of the given strings (16 characters each), result in
 * Base64. A null text gives null; text that does not decrypt gives null.
 */
public class TextCipher {

	public static String encrypt(String text, String key, String iv) {
		if (text == null) {
			return null;
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Bad key or iv", e);
		}
	}

	public static String decrypt(String text, String key, String iv) {
		if (text == null) {
			return null;
		}
		try {
			byte[] in = Base64.getMimeDecoder().decode(text.trim());
			return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
