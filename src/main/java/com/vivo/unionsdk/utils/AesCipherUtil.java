/*
 * Encrypts a string and decrypts bytes with AES, using the key string's default-charset bytes
 * directly as the raw key. Any failure, checked or not, reaches the caller unchecked through
 * sneakyThrow, so a caller that must survive a bad key has to catch Exception itself.
 */
package com.vivo.unionsdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtil {

    public static byte[] aesEncrypt(String key, String content) {
        try {
            // The key must encode to 16, 24 or 32 bytes, or init throws InvalidKeyException.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES/CBC/PKCS5PADDING");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(content.getBytes("UTF-8"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static byte[] aesDecrypt(String key, byte[] content) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES/CBC/PKCS5PADDING");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(content);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
