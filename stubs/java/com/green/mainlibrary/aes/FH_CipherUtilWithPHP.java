/*
 * Replacement for the maker's com.green.mainlibrary library: the AES cipher matching a PHP
 * backend's openssl_encrypt($data, 'AES-128-CBC', $key, 0, $iv).
 */
package com.green.mainlibrary.aes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding (PHP's PKCS7 for 16-byte blocks) with the library's key and iv, output as
 * standard Base64, as openssl_encrypt gives it. The key and iv here are this build's own
 * placeholders: no backend of these builds reads this cipher.
 */
public class FH_CipherUtilWithPHP {

    private static final String KEY = "FH_CIPHER_KEY_16";
    private static final String IV = "FH_CIPHER_IV_16B";

    /**
     * 加密；失败时返回 null
     */
    public String encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
