/*
 * Encrypts a host name with the fixed key below and returns it as lowercase hex, two characters
 * per byte. On any failure it returns the host unchanged.
 */
package com.belvazo.data;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

// HttpDns 企业版：域名以 DES(ECB) 加密后十六进制编码传给 dn，id 指明所用密钥
public class HttpDNSUtils {

    // 与 HTTP_DNS_ID 对应的密钥
    public static final String HTTP_DNS_KEY = "YOUR_HTTPDNS_KEY";

    public static String enEBC(String host) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec reads the first 8 bytes of the key and throws if there are fewer than 8.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(HTTP_DNS_KEY.getBytes("UTF-8"))));
            StringBuilder sb = new StringBuilder();
            // PKCS5 padding rounds the ciphertext up to whole 8-byte blocks. An 11-byte host gives
            // 16 bytes, or 32 hex characters, and an 8-byte host also gives 16.
            for (byte b : cipher.doFinal(host.getBytes("UTF-8"))) {
                // Locale.US with %02x turns every byte, negative ones included, into exactly two
                // lowercase hex digits.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return host;
        }
    }
}
