/*
 * Shows the image on a curved side mesh of radius 1 and height 2, built with an arc of 180 and 4
 * splits and seen in perspective from z = 1. The frustum's vertical extent is narrowed using the
 * mesh height and the camera's distance to the surface, and the model's depth is squeezed by
 * sideRatio. Pinch scale is kept in [1, 10], and each pinch recomputes the allowed X and Y
 * rotation ranges from the new scale. Scrolling is clamped to those ranges, which are zero until
 * the first pinch and again after resetAngel.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCylinderSide;
import com.veldevan.vrlib.texture.GlTexFish2PlaneSide;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;

public class PlaneSideViewFilter extends GlFilter {
    // 最大缩放比例
    // properties
    private static final float MAX_SCALE = 10f;
    private static final float DEFAULT_SCALE = 1.0f;

    // states
    private float angleX = 0f; // 旋转角度
    private float angleY = 0f; // 旋转角度
    private float angleZ = 0f; // 旋转角度
    private float scale = 1f; // 缩放比例
    /**
     * All ranges start at 0, so the angles stay locked at 0 until handleScale widens X and Y. The
     * Z range is never widened here, so angleZ always stays 0.
     */
    private float minAngleX = 0f; // 角度范围
    private float maxAngleX = 0f; // 角度范围
    private float minAngleY = 0f; // 角度范围
    private float maxAngleY = 0f; // 角度范围
    private float minAngleZ = 0f; // 角度范围
    private float maxAngleZ = 0f; // 角度范围

    private float planeWidth = 2.0f * 1.0f;
    private float planeHeight = 2.0f * 1.0f;
    private float planeDepth = 2.0f * 1.0f;
    private float radius = 1.0f;
    private float fovAngle = 180f;
    private float height = 2.0f;
    private float sideRatio = 0.80f * 1.0f;
    private float fishFov = 40f;

    private int rings = 20;
    private int sectors = 20;
    private int splitCount = 4;

    public PlaneSideViewFilter(Context context, ImageType imageType) {
        super(context, imageType);

        // 相机配置
        cameraX = 0;
        cameraY = 0;
        cameraZ = 1;
        nearPlane = 1.0f;
        farPlane = 100.0f;

        // Fisheye uses the side-plane fisheye mapping, and every other type except Normal uses the
        // plane mapping. Normal creates no texture builder, leaving textureBuilder null.
        switch (imageType) {
            default:
                textureBuilder = new GlTexPlane2Pano(rings, sectors);
                break;
            case Fisheye:
                textureBuilder = new GlTexFish2PlaneSide(rings, sectors, fishFov, splitCount, 0.753858f, 0.42477f, 0.069089f, 0.16705f, 0.05f);
                break;
            case Normal:
                break;
        }

        glObject = new GlCylinderSide(radius, height, rings, sectors, fovAngle, splitCount);
        baseScale = 1.0f;
    }

    @Override
    protected void updateMVPMatrix() {
        // centered square viewport that fits inside the view
        int width = viewWidth;
        int height = viewHeight;
        int viewX = 0;
        int viewY = 0;
        if (width < height) {
            // For 1080x1920, viewY = 420 and the viewport is 1080x1080 at (0, 420).
            viewY = Math.round((height - width) / 2);
            height = width;
        } else if (height < width) {
            viewX = Math.round((width - height) / 2);
            width = height;
        }
        GLES20.glViewport(viewX, viewY, width, height);

        //先计算镜头的对角线的一半在竖直方向上的长度
        float nearPlaneLen = (this.height / 2) * nearPlane;
        // 成像平面到相机平面
        float distanceToCamera = (cameraZ + radius * sideRatio);

        // With height 2, nearPlane 1, cameraZ 1 and sideRatio 0.8: nearPlaneLen = 1 and
        // distanceToCamera = 1.8. So the frustum top is about 0.556 while its sides stay at ±1.
        // The same 0.8 later scales the model's depth.
        float nearPlaneTop = nearPlaneLen / distanceToCamera;
        mvpMatrix.projectFrustum(-1.0f, 1.0f, -nearPlaneTop, nearPlaneTop, nearPlane, farPlane);
        mvpMatrix.setCamera(cameraX, cameraY, cameraZ, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);

        mvpMatrix.resetModelMatrix();

        mvpMatrix.scale(scale, scale, scale);

        // 旋转
        mvpMatrix.rotate(angleX, 1, 0, 0);
        mvpMatrix.rotate(angleY, 0, 1, 0);
        mvpMatrix.rotate(angleZ, 0, 0, 1);

        {
            // 最后作用域，对z轴缩放，实现畸变修正
            mvpMatrix.scale(1.0f, 1.0f, sideRatio);
        }
    }

    @Override
    public void handleScroll(float dx, float dy) {
        synchronized (mvpMatrix) {
            // dy turns about X and dx about Y; both are then clamped to the current ranges.
            updateAngle(dy, dx, 0f);
            mvpDirty = true;
        }
    }

    @Override
    public void handleScale(float sc) {
        synchronized (mvpMatrix) {
            // The floor of 1 also keeps the square root below non-negative: with radius 1 its
            // argument is 2·scale² − 1 ≥ 1.
            float MIN_SCALE = 1.0f;

            scale *= sc;

            Log.d("", "handleScale: " + scale);

            if (scale < MIN_SCALE) {
                scale = MIN_SCALE;
            } else if (MAX_SCALE < scale) {
                scale = MAX_SCALE;
            }

            // 根据缩放比例重新计算角度范围
            {
                // At scale 1, l2 = 1 and atan2(0, 2) = 0, so the Y range is 0 degrees. At scale 2,
                // l2 = √7 ≈ 2.646 and the range is about ±24.3 degrees.
                double l2 = Math.sqrt(scale * 2.0f * scale * radius * radius - 1.0f);

                // Y轴旋转范围
                minAngleY = (float) -(Math.atan2(l2 - 1, l2 + 1) / Math.PI * 180);
                maxAngleY = (float) (Math.atan2(l2 - 1, l2 + 1) / Math.PI * 180);

                // At scale 1, l1 = 0.8 and both atan2 terms are about 51.3 degrees, so the X range
                // is 0. At scale 2, l1 = 1.6 and the range is about 51.3 − 42.1 ≈ ±9.3 degrees.
                float l1 = scale * sideRatio * radius;
                double aFinal = (Math.atan2(height / 2.0f, radius * sideRatio) - Math.atan2(height / 2.0f / (radius * sideRatio + 1.0f), l1 / (l1 + 1.0f)));

                // X轴旋转范围
                minAngleX = (float) -(aFinal / Math.PI * 180);
                maxAngleX = (float) (aFinal / Math.PI * 180);
                // A zero update pulls the current angles into the new ranges. For example, angleY
                // 20 is clamped to 0 after zooming back to scale 1.
                updateAngle(0f, 0f, 0f);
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
            // The ranges are zeroed too, so scrolling stays locked until the next pinch recomputes
            // them.
            angleX = angleY = angleZ = maxAngleZ = maxAngleY = maxAngleX = minAngleZ = minAngleY = minAngleX = 0f;
            mvpDirty = true;
        }
    }

    public void resetScale() {
        synchronized (mvpMatrix) {
            // The ranges are left as the last pinch set them, so they can be wider than scale 1
            // allows until the next pinch.
            scale = 1f;
            mvpDirty = true;
        }
    }

    /**
     * Adds the deltas first, then clamps each axis to its range. Callers need the mvpMatrix lock,
     * as the handlers hold it.
     */
    public void updateAngle(float addAngleX, float addAngleY, float addAngleZ) {
        // 角度
        angleX += addAngleX;
        angleY += addAngleY;
        angleZ += addAngleZ;

        if (angleX < minAngleX) {
            angleX = minAngleX;
        } else if (maxAngleX < angleX) {
            angleX = maxAngleX;
        }

        if (angleY < minAngleY) {
            angleY = minAngleY;
        } else if (maxAngleY < angleY) {
            angleY = maxAngleY;
        }

        if (angleZ < minAngleZ) {
            angleZ = minAngleZ;
        } else if (maxAngleZ < angleZ) {
            angleZ = maxAngleZ;
        }
    }
}
