/*
 * Decrypts Base64 text, such as the LoginData token, with AES in ECB mode with PKCS5 padding under
 * KEY.
 */
package cc.eldano.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密文为 Base64（NO_WRAP）。
 */
public class AESUtil {

    public static final String KEY = "rtv-token-key-16";

    /** 解密失败返回 null */
    public static String aesDecrypt(String content) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key string's UTF-8 bytes are used directly as the AES key, so their count (16,
            // 24 or 32) sets the key size.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(utf8), "AES"));
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), utf8);
        } catch (Exception e) {
            LogUtils.e("aesDecrypt: " + e);
            return null;
        }
    }
}
