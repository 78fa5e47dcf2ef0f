/*
 * Builds a crown mesh of radius 1 with 20 rings, 50 sectors and fov 90, and sets no texture
 * builder. The matrix update, gesture and texture-size hooks are all left empty.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCrown;

public class CrownViewTopDown extends GlFilter {
    private float radius;
    private int rings;
    private int sectors;
    private float fov;

    public CrownViewTopDown(Context context, ImageType imageType) {
        super(context, imageType);

        radius = 1.0f;
        rings = 20;
        sectors = 50;
        fov = 90.0f;

        glObject = new GlCrown(radius, fov, rings, sectors, false);
    }

    /**
     * Empty, so mvpMatrix is uploaded unchanged from construction whenever the base class finds it
     * dirty.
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
