/*
 * Shows a textured flat plane, or a fisheye image mapped onto a mesh, under a fixed orthographic
 * view that the user can zoom and pan. configureForType picks the mesh density and texture builder
 * from Profile settings, and the constructor then builds the mesh. The gesture and size callbacks
 * update scale, offsets and bounds while holding a lock on mvpMatrix, and raise dirty flags.
 * updateMVPMatrix later rebuilds the transform from those values. A zoom change makes the next
 * rebuild recenter the pan, and scrolling clamps the offset to bounds derived from the plane's
 * half-size times the zoom.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlPano;
import com.veldevan.vrlib.texture.GlTexFish2Pano;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;
import com.veldevan.vrlib.utils.Profile;
import com.veldevan.vrlib.utils.displayUtils;

public class PlaneViewFilter extends GlFilter {

    /**
     * Sampling extents passed to the plane texture builder and to recalculateTextureSize; only the
     * non-fisheye configuration assigns them.
     */
    protected float planeDefaultX;
    protected float planeDefaultY;
    protected float planeWidth;
    protected float planeHeight;

    protected int rings;
    protected int sectors;

    /**
     * Pan translation in view units, written into the model matrix; clampOffset keeps it within
     * plus or minus maxOffsetX and maxOffsetY.
     */
    private float offsetY;
    private float offsetX;
    /**
     * Half-extent of the orthographic view; updateMVPMatrix sets both back to 1 on every rebuild,
     * so the view always spans -1 to 1.
     */
    private float marginX;
    private float marginY;
    private float maxOffsetX;
    private float maxOffsetY;

    // set by a scale change; the next matrix update recenters the plane
    private boolean isResetMVPMatrix = false;

    /**
     * handleScale clamps the zoom into the range minScale to maxScale; scaleRatio starts at the
     * lower bound.
     */
    private float minScale;
    private float maxScale;
    private float scaleRatio;

    /**
     * configureForType must run before the mesh is built, because the mesh takes the plane size
     * and ring and sector counts that it chose.
     */
    public PlaneViewFilter(Context context, ImageType imageType) {
        super(context, imageType);
        configureForType(imageType);
        minScale = 1.0f;
        maxScale = 3.0f;
        marginX = 1.0f;
        marginY = 1.0f;
        scaleRatio = 1.0f;
        baseScale = 1.0f;
        glObject = new GlPano(planeWidth, planeHeight, sectors, rings);
    }

    // converts a scroll distance in view pixels into a plane offset at the current scale
    private void panBy(float offsetX, float offsetY) {
        // Pixels become view units relative to the zoom: a 216 px scroll on a 1080 px wide view at
        // scale 2 adds 216 / 2160 = 0.1.
        this.offsetX += offsetX / (viewWidth * scaleRatio);
        // The vertical step is also divided by baseScale/aspectRatio: a 1920x1080 texture on a
        // 1080x1920 view gives 1.778 / 0.5625 ≈ 3.16, so 100 px at scale 1 adds about 100 / 6067 ≈
        // 0.0165.
        this.offsetY += offsetY / (viewHeight * (baseScale / aspectRatio * scaleRatio));
    }

    /**
     * Clamps each axis on its own; at scale 2 with a 2-unit plane the bound is 1, so an offsetX of
     * 1.3 becomes 1.
     */
    private void clampOffset() {
        if (offsetX < -maxOffsetX) {
            offsetX = -maxOffsetX;
        }
        if (offsetX > maxOffsetX) {
            offsetX = maxOffsetX;
        }

        if (offsetY < -maxOffsetY) {
            offsetY = -maxOffsetY;
        }
        if (offsetY > maxOffsetY) {
            offsetY = maxOffsetY;
        }
        // Flags the matrix for rebuilding even when nothing was clamped, so every scroll reaches
        // the next updateMVPMatrix.
        mvpDirty = true;
    }

    /**
     * Half of the plane's extent after zoom, compared with the view half-extent, gives how far the
     * plane can slide before an edge enters the view.
     */
    private void updateBounds() {
        float visibleWidth = planeWidth / 2.0f * scaleRatio;
        float visibleHeight = planeHeight / 2.0f * scaleRatio;

        // Math.max keeps the bound from going negative; at scale 1 a 2-unit plane gives 1 - 1 = 0,
        // so panning stays locked until the user zooms in.
        maxOffsetX = Math.max(0, visibleWidth - marginX);
        maxOffsetY = Math.max(0, visibleHeight - marginY);
    }

    private void resetOffset() {
        offsetX = 0.0f;
        offsetY = 0.0f;
    }

    @Override
    protected void updateStMatrix() {
        super.updateStMatrix();
    }

    /**
     * Every setting comes from Profile with a fallback default; the fisheye branch maps a lens
     * image onto a rings by sectors mesh of the configured plane size.
     */
    protected void configureForType(ImageType imageType) {
        switch (this.imageType) {
            case Fisheye: {
                planeWidth = Profile.getFloatParam(context, "PlaneWidth", 2f);
                planeHeight = Profile.getFloatParam(context, "PlaneHeight", 2f);

                // fisheye parameter
                float ratio = Profile.getFloatParam(context, "FishImageRatio", 1f);
                float radius = Profile.getFloatParam(context, "FishImageRadius", 0.5f);
                float marginLeft = Profile.getFloatParam(context, "FishImageMarginLeft", 0f);
                float marginTop = Profile.getFloatParam(context, "FishImageMarginTop", 0f);
                float trimCenter = Profile.getFloatParam(context, "FishImageTrimCenter", 0.05f);

                rings = Profile.getIntParam(context, "PanoFishRings", 30);
                sectors = Profile.getIntParam(context, "PanoFishSectors", 30);

                // This builder takes rings before sectors, while the plane builder below takes
                // sectors first.
                textureBuilder = new GlTexFish2Pano(rings, sectors, ratio, radius, marginTop, marginLeft, trimCenter, true);
                glObject = new GlPano(planeWidth, planeHeight, sectors, rings);
                break;
            }

            default: {
                // Defaults of 1 give a single quad, and the fixed 2x2 plane fills the -1 to 1
                // orthographic view exactly at scale 1.
                rings = Profile.getIntParam(context, "PlaneRings", 1);
                sectors = Profile.getIntParam(context, "PlaneSectors", 1);
                planeDefaultX = Profile.getFloatParam(context, "defaultX", 1f);
                planeDefaultY = Profile.getFloatParam(context, "defaultY", 1f);
                textureBuilder = new GlTexPlane2Pano(sectors, rings, planeDefaultX, planeDefaultY);
                planeWidth = 2.0f;
                planeHeight = 2.0f;
                break;
            }
        }
    }

    @Override
    protected void updateMVPMatrix() {
        displayUtils.isScreenChange(context);

        marginX = 1.0f;
        marginY = 1.0f;

        // After a zoom change the pan is reset before the bounds are recomputed, so the image
        // recenters instead of keeping an offset that could exceed the new limits.
        if (isResetMVPMatrix) {
            resetOffset();
        }
        updateBounds();

        mvpMatrix.orthoM(-marginX, marginX, -marginY, marginY, -1f, 1f);

        mvpMatrix.resetModelMatrix();
        // The offset is not multiplied by scaleRatio here, because panBy already divided by it
        // when it converted pixels.
        mvpMatrix.translate(offsetX, offsetY, 0);
        mvpMatrix.scale(scaleRatio, scaleRatio, 1f);

        isResetMVPMatrix = false;
    }

    public float getScaleRatio() {
        return this.scaleRatio;
    }

    /**
     * Out-of-range zooms snap to the limits, so 0.5 becomes 1 and 4 becomes 3; the lock on
     * mvpMatrix is shared with the scroll and size callbacks.
     */
    @Override
    public void handleScale(float scaleX) {
        synchronized (mvpMatrix) {
            this.scaleRatio = scaleX;

            if (scaleX <= minScale)
                scaleRatio = minScale;

            else if (scaleX >= maxScale)
                scaleRatio = maxScale;

            // Asks for a recenter on the next matrix rebuild instead of clamping the old offset
            // here.
            isResetMVPMatrix = true;
            mvpDirty = true;
        }
    }

    @Override
    public void handleScroll(float distanceX, float distanceY) {
        synchronized (mvpMatrix) {
            // Pans first and clamps second, so the stored offset never stays outside the current
            // bounds.
            panBy(distanceX, distanceY);
            clampOffset();
        }
    }

    @Override
    public void handleTextureSizeChanged(int width, int height) {
        synchronized (mvpMatrix) {
            this.textureWidth = width;
            this.textureHeight = height;

            // Texture aspect ratio, for example 1920x1080 gives 1.778; panBy uses it for the
            // vertical step.
            this.baseScale = (float) width / (float) height;
            recalculateTexture();

            updateBounds();

            mvpDirty = true;
            stMatrixDirty = true;
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        synchronized (mvpMatrix) {
            this.viewWidth = width;
            this.viewHeight = height;

            // The float cast avoids integer division; a 1080x1920 portrait view gives 0.5625.
            aspectRatio = (float) width / height;

            updateBounds();

            mvpDirty = true;
        }
    }
    /**
     * Rebuilds the texture geometry through recalculateTextureSize from planeDefaultX and
     * planeDefaultY.
     */
    public void recalculateTexture() {
        String screenViewSize = textureWidth + "*" + textureHeight;
        String screenViewSizeFl = Profile.getStringParam(context, "ResolvingPowerFl", "640 * 360");
        String screenViewSizeHD = Profile.getStringParam(context, "ResolvingPowerHD", "1280 * 720");
        recalculateTextureSize(planeDefaultX, planeDefaultY);
    }
}
