/*
 * Holds the file steps of applying a bundle update. A downloaded zip is unpacked beside itself,
 * bundle and patch texts are read whole as UTF-8 strings, and patch images are copied over the
 * bundle's images before the patch folder is deleted. Failures are logged under TAG and turned
 * into -1, false or null rather than thrown, so callers must check the results.
 */
package com.veldevan.rn.core.updatekit.utils;

import app.archive.ArchiverFactory;
import app.rn.bundle.BundlePaths;

import android.content.Context;

import com.fentaria.loglib.Ilog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File steps of a bundle update: unpacking the downloaded zip and reading and cleaning the patch
 * files.
 */
public class FileUtils {
    public static final String TAG = "RNFileUtils";

    /**
     * Unpacks a zip into the folder it lies in; 0 on success, -1 on failure.
     */
    public static int decompression(String zipPath) {
        File zip = new File(zipPath);
        try {
            // Extracts into the zip's own parent folder, so the unpacked files land next to the
            // archive.
            ArchiverFactory.create(ArchiverFactory.FORMAT_ZIP).extract(zip, zip.getParent(), null);
            return 0;
        } catch (IOException e) {
            Ilog.e(TAG, "decompression " + zipPath + " " + e);
            return -1;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false for a directory or a missing path, as well as when the delete itself
        // fails.
        return file.isFile() && file.delete();
    }

    /**
     * The bundle packaged in the app's assets, as text; null when there is none.
     */
    public static String getJsBundleFromAssets(Context context) {
        try (InputStream in = context.getAssets().open(BundlePaths.BUNDLE_ASSET_PATH)) {
            return readText(in);
        } catch (IOException e) {
            Ilog.e(TAG, "getJsBundleFromAssets " + e);
            return null;
        }
    }

    public static String getJsBundleFromSDCard(String bundlePath) {
        return readFile(bundlePath);
    }

    public static String getStringFromPat(String patPath) {
        return readFile(patPath);
    }

    /**
     * Copies the images of a patch over those of the bundle, keeping their names.
     */
    public static void copyPatchImgs(String fromDir, String toDir) {
        // Only plain files at the top level are copied and subfolders are skipped. A missing or
        // unreadable source folder returns without copying anything, and a file of the same name
        // in toDir is overwritten.
        File[] images = new File(fromDir).listFiles();
        if (images == null) {
            return;
        }
        File target = new File(toDir);
        target.mkdirs();
        for (File image : images) {
            if (!image.isFile()) {
                continue;
            }
            try (InputStream in = new FileInputStream(image);
                 OutputStream out = new FileOutputStream(new File(target, image.getName()))) {
                copy(in, out);
            } catch (IOException e) {
                // A failed image is logged and the loop goes on with the next one.
                Ilog.e(TAG, "copyPatchImgs " + image + " " + e);
            }
        }
    }

    /**
     * Deletes every file below the folder, and the folders, once a patch has been applied.
     */
    public static void traversalFile(String dirPath) {
        deleteTree(new File(dirPath));
    }

    /**
     * Children are deleted before their folder because File.delete fails on a folder that is not
     * empty; a failed delete is ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        } catch (IOException e) {
            Ilog.e(TAG, "readFile " + path + " " + e);
            return null;
        }
    }

    /**
     * Buffers the whole stream before decoding, so a multi-byte UTF-8 character split across two
     * reads still decodes correctly.
     */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
