/*
 * Builds a crown mesh of radius 4 with 50 rings, 100 sectors and fov 90, but sets no texture
 * builder. Its matrix update and all gesture and texture-size hooks do nothing.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCrown;

public class CrownViewFront extends GlFilter {
    private float radius;
    private int rings;
    private int sectors;
    private float fov;


    public CrownViewFront(Context context, ImageType imageType) {
        super(context, imageType);

        radius = 4.0f;
        fov = 90.0f;
        rings = 50;
        sectors = 100;

        // 创建面
        glObject = new GlCrown(radius, fov, rings, sectors, true, fov, 1.0f, 0.0f, 0.0f);
    }

    /**
     * Empty, so each dirty upload sends mvpMatrix in the state it was constructed in. Gestures
     * never change the view.
     */
    @Override
    protected void updateMVPMatrix() {

    }

    @Override
    public void handleScroll(float dx, float dy) {

    }

    @Override
    public void handleScale(float scale) {

    }

    @Override
    public void handleTextureSizeChanged(int width, int height) {

    }
}
