/*
 * Finds the cache folder inside the app's cache space and walks folder trees recursively to add up
 * their sizes or delete them. Both walks recurse into the results of listFiles and treat a null
 * listing as no children.
 */
package com.veldevan.media.player.imicloud.cache.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders and sizes of the video cache.
 */
public class StorageUtils {
    private static final String VIDEO_CACHE_DIR = "video-cache";

    /**
     * The app's external cache folder when there is one, otherwise its internal cache folder.
     */
    public static File getVideoCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, VIDEO_CACHE_DIR);
    }

    /**
     * Total size in bytes of a file, or of all files below a folder.
     */
    public static long countTotalSize(File file) {
        // A null or missing file gives 0 rather than an error.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when a folder cannot be read, so such a folder counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += countTotalSize(child);
            }
        }
        return size;
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            // A missing file counts as already deleted.
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Only the top file's result is returned. If a child could not be deleted, the folder is
        // not empty and this delete returns false.
        return file.delete();
    }
}
