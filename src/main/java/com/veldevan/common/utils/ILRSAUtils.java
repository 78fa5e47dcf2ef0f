/*
 * Turns a text into RSA ciphertext for the server. The Base64 X.509 public key is parsed, and the
 * UTF-8 bytes are encrypted in chunks small enough for PKCS#1 padding. The joined output blocks
 * come back as one unwrapped Base64 string.
 */
package com.veldevan.common.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of a request body with the public key the server hands out (its "tick").
 */
public class ILRSAUtils {
    /**
     * The text encrypted with the Base64 X.509 public key, block by block, as Base64 (no line
     * breaks); null when the key or the encryption fails.
     */
    public static String str2RSA(String publicKey, String content) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = content.getBytes(StandardCharsets.UTF_8);
            // PKCS#1 padding takes 11 bytes of each block of the key's size
            int block = cipher.getOutputSize(0) - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // With a 2048-bit key each output block is 256 bytes, so block is 245. An input of 600
            // bytes goes out as 245, 245 and 110 bytes and comes back as 768 bytes. Empty content
            // runs no block at all.
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure ends here, including a null content, so callers need to check only for
            // null.
            return null;
        }
    }
}
