/*
 * Source-only annotation whose lowercase string constants remain usable after compilation,
 * although the annotation itself is discarded.
 */
package com.veldevan.third_base.country;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支持语言注解
 *
 */

@Retention(RetentionPolicy.SOURCE)
public @interface LanguageAbbreviation {
    //中文
    String ZH = "zh";
    //英文
    String EN = "en";

    String SG="sg";

    String EU="eu";


}
