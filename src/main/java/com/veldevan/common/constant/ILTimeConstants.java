/*
 * Millisecond counts per time unit, e.g. HOUR = 60 * 60 * 1000.
 */
package com.veldevan.common.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ILTimeConstants {

    int MSEC = 1;
    int SEC = 1000;
    int MIN = 60000;
    int HOUR = 3600000;
    int DAY = 86400000;


    /**
     * Source-only annotation, discarded after compiling.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Unit {
    }
}
