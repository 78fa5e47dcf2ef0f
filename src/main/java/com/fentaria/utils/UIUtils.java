/*
 * Applies visibility, enabled state and alpha to any number of views, skipping null entries, so
 * callers can pass optional views.
 */
package com.fentaria.utils;

import android.view.View;

/**
 * Shows, hides and enables groups of views.
 */
public class UIUtils {
    /** Alpha of a view that is not usable. */
    public static final float DISABLED_ALPHA = 0.4f;

    public static void goneViews(View... views) {
        setVisibility(View.GONE, views);
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** Enables the views, or disables and dims them. */
    public static void setEnableView(boolean enable, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enable);
            }
        }
        // Alpha follows the enabled state, 1 when enabled and DISABLED_ALPHA otherwise, so
        // disabled views look dimmed as well as ignoring input.
        setAlpha(enable, views);
    }

    /** Full alpha for a usable view, dimmed for one that is not. */
    public static void setAlpha(boolean enable, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setAlpha(enable ? 1f : DISABLED_ALPHA);
            }
        }
    }
}
