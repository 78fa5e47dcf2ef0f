/*
 * Fixed app values: a log size limit, row and column limits for multi-select in lists, a default
 * folder name, a directory-switch mode and legacy paths under external storage.
 */
package com.melvenex.cameralib.utils;

import android.os.Environment;

import java.io.File;

/**
 * 所有涉及到的常量都在这里。
 */

public class AppConstant {
    /**
     * That is 1,048,576 bytes.
     */
    public static final int LOG_FILE_SIZE = 1024 * 1024;    // 日志文件的大小

    /**
     * 最大可选中的 行数和列数。用于列表期间的多选。
     */
    public static final int ALARM_SELECT_LINE_COUNT = 8;
    public static final int ALARM_SELECT_RAW_COUNT = 4;

    public static final String DEFAULT_XIAOMI_DIR = "摄像机监控视频$";  // 默认文件夹

    /**
     * 切换目录时的操作
     */
    public static final int CHANGE_DIRECTORY_OPT_DIRECT = 0; // 直接跳转

    /**
     * Resolved once at class load from the external storage root. The three paths below are built
     * from it, so it must stay declared before them, because static fields are initialized in
     * source order.
     */
    @Deprecated
    public static final File DIR_ROOT = new File(Environment.getExternalStorageDirectory(), "SmartHome"
            + File.separator + "ImiCamera");    // 文件系统根目录

    @Deprecated
    public static final File DIR_LOG_PATH = new File(DIR_ROOT, ".log"); // 日志路径
    @Deprecated
    public static final File DIR_ALARM = new File(DIR_ROOT, "alarm"); // 报警录像路径
    @Deprecated
    public static final File DIR_LOCAL = new File(DIR_ROOT, "local"); // 本地
}
