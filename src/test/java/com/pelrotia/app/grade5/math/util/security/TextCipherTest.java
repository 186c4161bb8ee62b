/*
 * Checks that TextCipher, StringCrypto and KeyCodec each give back their input after a round trip,
 * and that each returns null for null input. TextCipher.decrypt also returns null for text that is
 * not its ciphertext.
 */
package com.pelrotia.app.grade5.math.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.pelrotia.app.grade5.math.util.security.cipher.TextCipher;
import com.pelrotia.app.grade5.math.util.security.codec.KeyCodec;
import com.pelrotia.app.grade5.math.util.security.crypto.StringCrypto;

import org.junit.Test;

public class TextCipherTest {

	@Test
	public void roundTrip() {
		// A JSON body with non-ASCII characters, so the round trip also covers the character
		// encoding.
		String text = "{\"license_code\":\"ABC-123\",\"name\":\"Zoé ½\"}";
		String encrypted = TextCipher.encrypt(text, ApiKeys.LICENSE_KEY.value, ApiKeys.LICENSE_IV.value);
		assertNotEquals(text, encrypted);
		assertEquals(text, TextCipher.decrypt(encrypted, ApiKeys.LICENSE_KEY.value, ApiKeys.LICENSE_IV.value));
		assertEquals("3/4", StringCrypto.decrypt(StringCrypto.encrypt("3/4")));
		assertEquals("1767225600000", KeyCodec.decode(KeyCodec.encode("1767225600000")));
	}

	@Test
	public void nullAndUnreadableGiveNull() {
		assertNull(TextCipher.encrypt(null, ApiKeys.CONTEST_KEY.value, ApiKeys.CONTEST_IV.value));
		assertNull(TextCipher.decrypt(null, ApiKeys.CONTEST_KEY.value, ApiKeys.CONTEST_IV.value));
		// Plain text such as a server error message decrypts to null instead of throwing.
		assertNull(TextCipher.decrypt("Internal server error", ApiKeys.CONTEST_KEY.value, ApiKeys.CONTEST_IV.value));
		assertNull(StringCrypto.encrypt(null));
		assertNull(StringCrypto.decrypt(null));
		assertNull(KeyCodec.decode(null));
	}
}
