/*
 * Makes random lowercase base-36 nonces from one shared SecureRandom.
 */
package com.pelrotia.app.grade5.math.util.license;

import java.security.SecureRandom;

public class NonceGenerator {
	private static final SecureRandom RANDOM = new SecureRandom();
	public static String generateNonce() {
		return generateNonce(10);
	}

	public static String generateNonce(int length) {
		String nonce = "";
		do {

			// Each draw adds up to six digits; anything beyond length is cut off.
			int randomInt = Math.abs(RANDOM.nextInt());
			nonce += Integer.toString(randomInt, 36);
		} while (nonce.length() < length);
		return nonce.substring(0, length);
	}
}
