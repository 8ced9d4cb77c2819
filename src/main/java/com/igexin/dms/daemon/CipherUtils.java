/*
 * encrypt and decrypt each build a fresh cipher through cipher(), so both sides must pass the same
 * key string to round-trip. ECB mode takes no IV.
 */
package com.igexin.dms.daemon;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES whose 128-bit key is the MD5 digest of the given string.
 */
public class CipherUtils {

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, which selects AES-128 whatever the length of the key string.
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}
}
