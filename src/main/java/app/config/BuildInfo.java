/*
 * Fixed build constants for a release build: debug off, application id, and version code and name;
 * PACKAGE_NAME repeats the application id as a deprecated alias.
 */
package app.config;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.rn";
    /**
     * @deprecated
     * @see #APPLICATION_ID
     */
    @Deprecated
    public static final String PACKAGE_NAME = "com.example.rn";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 10011;
    public static final String VERSION_NAME = "1.2.4";
}
