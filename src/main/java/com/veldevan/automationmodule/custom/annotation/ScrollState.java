/*
 * Source-only int constants naming scroll phases: 0 idle, 1 dragging, 2 scrolling. The annotation
 * is discarded at compile time, leaving plain ints.
 */
package com.veldevan.automationmodule.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScrollState {

    /**
     * Idle state
     */
    public static final int IDLE = 0;

    /**
     * Dragging
     */
    public static final int DRAGGING = 1;

    /**
     * Scrolling
     */
    public static final int SCROLLING = 2;

}
