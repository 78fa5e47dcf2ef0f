/*
 * Captures, stores and reloads per-device preview snapshots. savePreviewBitmap asks a video view
 * for a screenshot and, in its callback, passes the bitmap to saveToLocal, which writes a
 * full-quality JPEG. getPreviewPath and getPreviewBitmap locate and decode that same preview.jpg
 * name, and getDevicePinCode reads a PIN through the shared device manager.
 */
package com.melvenex.cameralib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 播放器工具类。
 */
public class CameraPlayerUtils {
    public static final String PREVICE_JPG = File.separator + "preview.jpg";

    public static String getDevicePinCode(String did) {
        return IndependentHelper.getCommDeviceManager().getPinCode(did).getPinCode();
    }

    public static Bitmap getPreviewBitmap(String path) {
        return BitmapFactory.decodeFile(path + PREVICE_JPG);
    }

    public static String getPreviewPath(String dirType, String did) {
        // FilePathUtils.getInternalDir takes did first, which is the reverse of this method's
        // argument order.
        return FilePathUtils.getInternalDir(did, dirType) + CameraPlayerUtils.PREVICE_JPG;
    }

    public static void savePreviewBitmap(final String path, BaseVideoView videoView) {
        videoView.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                if (bitmap != null) {
                    saveToLocal(bitmap, path);
                }
            }
        });
    }

    /**
     * Returns 0 on success, -2 when the parent directory cannot be created and -1 on an
     * IOException. The bitmap is recycled only on success, so the caller must not use it after a
     * successful save.
     */
    public static int saveToLocal(Bitmap bitmap, String fullName) {
        try {
            if (!FilePathUtils.mkdirs(fullName)) {
                return -2;
            }
            FileOutputStream fos = new FileOutputStream(fullName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Ilog.e("saveToLocal", "path+ " + fullName + " " + e.getMessage());
            return -1;
        }
        bitmap.recycle();
        return 0;
    }

    public static void savePreviewBitmap(final String path, BaseVideoView videoView, final ISnapCallback callback) {
        videoView.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                Ilog.i("savePreviewBitmap", " onSnap " + bitmap);
                if (bitmap != null) {
                    // A copy is saved because saveToLocal recycles what it writes, while the
                    // original bitmap still goes to the callback below.
                    int ret = saveToLocal(bitmap.copy(Bitmap.Config.ARGB_8888, false), path);
                    Ilog.i("savePreviewBitmap", " saveToLocal " + ret);
                }

                // This runs even when the screenshot is null, so callback must be non-null.
                callback.onSnap(bitmap);
            }
        });
    }
}
