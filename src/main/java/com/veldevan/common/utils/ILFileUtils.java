/*
 * File system helpers working on plain paths: make folders, test whether a file exists, delete
 * files and folder trees, copy a file, find the cache folder, read a text asset, and filter a file
 * list by suffix. Most return true or false instead of throwing: copyFile and getOriginalFundData
 * catch IO errors, and createDir accepts null. There is no shared state.
 */
package com.veldevan.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers.
 */
public class ILFileUtils {

    /** Makes the folder (and its parents) when missing; true when it exists afterwards. */
    public static boolean createDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // isDirectory is tested first because mkdirs returns false when it creates nothing, and a
        // folder that already exists must still give true. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirDirectory(String path) {
        return createDir(path);
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String folder, String name) {
        // A null folder makes File use the name alone, as a relative path.
        return new File(folder, name).exists();
    }

    /** Deletes the file; true when it is gone afterwards. */
    public static boolean delete(String path) {
        File file = new File(path);
        // A missing file counts as success. A null path throws NullPointerException from the File
        // constructor.
        return !file.exists() || file.delete();
    }

    public static boolean delete(String folder, String name) {
        return delete(new File(folder, name).getPath());
    }

    /** Deletes the folder with all it holds. */
    public static boolean deleteDir(String path) {
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so a file is deleted
        // directly. Children are deleted first because a folder that still holds entries cannot be
        // deleted. Only the top entry's result is returned, so a child that stays behind shows up
        // as the top failing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return !file.exists() || file.delete();
    }

    /** Copies the file, making the target's folder first; true on success. */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        // The result of createDir is not checked. If the folder cannot be made, opening the output
        // stream throws and the method returns false.
        if (target.getParentFile() != null) {
            createDir(target.getParent());
        }
        // try-with-resources closes both streams even on error. A missing source throws
        // FileNotFoundException, an IOException, so the method returns false.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the source.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The app's cache folder, on external storage when it is mounted. */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null even when storage is mounted, which the next
            // check covers.
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /** The text of a file in the app's assets, or null when it cannot be read. */
    public static String getOriginalFundData(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens only after all the bytes are collected, so a multi-byte UTF-8
            // character split across two buffers still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The files among the given ones whose names end with the suffix. */
    public static List<File> readAllFile(File[] files, String suffix) {
        List<File> result = new ArrayList<>();
        // A null array throws NullPointerException. The suffix match is case-sensitive, and
        // folders are skipped by isFile.
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                result.add(file);
            }
        }
        return result;
    }
}
