/*
 * Shows the image on a crown mesh (radius 1, 20 rings, 50 sectors, fov 90) seen from a camera at z
 * = 1 through a square frustum. Scroll gestures add to the X and Z rotations, and pinch gestures
 * multiply a scale on each axis. Each handler changes state under the mvpMatrix lock and sets
 * mvpDirty, so the base class rebuilds the matrix through updateMVPMatrix on the next frame. The X
 * angle is clamped to [-54, 11], and each scale axis is clamped to its min and max constants.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCrownBack;
import com.veldevan.vrlib.texture.GlTexFish2Pano;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;

/**
 * 皇冠视图
 */
public class CrownFrontViewFilter extends GlFilter {
    // 最小缩放比例
    private static final float MIN_SCALE_X = 0.3f;
    private static final float MIN_SCALE_Y = 0.3f;
    private static final float MIN_SCALE_Z = 0.3f;
    // 最大缩放比例
    private static final float MAX_SCALE_X = 10.0f;
    private static final float MAX_SCALE_Y = 10.0f;
    /**
     * Z has a lower ceiling than X and Y. Once a zoom passes 8.1, depth stops growing while width
     * and height can still reach 10.
     */
    private static final float MAX_SCALE_Z = 8.1f;

    /**
     * Accumulated rotation about each axis, applied in X, Y, Z order. Only X and Z change through
     * gestures, because handleScroll passes zero for Y.
     */
    protected float angleX = 0f;
    protected float angleY = 0f;
    protected float angleZ = 0f;

    // 缩放比例
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    protected float scaleZ = 1f;

    private float radius;
    private int rings;
    private int sectors;
    private float fov;

    public CrownFrontViewFilter(Context context, ImageType imageType) {
        super(context, imageType);

        radius = 1.0F;
        rings = 20;
        sectors = 50;
        fov = 90;

        //相机参数
        cameraX = 0;
        cameraY = 0;
        cameraZ = 1;
        nearPlane = 1.0f;
        farPlane = 100.0f;

        glObject = new GlCrownBack(radius, fov, rings, sectors, false);

        // Every image type except Fisheye gets the plane-to-panorama mapping. Fisheye gets the
        // fisheye mapping with ratio 1, no center trim and the circle-outside flag off.
        switch (imageType) {
            default:
                textureBuilder = new GlTexPlane2Pano(sectors, rings);
                break;
            case Fisheye:
                final float TEXTURE_IMAGE_RATIO = 1.0f;
                final float TEXTURE_IMAGE_CENTER_TRIM_RATIO = 0.0f;
                final boolean TEXTURE_CIRCLE_OUTSIDE = false;
                textureBuilder = new GlTexFish2Pano(rings, sectors, TEXTURE_IMAGE_RATIO, TEXTURE_IMAGE_CENTER_TRIM_RATIO, TEXTURE_CIRCLE_OUTSIDE);
                break;
        }
    }

    @Override
    protected void updateMVPMatrix() {
        // centered square viewport that fits inside the view
        int width = viewWidth;
        int height = viewHeight;
        int viewX = 0;
        int viewY = 0;
        // For a 1080x1920 portrait view, viewY = 420 and the viewport becomes 1080x1080 at (0,
        // 420). The integer division runs before Math.round, so an odd difference drops its half
        // pixel.
        if (width < height) {
            viewY = Math.round((height - width) / 2);
            height = width;
        } else if (height < width) {
            viewX = Math.round((width - height) / 2);
            width = height;
        }
        GLES20.glViewport(viewX, viewY, width, height);
        // The ±1 frustum on both axes matches the square viewport, so the image is not stretched.
        mvpMatrix.projectFrustum(-1.0f, 1.0f, -1.0f, 1.0f, nearPlane, farPlane);
        mvpMatrix.setCamera(cameraX, cameraY, cameraZ, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);

        // The model matrix is rebuilt from identity each time, so the scale and angle fields are
        // absolute totals rather than increments.
        mvpMatrix.resetModelMatrix();
        // scale
        mvpMatrix.scale(scaleX, scaleY, scaleZ);
        // rotate
        mvpMatrix.rotate(angleX, 1, 0, 0);
        mvpMatrix.rotate(angleY, 0, 1, 0);
        mvpMatrix.rotate(angleZ, 0, 0, 1);
    }

    @Override
    public void handleScroll(float dx, float dy) {
        synchronized (mvpMatrix) {
            // Vertical drag dy tilts about X and horizontal drag dx spins about Z. The deltas are
            // added unscaled.
            updateAngle(dy, 0f, dx);
            mvpDirty = true;
        }
    }

    @Override
    public void handleScale(float scale) {
        synchronized (mvpMatrix) {
            // The same factor goes to all three axes, but Z caps at 8.1, so the clamps can make
            // the axes diverge.
            updateScale(scale, scale, scale);
            mvpDirty = true;
        }
    }


    @Override
    public void handleTextureSizeChanged(int width, int height) {
        synchronized (mvpMatrix) {

        }
    }

    /**
     * Only clears the angles; the scale is kept, and the matrix is rebuilt on the next frame.
     */
    public void resetAngel() {
        synchronized (mvpMatrix) {
            angleX = angleY = angleZ = 0f;
            mvpDirty = true;
        }
    }

    public void resetScale() {
        synchronized (mvpMatrix) {
            scaleX = scaleY = scaleZ = 1f;
            mvpDirty = true;
        }
    }

    /**
     * Callers need the mvpMatrix lock, as handleScroll holds it, since the draw thread reads these
     * fields under that lock. Only X is clamped: angleX 5 plus 10 gives 15, which becomes 11.
     */
    public void updateAngle(float addAngleX, float addAngleY, float addAngleZ) {
        // 角度
        angleX += addAngleX;
        angleY += addAngleY;
        angleZ += addAngleZ;
        // 限制X轴角度范围
        if (11.0f < angleX) {
            angleX = 11.0f;
        }
        if (angleX < -54.0f) {
            angleX = -54.0f;
        }

    }

    public void updateScale(float scaleXAdd, float scaleYAdd, float scaleZAdd) {
        // Factors compound on the current scale before clamping, so two 1.5 pinches give 2.25. A
        // factor of 0 drops straight to the minimum 0.3.
        scaleX *= scaleXAdd;
        if (scaleX < MIN_SCALE_X) {
            scaleX = MIN_SCALE_X;
        }
        if (MAX_SCALE_X < scaleX) {
            scaleX = MAX_SCALE_X;
        }
        //
        scaleY *= scaleYAdd;
        if (scaleY < MIN_SCALE_Y) {
            scaleY = MIN_SCALE_Y;
        }
        if (MAX_SCALE_Y < scaleY) {
            scaleY = MAX_SCALE_Y;
        }
        //
        scaleZ *= scaleZAdd;
        if (scaleZ < MIN_SCALE_Z) {
            scaleZ = MIN_SCALE_Z;
        }
        if (MAX_SCALE_Z < scaleZ) {
            scaleZ = MAX_SCALE_Z;
        }
    }
}
