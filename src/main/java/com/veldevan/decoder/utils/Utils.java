/*
 * Extracts the pointer index from an action: 0x0105 & 0xFF00 is 0x0100, and shifting right by 8
 * gives index 1.
 */
package com.veldevan.decoder.utils;

import android.view.MotionEvent;

/**
 * Touch event helpers.
 */
public class Utils {
    /**
     * The pointer index packed into a MotionEvent action (ACTION_POINTER_DOWN/UP).
     */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
