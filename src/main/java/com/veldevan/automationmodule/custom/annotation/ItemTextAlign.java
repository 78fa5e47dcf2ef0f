/*
 * Source-only int constants for WheelView item text alignment: center 0, left 1, right 2.
 */
package com.veldevan.automationmodule.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * WheelView 指定列表上面字体对表方式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ItemTextAlign {

    int CENTER = 0;
    int LEFT = 1;
    int RIGHT = 2;
}
