package com.pelrotia.app.grade5.math.util.security.codec;

import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.cipher.TextCipher;

/**
 * Encoding of a pack's licence keys A and B at rest: TextCipher with the pack key. Null stays
 * null.
 */
public class KeyCodec {

	public static String encode(String text) {
		return TextCipher.encrypt(text, ApiKeys.PACK_KEY.value, ApiKeys.PACK_IV.value);
	}

	public static String decode(String text) {
		return TextCipher.decrypt(text, ApiKeys.PACK_KEY.value, ApiKeys.PACK_IV.value);
	}
}
