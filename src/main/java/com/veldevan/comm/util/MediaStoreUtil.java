/*
 * Registers a saved picture or video file in the shared media store so the gallery lists it, and
 * returns the Uri of the new entry. Both methods fill a ContentValues with the file path, the
 * shown name, the device id as the description and the file's modification time. They then insert
 * it into the external images table or the external video table.
 */
package com.veldevan.comm.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Puts the pictures and videos saved from a device into the phone's gallery.
 */
public class MediaStoreUtil {

    /** Adds the picture file to the gallery, described by the device it came from. */
    public static Uri insertImage(Context context, String path, String deviceId, String displayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.DESCRIPTION, deviceId);
        // Only a lowercase ".png" ending is typed PNG. Every other path, including ".PNG" and
        // ".jpg", is recorded as JPEG.
        values.put(MediaStore.Images.Media.MIME_TYPE, path.endsWith(".png") ? "image/png" : "image/jpeg");
        // File.lastModified gives 0 for a file that does not exist, so a missing file is recorded
        // with time 0.
        values.put(MediaStore.Images.Media.DATE_TAKEN, new File(path).lastModified());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Adds the video file to the gallery, described by the device it came from. */
    public static Uri insertVideo(Context context, String path, String deviceId, String displayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.DESCRIPTION, deviceId);
        // Every video is typed MP4 whatever its file ending.
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, new File(path).lastModified());
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
