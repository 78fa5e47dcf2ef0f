/*
 * Called with the folder of the video being written and the size limit; StorageUtils measures and
 * deletes. The lazily created singleton has one synchronized method, so two checks never delete at
 * the same time.
 */
package com.veldevan.media.player.imicloud.cache;

import android.util.Log;

import com.veldevan.media.player.imicloud.cache.utils.StorageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the video cache under its size limit: when the cache root grows past the limit, the
 * least recently modified video folders are deleted first; the folder in use is kept.
 */
public class StorageManager {
    private static final String TAG = "StorageManager";
    private static volatile StorageManager instance;

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param cacheDir  folder of the video in use; its parent is the cache root
     * @param cacheSize largest total size in bytes of the cache root
     */
    public synchronized void checkCacheFile(File cacheDir, long cacheSize) {
        // A zero or negative limit turns the check off.
        if (cacheDir == null || cacheSize <= 0) {
            return;
        }
        File root = cacheDir.getParentFile();
        if (root == null || !root.isDirectory()) {
            return;
        }
        long total = StorageUtils.countTotalSize(root);
        if (total <= cacheSize) {
            return;
        }
        // Only subfolders can be deleted. Loose files in the root count toward total but are never
        // removed, so total can stay above the limit.
        File[] folders = root.listFiles(File::isDirectory);
        if (folders == null) {
            return;
        }
        // Oldest modification time comes first. Example: limit 100, total 150, folders A of 40
        // (oldest), B of 30 and the current C. A is deleted (110), then B (80), and the loop stops
        // before C.
        Arrays.sort(folders, Comparator.comparingLong(File::lastModified));
        for (File folder : folders) {
            if (total <= cacheSize) {
                break;
            }
            if (folder.equals(cacheDir)) {
                continue;
            }
            long size = StorageUtils.countTotalSize(folder);
            // The size is measured before deletion and subtracted only when deleteFile reports
            // success. After a failed delete, total is unchanged and the next folder is tried.
            if (StorageUtils.deleteFile(folder)) {
                total -= size;
                Log.i(TAG, "checkCacheFile delete " + folder + " size " + size);
            }
        }
    }
}
