/*
 * Source-only int constants 0 to 5 choosing which sides take the curved style, from none to all.
 */
package com.veldevan.automationmodule.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 窗口曲线样式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CurtainCorner {

    int NONE = 0;
    int ALL = 1;
    int TOP = 2;
    int BOTTOM = 3;
    int LEFT = 4;
    int RIGHT = 5;
}
