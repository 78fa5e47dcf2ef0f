/*
 * Loads a properties file from the app's assets; a missing or unreadable file is printed and
 * yields an empty Properties instead of an exception.
 */
package com.veldevan.decoder.utils;

import android.content.Context;

import java.util.Properties;

/**
 * 读取配置信息
 */
public class ProperTies {

    public static Properties getProperties(Context context, String fileName) {
        Properties p = new Properties();

        try {
            p.load(context.getAssets().open(fileName));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }

}
