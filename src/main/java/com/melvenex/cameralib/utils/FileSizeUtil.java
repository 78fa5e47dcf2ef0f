/*
 * Turns byte counts into short strings with binary units K, M, G and T. formatFileSizeNoB picks
 * the unit by range and the number of decimals by the whole-unit count, and passes the K, M and G
 * values through Rounding first. formatFileSizeGB scales its input by 1,048,576 and then uses the
 * same formatting.
 */
package com.melvenex.cameralib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 获取文件大小的工具类(包含计算)
 */

public class FileSizeUtil {
    /**
     * 四舍五入，保留一位小数
     */
    public static double Rounding(double value) {
        // Rounds half up to one decimal, so 12.34 gives 12.3 and 12.36 gives 12.4. The result
        // passes through float before it is widened back to double.
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();

    }

    /**
     * 格式化存储卡GB单位
     */
    public static String formatFileSizeGB(long size) {
        // An input of 1 becomes 1,048,576 bytes and formats as 1.00 M.
        return formatFileSizeNoB(size * 1024 * 1024);
    }

    /**
     * 格式化字节为K,M,G,T
     *
     * @param size 字节
     */
    public static String formatFileSizeNoB(long size) {
        String fileSizeString = null;
        // Zero or a negative size prints 0 K, and any size from 1 to 1023 bytes prints 1 K.
        if (0 >= size) {
            fileSizeString = "0 K";
        } else if (size < 1024) {
            fileSizeString = "1 K";
        } else if (size < (1024 * 1024)) {
            // Above 100 whole units there are no decimals, above 10 there is one, and otherwise
            // two. Because the value was already rounded to one decimal, 5,000 bytes (4.88 K)
            // prints as 4.90 K.
            if (size / 1024 > 100) {
                fileSizeString = new DecimalFormat("##0")
                        .format(Rounding(size / 1024.0)) + " K";
            } else {
                if (size / 1024 > 10) {
                    fileSizeString = new DecimalFormat("##0.0")
                            .format(Rounding(size / 1024.0)) + " K";
                } else {
                    fileSizeString = new DecimalFormat("##0.00")
                            .format(Rounding(size / 1024.0)) + " K";
                }
            }
        } else if (size < (1024 * 1024 * 1024)) {
            // For example, 15,728,640 bytes is 15 whole units, which is above 10, so it prints
            // 15.0 M.
            if (size / (1024 * 1024) > 100) {
                fileSizeString = new DecimalFormat("##0")
                        .format(Rounding(size / (1024 * 1024.0))) + " M";
            } else {
                if (size / (1024 * 1024) > 10) {
                    fileSizeString = new DecimalFormat("##0.0")
                            .format(Rounding(size / (1024 * 1024.0))) + " M";
                } else {
                    fileSizeString = new DecimalFormat("##0.00")
                            .format(Rounding(size / (1024 * 1024.0))) + " M";
                }
            }
        } else if (size < (1024 * 1024 * 1024 * 1024L)) {
            // size is a long, so dividing by the int 2^30 is long division, and the range bound
            // above uses 1024L so that 2^40 is computed as a long.
            if (size / (1024 * 1024 * 1024) > 100) {
                fileSizeString = new DecimalFormat("##0")
                        .format(Rounding(size / (1024 * 1024 * 1024.0))) + " G";
            } else {
                if (size / (1024 * 1024 * 1024) > 10) {
                    fileSizeString = new DecimalFormat("##0.0")
                            .format(Rounding(size / (1024 * 1024 * 1024.0))) + " G";
                } else {
                    // Unlike the K and M ranges, sizes of 10 G or less also keep one decimal here.
                    fileSizeString = new DecimalFormat("##0.0")
                            .format(Rounding(size / (1024 * 1024 * 1024.0))) + " G";
                }
            }
        } else {
            // Terabyte values skip Rounding and rely on DecimalFormat's own rounding, which
            // defaults to half-even.
            if (size / (1024 * 1024 * 1024 * 1024L) > 100) {
                fileSizeString = new DecimalFormat("##0")
                        .format(size / (1024 * 1024 * 1024 * 1024.0)) + " T";
            } else {
                if (size / (1024 * 1024 * 1024 * 1024L) > 10) {
                    fileSizeString = new DecimalFormat("##0.0")
                            .format(size / (1024 * 1024 * 1024 * 1024.0)) + " T";
                } else {
                    fileSizeString = new DecimalFormat("##0.00")
                            .format(size / (1024 * 1024 * 1024 * 1024.0)) + " T";
                }
            }
        }
        return fileSizeString;
    }
}
