/*
 * Hashes a string with SHA-256 over its UTF-8 bytes and returns the 32-byte digest as 64 lowercase
 * hex characters.
 */
package com.pelrotia.app.grade5.math.util.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of the UTF-8 bytes, as lowercase hex (the login authenticity token).
 */
public class Hashing {

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Here b & 0xff gives a value from 0 to 255, and %02x pads it to two digits, so 10
				// prints as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
