/*
 * GestureLockView calls onStarted on touch down, onProgress on each new point, and onComplete once
 * on lift or cancel.
 */
package com.veldevan.imihome.widget.gesturelock;

/**
 * What the gesture pad reports: the pattern is the indices (0-8, row by row) of the joined points,
 * as digits in the order they were joined.
 */
public interface OnGestureLockListener {

    void onStarted();

    void onProgress(String progress);

    void onComplete(String result);
}
