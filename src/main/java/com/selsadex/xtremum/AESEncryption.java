/*
 * Encrypts strings with AES under one fixed key and returns Base64 text, and decrypt reverses
 * that. Both directions rebuild the same key through generateKey, so only text produced with this
 * key decrypts.
 */
package com.selsadex.xtremum;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
	private static final String ALGORITHM = "AES";
	private static final byte[] byteVal = "PLACEHOLDER_KEY_".getBytes();

	public static String encrypt(String password) throws Exception {
		Key key = generateKey();
		// The bare "AES" name leaves mode and padding to the provider default, and getBytes and
		// new String use the platform charset on both sides.
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] encVal = c.doFinal(password.getBytes());

		String encryptedValue = Base64.encodeToString(encVal, Base64.DEFAULT);
		return encryptedValue;
	}

	public static String decrypt(String encryptedStrData) throws Exception {
		Key key = generateKey();
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.DECRYPT_MODE, key);
		byte[] encryptedByte = Base64.decode(encryptedStrData, Base64.DEFAULT);
		byte[] decrypt = c.doFinal(encryptedByte);
		String Decrypt_AD = new String(decrypt);
		return Decrypt_AD;
	}

	private static Key generateKey() throws Exception {
		Key key = new SecretKeySpec(byteVal, ALGORITHM);
		return key;
	}
}
