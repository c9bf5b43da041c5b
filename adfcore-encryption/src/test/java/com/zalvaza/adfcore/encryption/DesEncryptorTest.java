/*
 * Checks that DesEncryptor round-trips text through encryptString and decryptString, with the
 * default and with a custom iteration count and salt, that its output is Base64 text that wraps
 * over lines once long enough, and that decrypting with another pass phrase throws.
 */
package com.zalvaza.adfcore.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DesEncryptorTest {

	@Test
	void roundTripWithDefaultPassPhraseConstructor() {
		String encrypted = new DesEncryptor("secret").encryptString("DOMAIN\\user");

		// The pattern allows only Base64 characters and up to two padding signs, so a short value
		// must come out on one line with no break.
		assertTrue(encrypted.matches("[A-Za-z0-9+/]+={0,2}"), encrypted);
		assertEquals("DOMAIN\\user", new DesEncryptor("secret").decryptString(encrypted));
	}

	@Test
	void roundTripWithCustomIterationCountAndSalt() {
		byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
		String encrypted = new DesEncryptor("secret", 42, salt).encryptString("userId");

		assertEquals("userId", new DesEncryptor("secret", 42, salt).decryptString(encrypted));
	}

	@Test
	void longValueIsWrappedAndDecryptsFromWrappedText() {
		String plain = "a value long enough that its Base64 text wraps over more than one line";
		String encrypted = new DesEncryptor("secret").encryptString(plain);

		// Checks only that a break appears; decryptString has to take the wrapped text just as
		// encryptString returned it.
		assertTrue(encrypted.contains("\n"), encrypted);
		assertEquals(plain, new DesEncryptor("secret").decryptString(encrypted));
	}

	@Test
	void wrongPassPhraseThrowsRuntimeException() {
		String encrypted = new DesEncryptor("secret").encryptString("userId");

		assertThrows(RuntimeException.class, () -> new DesEncryptor("other").decryptString(encrypted));
	}
}
