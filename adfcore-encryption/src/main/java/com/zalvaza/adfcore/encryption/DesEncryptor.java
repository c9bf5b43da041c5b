/*
 * Derives a DES key from a pass phrase, salt and iteration count with PBEWithMD5AndDES, and keeps
 * one encryption and one decryption cipher initialised with it. encryptString turns text into
 * UTF-8 bytes, encrypts them and MIME Base64 encodes the result; decryptString reverses those
 * steps. Text decrypts correctly only with an instance built from the same pass phrase, salt and
 * count. Every failure is printed to standard error and rethrown unchecked.
 */
package com.zalvaza.adfcore.encryption;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Provides support for encrypting/decrypting Strings based on DES.
 */
public class DesEncryptor {

	/**
	 * Each cipher is stateful and reused across calls, so each method locks its own cipher while
	 * using it.
	 */
	private final Cipher encryptionCipher;
	private final Cipher decryptionCipher;

	public DesEncryptor(String aPassPhrase) {
		this(aPassPhrase, 19, new byte[] { (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00 });
	}

	public DesEncryptor(String aPassPhrase, int aIterationCount, byte[] aSalt) {
		// Locals let the final fields be assigned exactly once, after the try block.
		Cipher localEncryptionCipher = null;
		Cipher localDecryptionCipher = null;

		try {
			// Create the key
			KeySpec keySpec = new PBEKeySpec(aPassPhrase.toCharArray(), aSalt, aIterationCount);

			String keyAlgorithm = "PBEWithMD5AndDES";
			SecretKey key = SecretKeyFactory.getInstance(keyAlgorithm).generateSecret(keySpec);

			localEncryptionCipher = Cipher.getInstance(keyAlgorithm);
			localDecryptionCipher = Cipher.getInstance(keyAlgorithm);

			// Prepare the parameter to the ciphers
			AlgorithmParameterSpec paramSpec = new PBEParameterSpec(aSalt, aIterationCount);

			// Initialise the ciphers
			localEncryptionCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
			localDecryptionCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			// The helper always throws, so the fields are assigned only after both ciphers are
			// initialised.
			this.rethrowAsRuntimeException(e);
		}

		this.encryptionCipher = localEncryptionCipher;
		this.decryptionCipher = localDecryptionCipher;
	}

	public String encryptString(String aPlainText) {
		synchronized (encryptionCipher) {
			try {
				byte[] utf8 = aPlainText.getBytes("UTF8");
				byte[] enc = encryptionCipher.doFinal(utf8);
				// The MIME encoder breaks long output into lines, and the MIME decoder in
				// decryptString skips those line breaks.
				return Base64.getMimeEncoder().encodeToString(enc);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				this.rethrowAsRuntimeException(e);
			}

			// This line is never reached because the helper always throws, but the compiler cannot
			// tell that.
			return null;
		}
	}

	public String decryptString(String aEncryptedText) {
		synchronized (decryptionCipher) {
			try {
				// Decode base64 to get bytes
				byte[] dec = Base64.getMimeDecoder().decode(aEncryptedText);

				// Decrypt
				byte[] utf8 = decryptionCipher.doFinal(dec);
				
				// Decode using utf-8
				return new String(utf8, "UTF8");
			} catch (Exception e) {
				System.err.println(e.getMessage());
				this.rethrowAsRuntimeException(e);
			}
			
			return null;
		}
	}

	private void rethrowAsRuntimeException(Throwable aThrowable) {
		// Unchecked exceptions pass through unchanged, and checked ones are wrapped so that
		// callers need not declare them.
		throw aThrowable instanceof RuntimeException ? (RuntimeException) aThrowable : new RuntimeException(aThrowable);
	}
}
