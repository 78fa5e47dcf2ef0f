/*
 * Two image kinds, Normal and Fisheye, passed to each filter a DisplayMode creates.
 */
package com.veldevan.vrlib;

public enum ImageType {
    /**
     * 普通类型
     */
    Normal,

    /**
     * 全景类型
     */
    Fisheye
}
