/*
 * Compile-time constants: the build level and version name that ILNetKit.getSDKLevel reports, plus
 * package names, a debug flag and the release server-environment name.
 */
package com.veldevan.netkit;

public final class NetKitBuildConfig {

    /**
     * 当前的版本等级
     */
    public static final int SDK_LEVEL = -1;
    /**
     * 当前的版本名称
     */
    public static final String VERSION_NAME = "1.2.0";

    public static final String LIBRARY_PACKAGE = "com.veldevan.netkit";

    public static final boolean DEBUG = false;

    @Deprecated
    public static final String LEGACY_LIBRARY_PACKAGE = "com.veldevan.netkit";


    public static final String EMPTY_VALUE = "";

    public static final String SERVER_ENV_RELEASE = "release";
}
