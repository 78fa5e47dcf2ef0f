package com.veldevan.imihome;

/**
 * 自动生成的构建配置文件。
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String MODE = "release";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "vendorhome";
    public static final String CHANNEL = "smarthome";
    public static final int VERSION_CODE = 82;
    public static final String VERSION_NAME = "1.0.03";
    public static final String APPLICATION_ID = "com.example.smarthome";
}
