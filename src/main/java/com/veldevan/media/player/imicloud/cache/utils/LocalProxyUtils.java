/*
 * Static helpers that the download tasks share for file handling. Cache items are named by the MD5
 * of their address, and downloaded cloud files are decrypted while they are written. Each video
 * folder keeps one serialized VideoCacheInfo: writeProxyCacheInfo replaces it and
 * readProxyCacheInfo loads it back, and both hold one lock so they do not interleave within this
 * process. Failures with the info file are logged and swallowed, while decryption reports them as
 * IOException.
 */
package com.veldevan.media.player.imicloud.cache.utils;

import android.util.Log;

import com.veldevan.media.player.imicloud.cache.model.VideoCacheInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File, name and number helpers of the video cache.
 */
public class LocalProxyUtils {
    private static final String TAG = "LocalProxyUtils";
    /**
     * Name of the cache info file kept in each video folder.
     */
    public static final String INFO_FILE = "video.info";
    /**
     * One lock for all folders, so info writes for different videos also wait for each other.
     */
    private static final Object INFO_LOCK = new Object();
    /**
     * Same cipher as the cloud storage files use (see DecryptUtils): the key's bytes are also the
     * IV.
     */
    private static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Bytes read from the input per loop pass of saveFileAES, 8192.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A failed close is logged and swallowed, so callers can use this in finally
                // without hiding an earlier exception.
                Log.w(TAG, "close failed " + e);
            }
        }
    }

    /**
     * Hex MD5 of the text, used as the folder and file name of a cached item.
     */
    public static String computeMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as ff rather than a
                // negative number, and %02x pads 10 to 0a; the 16 digest bytes always give 32
                // characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on standard Java platforms, so this branch is not
            // expected to run; it returns the decimal hashCode, which can be negative and differs
            // in form from the hex names.
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * Percent-encodes the whole address so it fits into one path element of a proxy URL.
     */
    public static String encodeUri(String uri) {
        try {
            return URLEncoder.encode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so in practice the address is never returned unencoded.
            return uri;
        }
    }

    public static boolean isFloatEqual(float f1, float f2) {
        // Equal when the difference is under 0.01: 50.004 and 50.0 match, but 50.02 and 50.0 do
        // not.
        return Math.abs(f1 - f2) < 0.01f;
    }

    /**
     * Decrypts the stream with the AES key and writes the plain bytes to file. The file is
     * deleted again when decrypting fails, e.g. with a wrong key (bad padding at the end).
     */
    public static void saveFileAES(InputStream input, String key, File file) throws IOException {
        File parent = file.getParentFile();
        // getParentFile is null for a bare file name, which then goes into the working directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream output = new FileOutputStream(file);
        boolean saved = false;
        try {
            // AES in CBC mode needs a 16-byte IV, so the key must encode to exactly 16 UTF-8
            // bytes. A 24- or 32-byte key makes init throw, which ends as an IOException with the
            // file deleted.
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // With padding, the cipher holds back the last full block until doFinal, so update
                // can return less than it was given, or null, and 8192 bytes in may give 8176 out.
                byte[] plain = cipher.update(buffer, 0, count);
                if (plain != null) {
                    output.write(plain);
                }
            }
            // Writes the held-back final block with the padding removed.
            output.write(cipher.doFinal());
            saved = true;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IOException("saveFileAES failed: " + e, e);
        } finally {
            close(output);
            // saved stays false on any exception, including a failed read, so a partial file is
            // never left behind.
            if (!saved) {
                file.delete();
            }
        }
    }

    /**
     * Replaces the folder's info file each time. IO errors are only logged, so the caller cannot
     * tell whether the write succeeded.
     */
    public static void writeProxyCacheInfo(VideoCacheInfo info, File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ObjectOutputStream output = null;
        try {
            synchronized (INFO_LOCK) {
                // FileOutputStream truncates an existing info file before the new object is
                // written.
                output = new ObjectOutputStream(new FileOutputStream(new File(dir, INFO_FILE)));
                output.writeObject(info);
                output.flush();
            }
        } catch (IOException e) {
            Log.w(TAG, "writeProxyCacheInfo failed " + e);
        } finally {
            // The stream is closed after the lock is released; the data was already flushed inside
            // it.
            close(output);
        }
    }

    /**
     * The cache info written by writeProxyCacheInfo, or null when there is none.
     */
    public static VideoCacheInfo readProxyCacheInfo(File dir) {
        // The file is checked for before the lock is taken, so a file that appears between the
        // check and the read is not seen until the next call.
        File file = new File(dir, INFO_FILE);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream input = null;
        try {
            synchronized (INFO_LOCK) {
                input = new ObjectInputStream(new FileInputStream(file));
                return (VideoCacheInfo) input.readObject();
            }
        } catch (Exception e) {
            Log.w(TAG, "readProxyCacheInfo failed " + e);
            return null;
        } finally {
            close(input);
        }
    }
}
