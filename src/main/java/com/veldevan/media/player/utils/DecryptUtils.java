/*
 * Streams a file through AES in CBC mode with PKCS5 padding: one method decrypts and one encrypts.
 * Each reads the source in fixed chunks and writes through a CipherOutputStream into the
 * destination file. Both build the AES key and the IV from the bytes of the same string, so a file
 * encrypted with a given string decrypts only with that exact string. The static methods share no
 * state, while generateKey works on an instance and stores its result in the field k.
 */
package com.veldevan.media.player.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptUtils {
    /**
     * Chunk size for reads; chunk boundaries don't affect the output because the cipher buffers
     * partial 16-byte blocks internally.
     */
    private static final int bufferSize = 4096;
    public static final String CHARSET_ISO = "ISO8859-1";
    public static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String randomAlgorithm = "SHA1PRNG";
    private Key k;

    /**
     * Returns without doing anything when the source path is missing or is a directory, so a bad
     * path raises no exception here.
     */
    public static void decrypt(String sourceFile, String desFile, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, NoSuchPaddingException {
            Log.i("TAG", "decrypt");
            FileInputStream fis;
            FileOutputStream fos;
            File source = new File(sourceFile);
            File destination = new File(desFile);

            if (source.exists() && source.isFile()) {
                // Parent folders are created first because FileOutputStream cannot open a file
                // whose directory does not exist.
                if (!destination.getParentFile().exists())
                    destination.getParentFile().mkdirs();

                    destination.createNewFile();

                    fis = new FileInputStream(source);
                    fos = new FileOutputStream(destination);

                    // The key bytes serve as both key and IV. AES accepts 16, 24 or 32 bytes but
                    // the CBC IV must be exactly 16, so only a string encoding to 16 bytes passes
                    // cipher.init. For example, a 16-character ASCII string gives AES-128 with
                    // that same IV, while 32 characters fail with
                    // InvalidAlgorithmParameterException.
                    SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes());
                    Cipher cipher = Cipher.getInstance(ALGORITHM);
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
                    CipherOutputStream cos = new CipherOutputStream(fos, cipher);
                    byte[] bytes = new byte[bufferSize];
                    int count = 0;
                    while ((count = fis.read(bytes)) != -1) {
                        cos.write(bytes, 0, count);
                        // flush pushes out only the blocks the cipher has already produced; in
                        // decrypt mode the last block is held back until close.
                        cos.flush();
                    }
                    // Closing cos first runs the cipher's final step, which strips the PKCS5
                    // padding and writes the last plaintext block; closing fos before it would
                    // lose that block.
                    cos.close();
                    fos.close();
                    fis.close();

            }
        }

        public static void encrypt(String sourceFile, String desFile, String key) throws IOException, InvalidAlgorithmParameterException,
                InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

            FileInputStream fis;
            FileOutputStream fos;

            // Unlike decrypt, a missing source throws FileNotFoundException here, and the
            // destination's folder must already exist.
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(desFile);

            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(key.getBytes()));
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);

            byte[] bytes = new byte[bufferSize];
            int count = 0;
            while ((count = fis.read(bytes)) != -1) {
                cos.write(bytes, 0, count);
                cos.flush();
            }
            // Closing cos finishes the cipher and appends padding. For example, 5000 input bytes
            // (read as 4096 then 904) become 5008, the next multiple of 16, while an input of
            // exactly 4096 gains a whole block and becomes 4112.
            cos.close();
            fos.close();
            fis.close();
        }

        /**
         * Creates a random AES key seeded by a new SecureRandom and keeps it in k, overwriting any
         * earlier key on this instance.
         */
        public String generateKey() throws NoSuchAlgorithmException {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = new SecureRandom();
            keyGenerator.init(secureRandom);
            k = keyGenerator.generateKey();
            return "";
        }
    }
