/*
 * Debug helpers that write raw data to files in the app's external cache directory and read it
 * back. The two-argument pushVideoData appends to one "av.file" through a static stream that stays
 * open between calls until stopSaveVideo closes it. The three-argument form writes a separate
 * named file in one go. readVideoData reads a whole file back into memory.
 */
package com.veldevan.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TestAvUtils {
    private static final String EMPTY = "";
    private final static String TAG = "TestAvUtils";

    /**
     * Returns the external cache directory path with a trailing separator, so callers just append
     * a file name. The directory is created if it does not exist yet.
     */
    public static String getInternalDir(Context context) {
        String dir = context.getApplicationContext().getExternalCacheDir() + File.separator;
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    //写文件
    private static FileOutputStream videoOutputStream;

    /**
     * The first call opens "av.file", which truncates any earlier content. Later calls append to
     * the same open stream until stopSaveVideo. Returns true once the data is written and flushed,
     * false on any exception.
     */
    public static boolean pushVideoData(Context applicationContext, byte[] data) {
        String sendImagePath = getInternalDir(applicationContext) + "av" + ".file";
        Log.e(TAG, "saveVideo: " + sendImagePath + " context " + applicationContext);
        try {
            if (videoOutputStream == null) {
                videoOutputStream = new FileOutputStream(sendImagePath);
            }
            videoOutputStream.write(data);
            videoOutputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each call replaces "<fileName>.file" with exactly this data and then closes it. Calling it
     * twice with the same name keeps only the second array.
     */
    public static boolean pushVideoData(Context applicationContext, byte[] data, String fileName) {
        String sendImagePath = getInternalDir(applicationContext) + fileName + ".file";
        Log.e(TAG, "saveVideo: " + sendImagePath + " data " + data);
        try {
            FileOutputStream saveVideoFile = new FileOutputStream(sendImagePath);
            saveVideoFile.write(data);
            saveVideoFile.flush();
            saveVideoFile.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The name is used exactly as given, with no ".file" suffix added. To read what pushVideoData
     * wrote under "clip", pass "clip.file". The buffer is sized from the file length. Returns null
     * if the file cannot be opened.
     */
    public static byte[] readVideoData(Context context, String fileName) {
        byte[] buffer = null;
        String sendImagePath = getInternalDir(context) + fileName;
        Log.e(TAG, "readVideoData: " + sendImagePath + " data ");
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(new File(sendImagePath), "r");
            buffer = new byte[(int) raf.length()];
            raf.readFully(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Expects the shared stream to be open, because close is called without a null check. Nulling
     * the field afterwards makes the next two-argument pushVideoData start a new, truncated file.
     */
    public static void stopSaveVideo() {
        try {
            videoOutputStream.close();
            videoOutputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
