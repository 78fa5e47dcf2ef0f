/*
 * Builds and prepares storage paths for snapshots and recordings. VIDEO_PIC_PATH is computed once
 * at class load from the app's external DCIM files directory plus a fixed folder; getExternalDir
 * appends a per-device subfolder and creates it, and generateFilepath joins that with a
 * timestamped .mp4 or .jpg name. Other helpers build app-private and download directories the same
 * way, creating them when absent, and name files from the current calendar time.
 */
package com.veldevan.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ILFilePathUtils {

    private static final String TAG = "FilePathUtils";

    private static final String CHUANG_MI = "Veldevan";

    /**
     * Set when the class loads, which calls BaseApp.getApplication(), so the application must
     * exist before first use; null when the DCIM directory is unavailable, and then getExternalDir
     * ignores the device name and returns null.
     */
    public static String VIDEO_PIC_PATH = getSnapFilePath();

    /**
     * True for an existing directory or a successful mkdirs; an existing plain file at the path
     * yields false.
     */
    private static boolean createDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists()) {
            return dir.isDirectory();
        }

        return dir.mkdirs();
    }

    /**
     * With override an existing entry is deleted and recreated; without it an existing entry
     * counts only if it is a regular file. Parent directories are created first, and an
     * IOException is reported as false.
     */
    private static boolean createFile(File file, boolean override) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            if (override) {
                boolean result = file.delete();
                if (!result) {
                    return false;
                }
            } else {
                return file.isFile();
            }
        }

        if (!createDir(file.getParentFile())) {
            return false;
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 生成一个媒体文件名称
     *
     * @param isVideo 是否是视频
     * @return 媒体文件名称
     */
    public static String generateFileName(long timestamp, boolean isVideo) {
        // The name from FileNamer is used as the base; only the extension is added here.
        String date = FileNamer.getInstance().generateName(timestamp, isVideo);

        StringBuilder builder = new StringBuilder().append(date);
        builder.append(isVideo ? ".mp4" : ".jpg");
        return builder.toString();
    }

    /**
     * 生成一个媒体文件名称
     *
     * @param isVideo 是否是视频
     * @return 媒体文件名称
     */
    public static String generateFileName(boolean isVideo) {
        GenerateFileNameType type = isVideo ? GenerateFileNameType.VIDEO : GenerateFileNameType.IMAGE;
        return generateFileNameByTime(type);
    }

    /**
     * 一个生成文件名称的方法,规则：年月日_时分秒毫秒
     * {@link GenerateFileNameType#IMAGE} 生成图片文件名，其他生成视频文件名
     *
     * @return 返回文件名称
     */
    public static String generateFileNameByTime(GenerateFileNameType type) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; January gives 1 and formats as 01.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        if (type == GenerateFileNameType.IMAGE) {
            // Fields are zero-padded after the year, so month 3, day 5 and 9:07:03.045 become
            // 0305_090703045.
            return String.format(Locale.getDefault(), "PIC_IMI_%d%02d%02d_%02d%02d%02d%03d.jpg",
                    year, month, day, hour, minute, second, millisecond);
        }
        return String.format(Locale.getDefault(),
                "VIDEO_IMI_%d%02d%02d_%02d%02d%02d%03d.mp4",
                year, month, day, hour, minute, second, millisecond);
    }

    /**
     * 生成一个媒体文件路径
     *
     * @param isVideo    是否是视频
     * @param deviceName 设备名称
     * @return 媒体文件路径
     */
    public static String generateFilepath(long timestamp, boolean isVideo, String deviceName) {
        // Null without a usable base directory; no separator is inserted because getExternalDir
        // returns a path ending with one.
        String dir = getExternalDir(deviceName);

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        return dir + generateFileName(timestamp, isVideo);
    }

    public static String generateFilepath(boolean isVideo, String deviceName) {
        return generateFilepath(System.currentTimeMillis(), isVideo, deviceName);
    }

    public static String getExternalDir(String name) {
        String dir = VIDEO_PIC_PATH;

        // A null or empty name keeps the shared base folder; otherwise the device folder is
        // appended with a trailing separator so file names can be concatenated directly.
        if (dir != null && !TextUtils.isEmpty(name)) {
            dir += name + File.separator;
        }

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File tempFile = new File(dir);
        if (!tempFile.exists()) {
            // A failed mkdirs is only logged; the path is returned either way.
            boolean res = tempFile.mkdirs();
            Ilog.e(TAG, " getExternalDir mkdirs :" + res);
        }
        return dir;
    }

    public static File getExternalFilesDir(String dir) {
        Ilog.d(TAG, " getExternalFilesDir " + BaseApp.getApplication().getExternalFilesDir(dir));
        return BaseApp.getApplication().getExternalFilesDir(dir);
    }


    public static String getFdsDir(String name) {
        File base = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, and then null is
        // returned.
        String dir = base == null ? null : base + File.separator + name;

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File tempFile = new File(dir);
        if (!tempFile.exists()) {
            boolean res = tempFile.mkdirs();
            Ilog.e(TAG, " getFdsDir mkdirs :" + res + "  dir " + dir);
        }
        return dir;
    }

    public static String getInternalDir(String direction, String keyName) {
        // getDir opens or creates the app-private directory for keyName; direction is a subfolder
        // beneath it, created if missing, and the result has no trailing separator unless
        // direction supplies one.
        String dir = BaseApp.getContext().
                getDir(keyName, Context.MODE_PRIVATE) + File.separator + direction;
        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File tempFile = new File(dir);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        return dir;
    }

    /**
     * Same directory as getInternalDir, returned as a File.
     */
    public static File getInternalDirFile(String direction, String keyName) {
        String dir = BaseApp.getContext().
                getDir(keyName, Context.MODE_PRIVATE) + File.separator + direction;
        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File tempFile = new File(dir);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        return tempFile;
    }

    public static String getSnapFilePath() {
        File file = getExternalFilesDir(Environment.DIRECTORY_DCIM);

        if (file != null && file.exists()) {
            // Ends with a separator so getExternalDir can append a device folder directly.
            return file.getAbsolutePath() + File.separator + CHUANG_MI + File.separator;
        }
        return null;
    }

    public static String getSystemGalleryPath() {
        File file = getExternalFilesDir(Environment.DIRECTORY_DCIM);

        if (file != null && file.exists()) {
            // Resolves under the app's own external DCIM files directory, with a Camera subfolder,
            // rather than shared storage.
            return file.getAbsolutePath() + File.separator + "Camera" + File.separator;
        }
        return null;
    }

    private static boolean isEmptyBitmap(Bitmap bitmap) {
        return bitmap == null ||
                bitmap.isRecycled() ||
                bitmap.getWidth() == 0 ||
                bitmap.getHeight() == 0;
    }

    private static boolean isGranted(Context context) {
        // Before API 23 this permission is granted at install time, so only newer releases are
        // checked at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 创建目录，如果已经存在的话就不创建
     *
     * @param path 路径
     * @return true 目录已存在或创建成功
     */
    public static boolean mkdirs(String path) {
        File file = new File(path);
        // Any path that is not an existing directory is treated as a file path and its parent is
        // created; for example ".../a/b.jpg" creates ".../a", and a directory path that does not
        // yet exist likewise gets only its parent created.
        if (!file.isDirectory()) {
            file = new File(file.getParent());
        }
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * 文件生成类型
     */
    public enum GenerateFileNameType {
        /**
         * 图片文件
         */
        IMAGE,
        /**
         * 视频文件
         */
        VIDEO
    }
}
