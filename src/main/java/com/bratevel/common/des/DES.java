/*
 * Decrypts text from the server: it Base64-decodes the input, then decrypts it with a fixed DES
 * key in ECB mode with PKCS5 padding.
 */
package com.bratevel.common.des;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The server sends download addresses and package files as Base64 text of DES-encrypted UTF-8.
 */
public class DES {
	private static final String KEY = "bratevel";

	/** Returns the plain text, or null when the input is not such text. */
	public static String decryptDES(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
			// A bad Base64 string, a wrong key or bad padding all throw and end in null, so
			// callers see every failure as null.
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
