/*
 * All sizes are in bytes and folders are walked recursively. Deleting removes children before
 * their folder, since a non-empty directory cannot be deleted.
 */
package com.veldevan.imihome.pub;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and empties the app's cache folders for the settings page.
 */
public class DataCleanManager {

    /** The size in bytes of everything under file (a file's own size for a file). */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for a plain file or for an unreadable or missing path; a file then
        // counts its own length, anything else counts 0.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File child : files) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /** Deletes everything under filePath, and filePath itself too when deleteThisPath is set. */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Children always go with deleteThisPath true, so whole subfolders vanish even
                    // when only the top folder is kept.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /** The size as text in the largest unit it reaches: "0KB", "512Byte", "1.5MB", "2GB" ... */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Below 1024 the whole byte count shows, so 500 gives "500Byte"; 1536 gives kiloByte
            // 1.5 and "1.5KB".
            return size == 0 ? "0KB" : (long) size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scaled(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scaled(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return scaled(gigaByte) + "GB";
        }
        return scaled(teraBytes) + "TB";
    }

    private static String scaled(double value) {
        // Double.toString keeps the short decimal form. The value is rounded half up to two
        // places, then trailing zeros are stripped: 2.004 gives "2", and toPlainString keeps 10.00
        // as "10" rather than "1E+1".
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
