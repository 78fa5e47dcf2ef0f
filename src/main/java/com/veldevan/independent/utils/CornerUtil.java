/*
 * Clips a view to a rounded rectangle of its own size, using the given radius.
 */
package com.veldevan.independent.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of a view by clipping it to a rounded outline.
 */
public class CornerUtil {

    /**
     * @param radius the corner radius in pixels (callers convert from dp)
     */
    public static void clipViewCornerByDp(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline is computed from the view's current size whenever it is asked for,
                // so it follows later resizes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this, the outline would only shape the shadow; here it also clips what the view
        // draws.
        view.setClipToOutline(true);
    }
}
