/*
 * Replacement for the maker's com.green.mainlibrary library: the AES string cipher of the app's
 * request protocol and of the saved user. The backend stand-in uses this same class.
 */
package com.green.mainlibrary.info;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding. The key is the UTF-8 bytes of the given string (16 characters: AES-128).
 * The cipher text is written as standard Base64 (java.util.Base64, no line breaks, with '='
 * padding). Both methods return null when the input or key is unusable.
 */
public class AESEncrypUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密：UTF-8 明文 → Base64 密文
     */
    public static String Encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密：Base64 密文 → UTF-8 明文。Whitespace in the input (line breaks of a wrapping
     * encoder) is ignored.
     */
    public static String Decrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] encrypted = Base64.getDecoder().decode(data.replaceAll("\\s", ""));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
