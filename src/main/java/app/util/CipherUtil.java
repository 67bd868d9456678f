/*
 * Encrypts and decrypts text with AES under a key held in this class, using Base64 without line
 * breaks for the string forms. The byte methods swallow every error and return an empty array, and
 * string decrypt returns null instead. Callers therefore test for those values rather than catch
 * exceptions.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ticket 文件和偏好中的存储格式: AES 加密
 */
public class CipherUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "yyhSdkTicketKey1".getBytes(UTF_8);
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static byte[] doCipher(int mode, byte[] data) throws Exception {
        // A new Cipher per call means calls share no state, so concurrent calls do not interfere.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data) {
        try {
            return doCipher(Cipher.ENCRYPT_MODE, data);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** 无法解密时返回空数组 */
    public static byte[] decrypt(byte[] data) {
        try {
            return doCipher(Cipher.DECRYPT_MODE, data);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String encrypt(String text) {
        // null passes straight through, so encrypt(null) gives null rather than an exception.
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(encrypt(text.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /** 无法解密时返回 null */
    public static String decrypt(String text) {
        try {
            // A null text, invalid Base64, data that does not decrypt or bad padding all end in
            // the catch and give null.
            return new String(doCipher(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
