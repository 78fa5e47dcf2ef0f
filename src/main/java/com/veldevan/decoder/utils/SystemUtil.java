/*
 * Static readers of device information: build fields, locale values, the GL renderer string, and a
 * CPU hardware name parsed from /proc/cpuinfo. Only the CPU lookup does I/O; its errors are
 * swallowed and give null.
 */
package com.veldevan.decoder.utils;

import android.opengl.GLES20;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class SystemUtil {
    /**
     * 获取Gpu 渲染器名称
     *
     * @return
     */
    public static String getGPUVendor() {
        // glGetString reports on the GL context current on the calling thread, so this returns a
        // renderer name only when a context is current there.
        return GLES20.glGetString(GLES20.GL_RENDERER);
    }

    /**
     * 获取Cpu 名称
     *
     * @return
     */
    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text = br.readLine();
            // Scans line by line and stops at the first line containing Hardware. The value is the
            // text between the first and second colon, leading space included, so a line Hardware
            // : abc gives " abc".
            while (text != null) {
                if (text.contains("Hardware")) {
                    String[] array = text.split(":");
                    return array[1];
                }
                text = br.readLine();
            }

        } catch (IOException e) {

        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {

            }
        }
        // Reached when no such line exists or reading fails, so callers must handle null.
        return null;
    }

    /**
     * 获取系统版本
     *
     * @return
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取系统语言
     *
     * @return
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统上的所有语言类型
     *
     * @return
     */
    public static Locale[] getSystemLanguageList() {
        // Locale.getAvailableLocales lists the locales the runtime supports, not the languages the
        // user has chosen.
        return Locale.getAvailableLocales();
    }

    /**
     * 获取当前手机型号
     *
     * @return 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取当前的牌子
     *
     * @return
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

}
