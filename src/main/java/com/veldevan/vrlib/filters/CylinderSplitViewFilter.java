/*
 * Shows the image on a cylinder of radius about 5.09 and height 2, built as a 2×8 grid of pieces
 * and viewed orthographically from z = 1. Ring and sector counts come from Profile, and fisheye
 * images also read their circle geometry from Profile. updateMVPMatrix clamps the view's aspect
 * ratio to [0.8, 2], fits a viewport of that shape centered in the view, and stretches the model
 * sideways by the ratio. The pinch scale then resizes that viewport around its center instead of
 * scaling the model. Scrolling only turns the cylinder about Y.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCylinder;
import com.veldevan.vrlib.texture.GlTexFish2PanoSplit;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;
import com.veldevan.vrlib.utils.Profile;

public class CylinderSplitViewFilter extends GlFilter {
    private static final float MIN_RATIO = 0.80f;
    private static final float MAX_RATIO = 2.0f;
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 3.0f;

    // 分割块数
    private final int splitX = 2;
    private final int splitY = 8;

    private float zoomX = 1.0f;
    private float zoomY = 1.0f;

    protected float angleX = 0f;
    protected float angleY = 0f;
    protected float angleZ = 0f;

    // 缩放比例
    protected float scale = 1f;

    private float radius;
    private float height;
    private int rings;
    private int sectors;

    /**
     * Written by updateMVPMatrix before updateGlViewPort reads them. Until the first matrix update
     * they are 0, giving a zero-sized viewport.
     */
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;

    public CylinderSplitViewFilter(Context context, ImageType imageType) {
        super(context, imageType);

        rings = Profile.getIntParam(context, "CylinderRings", 30);
        sectors = Profile.getIntParam(context, "CylinderSectors", 30);
        radius = 5.092958f;
        height = 2.0f;

        cameraX = 0;
        cameraY = 0;
        cameraZ = 1;
        nearPlane = 1.0f;
        farPlane = 100.0f;

        // splitX and splitY go to both the mesh and the fisheye texture builder, so both are built
        // on the same 2×8 grid.
        glObject = new GlCylinder(radius, height, rings, sectors, splitX, splitY);

        switch (imageType) {
            default:
                textureBuilder = new GlTexPlane2Pano(sectors, rings);
                break;
            case Fisheye:
                float TEXTURE_IMAGE_RATIO = Profile.getFloatParam(context, "FishImageRatio", 1.0f);
                float TEXTURE_IMAGE_CENTER_RADIUS = Profile.getFloatParam(context, "FishImageRadius", 0.5f);
                float TEXTURE_IMAGE_CENTER_MARGIN_LEFT = Profile.getFloatParam(context, "FishImageMarginLeft", 0.0f);
                float TEXTURE_IMAGE_CENTER_MARGIN_TOP = Profile.getFloatParam(context, "FishImageMarginTop", 0.0f);

                Profile.getFloatParam(context, "FishImageTrimCenter", 0.05f);
                final float TEXTURE_IMAGE_CENTER_TRIM_RATIO = 0.3f;

                final boolean TEXTURE_CIRCLE_OUTSIDE = true;
                textureBuilder = new GlTexFish2PanoSplit(rings, sectors, splitX, splitY,
                        TEXTURE_IMAGE_RATIO, TEXTURE_IMAGE_CENTER_RADIUS, TEXTURE_IMAGE_CENTER_MARGIN_TOP, TEXTURE_IMAGE_CENTER_MARGIN_LEFT,
                        TEXTURE_IMAGE_CENTER_TRIM_RATIO, TEXTURE_CIRCLE_OUTSIDE);
                break;
        }
    }

    @Override
    protected void updateMVPMatrix() {
        // viewport ratio is clamped to [MIN_RATIO, MAX_RATIO]
        float ratio = aspectRatio;
        // A 1080x1920 view has ratio 0.5625 < 0.8, so the viewport is 1080 wide and (int)(1080 /
        // 0.8) = 1350 high, at viewY = 285. A zero view height gives an infinite ratio, which
        // takes the MAX_RATIO branch.
        if (ratio < MIN_RATIO) {
            viewportWidth = viewWidth;
            viewportHeight = (int) ((float) viewportWidth / MIN_RATIO);
            viewportX = 0;
            viewportY = Math.round((viewHeight - viewportHeight) / 2);
            ratio = MIN_RATIO;
        } else if (MAX_RATIO < ratio) {
            viewportHeight = viewHeight;
            viewportWidth = (int) ((float) viewportHeight * MAX_RATIO);
            viewportX = Math.round((viewWidth - viewportWidth) / 2);
            viewportY = 0;
            ratio = MAX_RATIO;
        } else {
            viewportWidth = viewWidth;
            viewportHeight = viewHeight;
            viewportX = 0;
            viewportY = 0;
        }
        // The box is ±ratio wide and ±1 high, matching the viewport's shape, so units stay square
        // on screen.
        mvpMatrix.orthoM(-ratio, ratio, -1f, 1f, nearPlane, farPlane);
        mvpMatrix.setCamera(cameraX, cameraY, cameraZ, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);

        // 这里直接压缩，产生拉伸变形效果
        zoomX = ratio;
        zoomY = 1.0f;

        mvpMatrix.resetModelMatrix();

        // With ratio 2 the model is stretched by 2 in X and Z to fill the wider box; Y stays 1.
        mvpMatrix.scale(zoomX, zoomY, zoomX);

        //旋转
        mvpMatrix.rotate(angleX, 1, 0, 0);
        mvpMatrix.rotate(angleY, 0, 1, 0);
        mvpMatrix.rotate(angleZ, 0, 0, 1);
        // Runs last and issues glViewport itself, so the viewport changes only when the matrix is
        // dirty.
        updateGlViewPort(scale);
    }

    /**
     * Resizes the clamped viewport about its center. With viewportWidth 1080 and scale 0.5, the x
     * offset rises by 270 and the width becomes 540. A scale above 1 gives a negative offset and a
     * viewport larger than the view area computed above.
     */
    public void updateGlViewPort(float scale) {
        GLES20.glViewport(viewportX + Math.round(viewportWidth * (1.0f - scale) / 2.0f),
                viewportY + Math.round(viewportHeight * (1.0f - scale) / 2.0f),
                Math.round(viewportWidth * scale),
                Math.round(viewportHeight * scale));
    }

    @Override
    public void handleScroll(float dx, float dy) {
        synchronized (mvpMatrix) {
            // Horizontal drag turns the cylinder about Y; vertical drag is ignored.
            updateAngle(0, dx, 0f);
            mvpDirty = true;
        }
    }

    @Override
    public void handleScale(float scaleX) {
        synchronized (mvpMatrix) {
            // The scale field sizes the viewport, not the model. Factors compound and are kept in
            // [0.2, 3], so 2.5 × 1.5 = 3.75 becomes 3.
            scale *= scaleX;
            if (scale < MIN_SCALE) {
                scale = MIN_SCALE;
            } else if (MAX_SCALE < scale) {
                scale = MAX_SCALE;
            }
            mvpDirty = true;
        }
    }


    @Override
    public void handleTextureSizeChanged(int width, int height) {
        synchronized (mvpMatrix) {
            // do nothing
        }
    }

    public void resetAngel() {
        synchronized (mvpMatrix) {
            angleX = angleY = angleZ = 0f;
            mvpDirty = true;
        }
    }

    public void resetScale() {
        synchronized (mvpMatrix) {
            scale = 1f;
            mvpDirty = true;
        }
    }

    /**
     * No axis is clamped, so angleY keeps growing as long as the user drags. Callers hold
     * mvpMatrix, as handleScroll does.
     */
    public void updateAngle(float addAngleX, float addAngleY, float addAngleZ) {
        // 角度
        angleX += addAngleX;
        angleY += addAngleY;
        angleZ += addAngleZ;
    }

}
