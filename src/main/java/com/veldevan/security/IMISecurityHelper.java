/*
 * Both public calls first check that the named asset exists and holds at least one byte. They then
 * throw IOException whatever the asset contains, so neither one returns a value.
 */
package com.veldevan.security;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app id and signing key that the app keeps hidden in a security image among its
 * assets. That image and its format are not part of this build, so both calls end in an
 * IOException: the caller logs it (no APP-ID header) or refuses the uid login.
 */
public class IMISecurityHelper {

    public static String getAPPId(Context context, String imageName) throws IOException {
        readImage(context, imageName);
        throw new IOException("security image format not available: " + imageName);
    }

    public static Security security(Context context, String imageName, String signTokenNonce) throws IOException {
        readImage(context, imageName);
        throw new IOException("security image format not available: " + imageName);
    }

    private static void readImage(Context context, String imageName) throws IOException {
        // try-with-resources closes the asset stream on every path. A missing asset makes open
        // throw its own IOException before any byte is read.
        try (InputStream in = context.getAssets().open(imageName)) {
            if (in.read() < 0) {
                throw new IOException("security image is empty: " + imageName);
            }
        }
    }
}
