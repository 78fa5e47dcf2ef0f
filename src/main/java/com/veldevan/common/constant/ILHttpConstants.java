/*
 * String constants for network requests: values shaped as HTTP header names (Authorization,
 * Client-OS and the X- prefixed ones), lower-case environment and gray-level labels, and
 * preference key strings.
 */
package com.veldevan.common.constant;

public class ILHttpConstants {

    /**
     * Lower-case labels; matching them with String.equals is case-sensitive, so "Debug" would not
     * match DEBUG.
     */
    public static final String PREVIEW = "preview";
    public static final String DEBUG = "debug";
    public static final String RELEASE = "release";


    public static final String AUTHORIZATION = "Authorization";
    public static final String ANDROID = "android";
    public static final String CLIENT_OS = "Client-OS";


    public static final String LANGUAGE = "X-Multi-Language";
    public static final String ALI_LANGUAGE = "X-Ali-Language";

    public static final String IDENTITY_ID = "X-TELVELIA-IDENTITYID";
    public static final String TELVELIA_TOKEN = "X-TELVELIA-TOKEN";
    public static final String ENV = "X-TELVELIA-ENV";
    public static final String APP_VERSION = "APP-VERSION";
    public static final String IMI_APP_ID = "IMI-APP-ID";
    public static final String APP_ID = "APP-ID";

    public static final String VERSION_CODE = "APP-VERSION-CODE";

    /**
     * The two keys are distinct strings, so entries stored under them never overwrite each other.
     */
    public static final String SP_KEY_SERVICE_CONFIG = "service_config";
    public static final String SP_KEY_SERVICE_GRAY_CONFIG = "service_gray_config";

    public static final String GRAY_GRAY = "gray";
    public static final String GRAY_NORMAL = "normal";

    public static final String GRAY_LEVEL_TAG = "X-TELVELIA-LEVEL";

}
