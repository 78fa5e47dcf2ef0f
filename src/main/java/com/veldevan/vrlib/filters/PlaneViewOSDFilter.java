/*
 * Adds an on-screen overlay position and scale to the plane filter. For non-fisheye images the
 * configuration swaps in a denser mesh and an overlay-aware texture builder. updateOSDXY passes
 * new overlay values to that builder and rebuilds the texture geometry only when a value has
 * changed.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.util.Log;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.texture.GlTexPlane2PanoOSD;
import com.veldevan.vrlib.utils.Profile;

public class PlaneViewOSDFilter extends PlaneViewFilter {

    /**
     * The last overlay values sent to the builder; they start at 0, so a first call with all three
     * at zero returns early.
     */
    private float osdX;
    private float osdY;
    private float OSDScale;

    public PlaneViewOSDFilter(Context context, ImageType imageType) {
        super(context, imageType);
    }

    @Override
    protected void configureForType(ImageType imageType) {
        // The base settings are read first and then partly overwritten; this runs inside the base
        // constructor before the mesh is built, so the 100x100 defaults here also size the mesh.
        super.configureForType(imageType);
        switch (this.imageType) {
            case Fisheye: {
                break;
            }

            default: {
                rings = Profile.getIntParam(context, "OSDPlaneRings", 100);
                sectors = Profile.getIntParam(context, "OSDPlaneSectors", 100);
                textureBuilder = new GlTexPlane2PanoOSD(sectors, rings, planeDefaultX, planeDefaultY);
                break;
            }
        }
    }

    /**
     * 水印更新
     */
    public void updateOSDXY(float osdx, float osdy, float OSDScale) {
        Log.d("PlaneViewOSDFilter", "updateOSDWaterXY: osdX " + osdx + "  osdY " + osdy);
        // Only non-fisheye filters hold the overlay builder that the cast below needs. The check
        // uses exact float equality, so any change, however small, sends all three values again.
        if ((this.osdY == osdy) && (this.osdX == osdx) && (this.OSDScale == OSDScale)) {
            return;
        }
        this.osdX = osdx;
        this.osdY = osdy;
        this.OSDScale = OSDScale;
        ((GlTexPlane2PanoOSD)(this.textureBuilder)).updateOSDXY(this.osdX, this.osdY, this.OSDScale);
        this.recalculateTextureSize(planeDefaultX, planeDefaultY);
    }
}
