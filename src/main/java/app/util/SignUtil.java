/*
 * Decodes a Base64 PKCS#8 RSA private key and signs text with it. Every failure is reported as
 * GeneralSecurityException, so callers handle one exception type.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付请求的 RSA 签名
 */
public class SignUtil {

    /** Base64 编码的 PKCS#8 私钥 */
    public static PrivateKey decodeKey(String base64Pkcs8) throws GeneralSecurityException {
        if (base64Pkcs8 == null) {
            throw new GeneralSecurityException("no key");
        }
        byte[] encoded;
        try {
            // Base64.decode throws IllegalArgumentException on bad input; wrapping it keeps the
            // single checked-exception contract.
            encoded = Base64.decode(base64Pkcs8, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /** SHA1withRSA, 结果为 Base64 */
    public static String sign(String content, PrivateKey key) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        // The text is signed as UTF-8 bytes, so a verifier must hash the same encoding to match.
        signature.update(content.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
