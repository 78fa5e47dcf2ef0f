/*
 * Source-retained string set, so lint checks that values annotated @CrashKey are RN.
 */
package com.telvelia.statistics.main.statistics.annotation;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({CrashKey.RN})
@Retention(RetentionPolicy.SOURCE)
public @interface CrashKey {

    public static final String RN = "RN_Inside_Error";
}
