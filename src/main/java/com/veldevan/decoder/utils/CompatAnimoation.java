/*
 * Forwards to View.postOnAnimation, which runs the runnable on the UI thread before the next
 * frame.
 */
package com.veldevan.decoder.utils;

import android.view.View;

/**
 * Runs an animation step on the view's next animation frame.
 */
public class CompatAnimoation {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
