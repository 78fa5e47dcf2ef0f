/*
 * Shows the image on a plain cylinder whose radius, height, rings and sectors come from Profile,
 * seen in perspective from a camera at z = 8. It starts tilted by 33 about X. updateMVPMatrix sets
 * a square viewport as large as the view's longer side, centered so the overflow falls off both
 * edges. It then rebuilds the model matrix from the scale and rotation totals. Scroll and pinch
 * handlers change those totals under the mvpMatrix lock and set mvpDirty, and none of the totals
 * is clamped.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCylinder;
import com.veldevan.vrlib.texture.GlTexFish2Pano;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;
import com.veldevan.vrlib.utils.Profile;

public class CylinderViewFilter extends GlFilter {
    /**
     * Starting tilt about X; resetAngel restores this value rather than zero.
     */
    protected float angleX = 33f;
    protected float angleY = 0f;
    protected float angleZ = 0f;

    // 缩放比例
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    protected float scaleZ = 1f;

    private float radius;
    private float height;
    private int rings;
    private int sectors;

    /**
     * Read from Profile only for non-fisheye images and passed to the plane texture builder; for
     * Fisheye they stay 0.
     */
    private float defaultX;
    private float defaultY;


    public CylinderViewFilter(Context context, ImageType imageType) {
        super(context, imageType);

        radius = Profile.getFloatParam(context, "CylinderRadius", 2.0f);
        height = Profile.getFloatParam(context, "CylinderHeight", 2.0f);
        rings = Profile.getIntParam(context, "CylinderRings", 30);
        sectors = Profile.getIntParam(context, "CylinderSectors", 30);

        //相机参数
        cameraX = 0;
        cameraY = 0;
        cameraZ = 8;
        nearPlane = 1.0f;
        farPlane = 100.0f;

        //创建面
        glObject = new GlCylinder(radius, height, rings, sectors);

        //创建纹理对象
        switch (imageType) {
            // Every image type except Fisheye uses the plane mapping, with the image ratio and
            // defaults read from Profile.
            default:
                float imageRatio = Profile.getFloatParam(context, "ImageRatio", 1.0f);
                defaultX = Profile.getFloatParam(context, "defaultX", 1.0f);
                defaultY = Profile.getFloatParam(context, "defaultY", 1.0f);
                textureBuilder = new GlTexPlane2Pano(sectors, rings, imageRatio, defaultX, defaultY);
                break;
            case Fisheye://加载鱼眼图片的时候

                // The fisheye circle ratio, radius, margins and center trim all come from Profile
                // under the keys shown. The final true turns the circle-outside option on.
                float TEXTURE_IMAGE_RATIO = Profile.getFloatParam(context, "FishImageRatio", 1.0f);
                float TEXTURE_IMAGE_CENTER_RADIUS = Profile.getFloatParam(context, "FishImageRadius", 0.5f);
                float TEXTURE_IMAGE_CENTER_MARGIN_LEFT = Profile.getFloatParam(context, "FishImageMarginLeft", 0.0f);
                float TEXTURE_IMAGE_CENTER_MARGIN_TOP = Profile.getFloatParam(context, "FishImageMarginTop", 0.0f);

                float imageCenterTrimRatio = Profile.getFloatParam(context, "FishImageTrimCenter", 0.05f);
                float TEXTURE_IMAGE_CENTER_TRIM_RATIO = imageCenterTrimRatio;

                textureBuilder = new GlTexFish2Pano(rings, sectors, TEXTURE_IMAGE_RATIO, TEXTURE_IMAGE_CENTER_RADIUS,
                        TEXTURE_IMAGE_CENTER_MARGIN_TOP, TEXTURE_IMAGE_CENTER_MARGIN_LEFT, TEXTURE_IMAGE_CENTER_TRIM_RATIO,
                        true);
                break;
        }
    }

    @Override
    protected void updateMVPMatrix() {
        // centered square viewport covering the longer side of the view
        int width = viewWidth;
        int height = viewHeight;
        int viewX = 0;
        int viewY = 0;
        // For 1080x1920, viewX = (1080 - 1920) / 2 = -420, and the viewport is 1920x1920 at (-420,
        // 0), so 420 pixels on each side lie outside the view.
        if (width < height) {
            viewX = Math.round((width - height) / 2);
            width = height;
        } else if (height < width) {
            viewY = Math.round((height - width) / 2);
            height = width;
        }
        GLES20.glViewport(viewX, viewY, width, height);
        // The square ±1 frustum matches the square viewport.
        mvpMatrix.projectFrustum(-1.0f, 1.0f, -1.0f, 1.0f, nearPlane, farPlane);
        mvpMatrix.setCamera(cameraX, cameraY, cameraZ, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);
        mvpMatrix.resetModelMatrix();
        mvpMatrix.scale(scaleX, scaleY, scaleZ);
        mvpMatrix.rotate(angleX, 1, 0, 0);
        mvpMatrix.rotate(angleY, 0, 1, 0);
        mvpMatrix.rotate(angleZ, 0, 0, 1);
    }

    @Override
    public void handleScroll(float dx, float dy) {
        synchronized (mvpMatrix) {
            // Both factors are -1, so dragging is reversed: a dy of 10 lowers angleX by 10, and a
            // dx of 10 lowers angleY by 10.
            final float anglePerX = -1.0f;
            final float anglePerY = -1.0f;
            updateAngle(anglePerX * dy, anglePerY * dx, 0f);
            mvpDirty = true;
        }
    }

    @Override
    public void handleScale(float scale) {
        synchronized (mvpMatrix) {
            // One factor for all axes, with no limits. Pinches compound, so two 0.5 pinches give
            // 0.25.
            updateScale(scale, scale, scale);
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
            angleX = 33f;
            angleY = angleZ = 0f;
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
     * Callers need the mvpMatrix lock, as the handlers take it, because the draw thread reads
     * these fields under that lock.
     */
    public void updateAngle(float addAngleX, float addAngleY, float addAngleZ) {
        // 角度
        angleX += addAngleX;
        angleY += addAngleY;
        angleZ += addAngleZ;
    }

    public void updateScale(float scaleXAdd, float scaleYAdd, float scaleZAdd) {
        // 缩放
        scaleX *= scaleXAdd;
        scaleY *= scaleYAdd;
        scaleZ *= scaleZAdd;
    }

}
