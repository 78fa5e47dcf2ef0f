/*
 * Builds storage paths for captures, downloads and per-device internal data, creating missing
 * folders along the way, and names capture files by time. Captures go under VIDEO_PIC_PATH, which
 * is the app's external DCIM directory plus a Veldevan folder, with one subfolder per device id.
 * generateFilepath joins that folder with a FileNamer name ending in .mp4 or .jpg. The other paths
 * come from the app context reached through BaseApplication.
 */
package com.melvenex.cameralib.utils;

import android.Manifest.permission;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.veldevan.comm.BaseApplication;
import com.veldevan.common.utils.FileNamer;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * 各种文件路径以及文件读写类
 */

public class FilePathUtils {
    private static final String TAG = "FilePathUtils";
    /**
     * 拍照、录制视频的存放目录名。
     */
    private static final String CHUANG_MI = "Veldevan";

    /**
     * Evaluated once when the class is initialized, so BaseApplication's context must already be
     * available by then. It stays null if the DCIM directory is absent at that moment, and nothing
     * in this class recomputes it.
     */
    public static String VIDEO_PIC_PATH = getSnapFilePath();

    public enum GenerateFileNameType {IMAGE, VIDEO}

    /**
     * Returns false for null or for an existing path that is not a directory; otherwise it returns
     * whether mkdirs created the directory.
     */
    private static boolean createDir(File directory) {
        if (directory == null) {
            return false;
        }

        if (directory.exists()) {
            return directory.isDirectory();
        }
        return directory.mkdirs();
    }

