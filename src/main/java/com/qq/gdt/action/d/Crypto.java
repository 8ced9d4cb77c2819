/*
 * Derives an AES-128 key from an app key and encrypts in CBC mode, writing the random IV in front
 * of the ciphertext so the receiver can decrypt.
 */
package com.qq.gdt.action.d;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	// 通信密钥：应用密钥SHA-256摘要的前16字节，用作AES密钥
	public static SecretKey generateSecretKey(String appKey) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	// AES/CBC加密，随机IV放在密文前面
	public static byte[] encrypt(byte[] data, SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// With no IV supplied, the provider picks a random 16-byte one, so the same data encrypts
		// differently on each call.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] iv = cipher.getIV();
		byte[] sealed = cipher.doFinal(data);
		// For example, 20 bytes of data pad to 32, so out is 16 + 32 = 48 bytes with the IV first.
		byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return out;
	}
}
