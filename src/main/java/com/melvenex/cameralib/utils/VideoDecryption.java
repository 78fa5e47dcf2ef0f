/*
 * One static method decrypts a byte array with AES in CBC mode. Any failure gives back the input
 * instead of throwing.
 */
package com.melvenex.cameralib.utils;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a picture or clip the cloud stores encrypted: AES/CBC/PKCS5Padding with the file's key
 * as both key and IV (the scheme the media player's DecryptUtils reads files with).
 */
public class VideoDecryption {

    private static final String TAG = "VideoDecryption";
    public static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * Returns the plain bytes, or the input unchanged when they cannot be decrypted with the key.
     */
    public static byte[] decryption(byte[] data, String key) {
        try {
            // getBytes uses the platform's default charset. The key must give 16, 24 or 32 bytes,
            // and the IV needs exactly 16, otherwise init throws and the input comes back.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes());
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "decryption failed: " + e);
            // A caller cannot tell a failure from a success by the result alone, because the data
            // comes back as given.
            return data;
        }
    }
}
