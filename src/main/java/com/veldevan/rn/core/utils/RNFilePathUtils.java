/*
 * Resolves paths inside the app's files directory and strips the last extension from a file name.
 */
package com.veldevan.rn.core.utils;

import android.content.Context;

import java.io.File;

public final class RNFilePathUtils {

    /**
     * The app's private files directory, which JS paths are relative to, joined with subPath.
     */
    public static File getSandboxFilePath(Context context, String subPath) {
        return new File(context.getFilesDir(), subPath);
    }

    /**
     * "rec.tar.mp4" gives "rec.tar"; a name without a dot is returned unchanged.
     */
    public static String getFileNameNoEx(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // Because the test is dot > 0, a name that only starts with a dot, such as ".nomedia",
        // comes back unchanged.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
