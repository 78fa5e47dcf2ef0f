/*
 * Builds a grid of texture coordinates that is compressed radially around the centre by atan(r) /
 * r. The exception is points left of and above an OSD point, which keep plain linear coordinates.
 * Coordinates are then scaled to [0, scaleX] x [0, scaleY]. updateOSDXY only stores the OSD point
 * and max radius; they take effect on the next updateTexCoordinateBuffer call, which rebuilds the
 * whole buffer.
 */
package com.veldevan.vrlib.texture;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlTexPlane2PanoOSD extends GlTextureBuilder {
    private float scaleX;
    private float scaleY;
    private float scaleFactor;
    private float osdX = 0f;
    private float osdY = 0f;
    private float maxRadius = 1.1f;
    private static final float defaultMaxRadius = 1.1f;
    private int columns, rows;

    public GlTexPlane2PanoOSD(int m, int n) {
        this(m, n, 1.0f, 1.0f, 1.0f);
    }

    public GlTexPlane2PanoOSD(int m, int n, float scaleX, float scaleY) {
        this(m, n, 1.0f, scaleX, scaleY);
    }

    public GlTexPlane2PanoOSD(int m, int n, float scaleFactor, float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleFactor = scaleFactor;
        this.columns = m;
        this.rows = n;
        vertexCount = (m + 1) * (n + 1);

        initTexCoords(m, n, scaleX, scaleY, 1f, defaultMaxRadius);
    }

    private void initTexCoords(int m, int n, float textureStartX, float textureStartY, float viewScale, float viewMaxRadius) {
        Log.d("PlaneViewOSDFilter","updateOSDWaterXY initTexCoordsMi: " + osdY + " osdY " + osdX);
        int coordsPerVertex = 2;
        float[] textureVertices = null;
        textureVertices = new float[coordsPerVertex * vertexCount];

        // The OSD point is converted into centred grid space. With the default 0 it becomes -0.5,
        // which no grid value is below, so every vertex takes the compressed branch.
        float centerOsdX = osdX / textureStartX - 0.5f;
        float centerOsdY = osdY / textureStartY - 0.5f;
        int count = 0;
        for (short j = 0; j <= n; j++) {
            float texj = (float) j / n - 0.5f;
            for (short k = 0; k <= m; k++) {
                float texk = (float) k / m - 0.5f;
                if (texk < centerOsdX && texj < centerOsdY) {
                    textureVertices[count++] = (texk + 0.5f) * textureStartX;
                    textureVertices[count++] = (texj + 0.5f) * textureStartY;
                } else {
                    // For example, the corner (0.5, 0.5) has distance 0.707, giving r 0.643 for
                    // max radius 1.1 and atan(r) / r about 0.889. It therefore lands at about
                    // 0.945 times the scale instead of 1.
                    double tempRadius = Math.sqrt(texk * texk + texj * texj) / viewMaxRadius;
                    double modelZoom = viewScale * 1.0;
                    // At the centre r is 0 and atan(r) / r would be 0 / 0, so viewScale is used
                    // instead.
                    if (0 < tempRadius)
                        modelZoom = Math.atan(tempRadius) / tempRadius;
                    textureVertices[count++] = (float) (texk * modelZoom + 0.5) * textureStartX;
                    textureVertices[count++] = (float) (texj * modelZoom + 0.5) * textureStartY;
                }
            }

        }

        texCoordBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
        resetSTMatrix();
    }

    @Override
    public void rotate(float degree) {
    }
    
    public void updateOSDXY(float x,float y, float maxRadius) {
        this.osdX = x;
        this.osdY =y;
        this.maxRadius = maxRadius;
        Log.d("PlaneViewOSDFilter"," updateOSDWaterXY : osdX " + x + "  osdY " +  y);
    }

    @Override
    public void updateTexCoordinateBuffer(float scaleX ,float scaleY) {
        initTexCoords(columns,rows,scaleX, scaleY,1f,maxRadius);
    }
}