    @SuppressWarnings("unused")
    private static boolean createFile(File file, boolean truncate) {
        // With truncate set, an existing file is deleted and then recreated empty. Without it, an
        // existing path succeeds only if it is a regular file. Parent folders are created first,
        // and an IOException from createNewFile gives false.
        if (file == null) {
            return false;
        }

        if (file.exists()) {
            if (!truncate) {
                return file.isFile();
            }
            if (!file.delete()) {
                return false;
            }
        }

        if (!createDir(file.getParentFile())) {
            return false;
        }

        boolean ret = false;
        try {
            ret = file.createNewFile();
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * 根据传入的参数判断生成的文件名的类型。
     *
     * @param isVideo 文件类型，注意：图片是false，视频是true
     */
    public static String generateFileName(boolean isVideo) {
        GenerateFileNameType type = GenerateFileNameType.VIDEO;
        if (!isVideo) {
            type = GenerateFileNameType.IMAGE;
        }
        return generateFileNameByTime(type);
    }

    /**
     * 根据当前时间生成文件名。
     */
    public static String generateFileNameByTime(GenerateFileNameType type) {
        // Calendar.MONTH counts from 0, hence the +1. A name is PIC_IMI_ or VIDEO_IMI_, then eight
        // date digits, an underscore and nine digits for hour, minute, second and millisecond.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteOfHour = calendar.get(Calendar.MINUTE);
        int secondOfMinute = calendar.get(Calendar.SECOND);
        int msecOfSecond = calendar.get(Calendar.MILLISECOND);
        String fileName;

        if (type == GenerateFileNameType.IMAGE) {
            fileName = String.format(Locale.getDefault(), "PIC_IMI_%d%02d%02d_%02d%02d%02d%03d.jpg", year,
                    monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, msecOfSecond);
        } else {
            // 注意：这里视频的格式是mp4
            fileName = String.format(Locale.getDefault(), "VIDEO_IMI_%d%02d%02d_%02d%02d%02d%03d.mp4", year,
                    monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, msecOfSecond);
        }
        return fileName;
    }

    public static String generateFilepath(boolean isVideo, String did) {
        // This uses the FileNamer name, not the Calendar format above.
        return generateFilepath(System.currentTimeMillis(), isVideo, did);
    }

    /**
     * 获取外部文件位置的路径
     */
    public static String getExternalDir(String did) {
        String dir = VIDEO_PIC_PATH;

        // An empty did yields the shared Veldevan directory itself rather than a per-device
        // folder.
        if (dir != null && !TextUtils.isEmpty(did)) {
            // VIDEO_PIC_PATH ends with a separator, so did is appended directly, and the result
            // also ends in one, which lets generateFilepath append a file name.
            dir += did + File.separator;
        }

        // This is reached with null when VIDEO_PIC_PATH could not be resolved.
        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File file = new File(dir);

        if (!file.exists()) {
            // The mkdirs result is only logged; the path is returned even if creation failed.
            Ilog.e(TAG, " getExternalDir mkdirs :" + file.mkdirs());
        }

        return dir;
    }

    /**
     * 获取外部文件位置的路径
     */
    public static File getExternalFilesDir(String type) {
        // Context.getExternalFilesDir can return null when shared storage is unavailable, and
        // callers in this class check for that.
        Ilog.d(TAG, " getExternalFilesDir " + BaseApplication.getAppContext().getExternalFilesDir(type));
        return BaseApplication.getAppContext().getExternalFilesDir(type);
    }

    /**
     * 获取Fds路径
     */
    public static String getFdsDir(String did) {

        File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // For did cam1, the result is the Download folder, a separator and cam1, without a
        // trailing separator.
        String dir = downloadsDir == null ? null : downloadsDir + File.separator + did;

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File file = new File(dir);

        if (!file.exists()) {
            Ilog.e(TAG, " getFdsDir mkdirs :" + file.mkdirs() + "  dir " + dir);
        }

        return dir;
    }

    public static String getInternalDir(String did, String dirType) {
        // Context.getDir with mode 0 (private) returns an app-private directory for dirType and
        // creates it if needed; did is then appended as a subfolder.
        String dir = BaseApplication.getInstance().getApplicationContext().getDir(dirType, 0) + File.separator + did;

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File file = new File(dir);

        if (!file.exists()) {
            file.mkdirs();
        }

        return dir;
    }

    public static File getInternalDirFile(String did, String dirType) {
        String dir = BaseApplication.getInstance().getApplicationContext().getDir(dirType, 0) + File.separator + did;

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File file = new File(dir);

        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * 获取截图文件路径
     */
    public static String getSnapFilePath() {

        File dcimDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);

        if (null == dcimDir || !dcimDir.exists()) {
            return null;
        }

        // This only builds the path; getExternalDir creates the Veldevan folder later.
        String path = dcimDir.getAbsolutePath() + File.separator + CHUANG_MI + File.separator;

        return path;
    }

    public static String getSystemGalleryPath() {

        File dcimDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);

        if (null == dcimDir || !dcimDir.exists()) {
            return null;
        }

        // Same as getSnapFilePath but with a Camera folder, and it also ends in a separator.
        String path = dcimDir.getAbsolutePath() + File.separator + "Camera" + File.separator;

        return path;
    }

    private static boolean isEmptyBitmap(Bitmap bitmap) {
        // True for a null or recycled bitmap, or for one with zero width or zero height.
        return bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    private static boolean isGranted(Context ctx) {
        // Below API 23 permissions are granted at install; 0 equals
        // PackageManager.PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT < 23 || ctx.checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == 0;
    }

    public static boolean mkdirs(String path) {
        File file = new File(path);
        // Any path that is not an existing directory is treated as a file path, and only its
        // parent is created. For /x/y/a.jpg this creates /x/y, and for a /x/y/z that does not
        // exist yet it also creates only /x/y.
        if (!file.isDirectory()) {
            file = new File(file.getParent());
        }
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * 根据给定时间生成文件名
     *
     * @param time 毫秒值
     */
    public static String generateFileName(long time, boolean isVideo) {
        // time is in milliseconds and goes to FileNamer for the base name.
        return FileNamer.getInstance().generateName(time, isVideo) + (isVideo ? ".mp4" : ".jpg");
    }

    public static String generateFilepath(long time, boolean isVideo, String did) {
        String dirPath = getExternalDir(did);

        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        return dirPath + generateFileName(time, isVideo);
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }
}
