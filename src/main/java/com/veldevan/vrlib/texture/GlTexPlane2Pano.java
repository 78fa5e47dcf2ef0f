/*
 * Lays a regular (m + 1) by (n + 1) grid of texture coordinates over [0, scaleX] x [0, scaleY],
 * row by row. The grid size is stored so that updateTexCoordinateBuffer can rebuild the buffer
 * with new extents; rotate does nothing.
 */
package com.veldevan.vrlib.texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlTexPlane2Pano extends GlTextureBuilder {
    private float scaleX;
    private int columns, rows;

    public GlTexPlane2Pano(int m, int n) {
        this(m, n, 1.0f, 1.0f, 1.0f);
    }

    public GlTexPlane2Pano(int m, int n, float scaleX, float scaleY) {
        this(m, n, 1.0f, scaleX, scaleY);
    }

    /**
     * The field scaleX receives unorm, while the scaleX and scaleY arguments only set the
     * coordinate extents.
     */
    public GlTexPlane2Pano(int m, int n, float unorm, float scaleX, float scaleY) {
        this.scaleX = unorm;
        this.columns = m;
        this.rows = n;
        vertexCount = (m + 1) * (n + 1);

        initTexCoords(m, n, scaleX, scaleY);
    }

    private void initTexCoords(int m, int n, float scaleX, float scaleY) {
        float[] textureVertices = null;
        textureVertices = new float[2 * vertexCount];

        int count = 0;
        for (short j = 0; j <= n; j++) {
            // For n 4 and scaleY 0.5, row 2 gets v 0.25.
            float st = (float) j / n * scaleY;
            for (short k = 0; k <= m; k++) {
                textureVertices[count++] = (float) k / m * scaleX;
                textureVertices[count++] = st;
            }
        }

        texCoordBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
        resetSTMatrix();
    }

    @Override
    public void rotate(float degree) {
    }

    @Override
    public void updateTexCoordinateBuffer(float scaleX, float scaleY) {
        initTexCoords(columns, rows, scaleX, scaleY);
    }
}
