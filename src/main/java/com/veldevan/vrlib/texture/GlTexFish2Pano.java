/*
 * Fills a polar grid of texture offsets around the origin and lets the ST matrix place it: it
 * translates to the circle centre (offsetX, offsetY) and stretches u by unorm. Both constructors
 * build rows of constant radius, and each row sweeps a full circle. They differ only in whether
 * the circle's size and position are given or fixed at radius 0.5 around (0.5, 0.5). resetSTMatrix
 * and rotate rebuild the matrix from the stored fields, so a rotation replaces the previous one
 * instead of adding to it.
 */
package com.veldevan.vrlib.texture;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlTexFish2Pano extends GlTextureBuilder {
    private float unorm;
    private float offsetX, offsetY;

    public GlTexFish2Pano(int countRadius, int countAngle, float unorm, float radiusUV, float waterY, float waterX, float step, boolean zoom) {
        this.unorm = unorm;
        float[] textureVertices = null;
        double angel;
        double radius;
        vertexCount = (countAngle + 1) * (countRadius + 1);
        int coordsPerVertex = 2;
        int texturesLen = coordsPerVertex * vertexCount;
        textureVertices = new float[texturesLen];

        // Rows cover the outer (1 - step) share of the radius. For example, radiusUV 0.5, step 0.2
        // and countRadius 4 give stepLen 0.1 and radii 0.1 to 0.5, or 0.5 down to 0.1 when zoom is
        // set.
        double stepLen = (1.0f - step) * radiusUV / countRadius;
        double startRadius = radiusUV * step;
        // waterX and waterY mark the corner of the circle's bounding box, so the centre lies one
        // radius in, with the horizontal radius scaled by unorm.
        offsetX = waterX + unorm * radiusUV;
        offsetY = waterY + radiusUV;

        int count = 0;
        for (short j = 0; j <= countRadius; j++) {
            if (zoom)
                radius = radiusUV - j * stepLen;
            else
                radius = startRadius + j * stepLen;

            for (short k = 0; k <= countAngle; k++) {
                angel = k * 6.2831855f / countAngle;
                textureVertices[count++] = (float) (radius * Math.cos(angel));
                textureVertices[count++] = (float) (radius * Math.sin(angel));
            }
        }

        texCoordBuffer = ByteBuffer.allocateDirect(texturesLen * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
        // This runs after the offsets are assigned because the overridden resetSTMatrix reads
        // them.
        resetSTMatrix();
    }

    public GlTexFish2Pano(int countRadius, int countAngle, float unorm, float scalUV, boolean zoom) {
        this.unorm = unorm;
        float[] textureVertices = null;
        double angel;
        double radius;
        vertexCount = (countAngle + 1) * (countRadius + 1);
        int coordsPerVertex = 2;
        int texturesLen = coordsPerVertex * vertexCount;
        textureVertices = new float[texturesLen];

        double stepLen = (1.0f - scalUV) * 0.5 / countRadius;
        double startRadius = scalUV * 0.5;
        offsetX = 0.5f;
        offsetY = 0.5f;

        int offset = 0;
        for (short j = 0; j <= countRadius; j++) {
            radius = j * stepLen;
            if (zoom)
                radius = 0.5 - radius;
            else
                radius = radius + startRadius;

            for (short k = 0; k <= countAngle; k++) {
                angel = k * 6.2831855f / countAngle;
                textureVertices[offset++] = (float) (radius * Math.cos(angel));
                textureVertices[offset++] = (float) (radius * Math.sin(angel));
            }
        }

        texCoordBuffer = ByteBuffer.allocateDirect(texturesLen * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
        resetSTMatrix();
    }

    @Override
    public void resetSTMatrix() {
        Matrix.setIdentityM(stMatrix, 0);
        Matrix.translateM(stMatrix, 0, offsetX, offsetY, 0);
        Matrix.scaleM(stMatrix, 0, unorm, 1, 1);
    }

    @Override
    public void rotate(float degree) {
        Matrix.setIdentityM(stMatrix, 0);
        Matrix.translateM(stMatrix, 0, offsetX, offsetY, 0);
        Matrix.scaleM(stMatrix, 0, unorm, 1, 1);
        Matrix.rotateM(stMatrix, 0, degree, 0, 0, 1);
    }
}
