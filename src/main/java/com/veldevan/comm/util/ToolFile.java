/*
 * Passes file operations to ILFileUtils unchanged, so both packages behave alike. Its own addition
 * is free storage space in whole megabytes.
 */
package com.veldevan.comm.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.veldevan.common.utils.ILFileUtils;

import java.io.File;

/**
 * File helpers of the app side; the work is {@link ILFileUtils}'s.
 */
public class ToolFile {

    public static boolean createDir(String path) {
        return ILFileUtils.createDir(path);
    }

    /**
     * Gives the same result as createDir, since ILFileUtils forwards one to the other.
     */
    public static boolean createDirDirectory(String path) {
        return ILFileUtils.createDirDirectory(path);
    }

    public static boolean delete(String path) {
        return ILFileUtils.delete(path);
    }

    public static boolean delete(String folder, String name) {
        return ILFileUtils.delete(folder, name);
    }

    public static boolean copyFile(String from, String to) {
        return ILFileUtils.copyFile(from, to);
    }

    public static String getDiskCacheDir(Context context) {
        return ILFileUtils.getDiskCacheDir(context);
    }

    public static String getOriginalFundData(Context context, String assetName) {
        return ILFileUtils.getOriginalFundData(context, assetName);
    }

    /** Free space on the external storage in MB (on the app's data folder when none is mounted). */
    public static long getSDCardAvailableSize() {
        // Measures the external storage root when it is mounted, and otherwise the data partition.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs stat = new StatFs(dir.getPath());
        // Counts only the bytes available to apps, and integer division rounds down. 1,572,864
        // bytes gives 1, and anything under 1 MB gives 0.
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
