/*
 * Signing helpers. createSecurity turns a uid and timestamp into a Security value read from a
 * bundled asset. signHmacSha256 returns a Base64 HMAC-SHA256 digest.
 */
package com.veldevan.auth.e;

import android.util.Base64;

import com.veldevan.common.application.BaseApp;
import com.veldevan.security.IMISecurityHelper;
import com.veldevan.security.Security;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {

    public static Security createSecurity(String uid, String timestamp) {
        // Nonce format is uid, a plus sign, then timestamp. For example, "u1" and "123" give
        // "u1+123".
        String signTokenNonce = uid + "+" + timestamp;
        Security security = null;

        try {
            // An IOException from reading "imi_security.jpg" is only printed, so the method
            // returns null.
            security = IMISecurityHelper.security(BaseApp.getContext(), "imi_security.jpg", signTokenNonce);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return security;
    }

    public static String signHmacSha256(String secretKey, String data) {
        // The empty default is returned when any step throws, so callers get "" rather than an
        // exception.
        String encoded = "";
        try {
            Mac sha256 = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256.init(secretKeySpec);
            byte[] bytes = sha256.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP leaves out line breaks, giving one unbroken string of 44 characters for the
            // 32-byte digest.
            encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }
}
