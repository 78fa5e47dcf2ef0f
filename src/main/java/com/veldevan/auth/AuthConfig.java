/*
 * Build constants for this module: application id, build type, flavor and version fields. All are
 * fixed static finals, and the class is final so it is never subclassed.
 */
package com.veldevan.auth;

/**
 * 配置常量类
 */
public final class AuthConfig {

    public static final String APPLICATION_ID = "com.veldevan.auth";

    /**
     * Holds the same value as APPLICATION_ID. The annotation keeps the deprecation inspection
     * quiet for code that still reads this field.
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static final String PACKAGE_NAME = "com.veldevan.auth";

    /**
     * 是否是debug环境
     */
    public static final boolean DEBUG = false;

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * flavor
     */
    public static final String FLAVOR = "";

    /**
     * vercode
     */
    public static final int VERSION_CODE = -1;

    /**
    * versionName
    */
    public static final String VERSION_NAME = "";

}
