/*
 * Two static bitmap helpers: one decodes a picture from a content URI through the content
 * resolver, and the other compresses a bitmap into a file. Both report failure by return value and
 * log the exception instead of throwing it.
 */
package com.melvenex.cameralib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a picture from a content URI and writes a bitmap to a file.
 */
public class ImageSaveUtil {

    private static final String TAG = "ImageSaveUtil";

    /**
     * Null when the URI cannot be opened or holds no picture.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "getBitmapFromUri: " + e);
            return null;
        }
    }

    /**
     * Compresses the bitmap into the file; with recycle the bitmap is freed afterwards. False when
     * there is no bitmap or the file cannot be written.
     */
    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality, boolean recycle) {
        // A recycled bitmap cannot be compressed, so this returns before the file is opened or
        // created.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        boolean ok = false;
        try (OutputStream os = new FileOutputStream(file)) {
            ok = bitmap.compress(format, quality, os);
        } catch (IOException e) {
            Log.e(TAG, "save: " + e);
        }
        // The bitmap is recycled even when writing failed, so a caller passing true must not use
        // it afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return ok;
    }
}
