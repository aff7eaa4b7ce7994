// Replacement for apache.rio.kluas_update (update library): AES (ECB, PKCS5 padding) of a text
// with a 16-character key, Base64 encoded.
package apache.rio.kluas_update;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypUtil {

    /**
     * 加密
     *
     * @param content 明文
     * @param key     16位密钥
     * @return Base64 密文，失败返回 null
     */
    public static String Encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
