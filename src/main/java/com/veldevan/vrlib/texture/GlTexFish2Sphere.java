/*
 * Builds a fixed polar grid of texture coordinates centred at (0.5, 0.5), whose rows step the
 * radius from 0 to 1 and each sweep a full turn, with u stretched by unorm. The buffer is filled
 * once in the constructor; rotate only alters the ST matrix, turning it about the texture centre.
 */
package com.veldevan.vrlib.texture;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 圆环展开
 *
 */
public class GlTexFish2Sphere extends GlTextureBuilder {

    /**
     * @param countRadius 圆环长度上划分的份数
     * @param countAngle  圆环周长上划分的份数
     * @param unorm       纹理横向缩放
     */
    public GlTexFish2Sphere(int countRadius, int countAngle, float unorm) {
        vertexCount = (countAngle + 1) * (countRadius + 1);
        float[] textureVertices;
        double angel;
        double radius;
        int coordsPerVertex = 2;
        int texturesLen = coordsPerVertex * vertexCount;
        textureVertices = new float[texturesLen];

        int count = 0;
        for (short j = 0; j <= countRadius; j++) {
            // The outer row reaches radius 1, so with unorm 1 the coordinates span -0.5 to 1.5,
            // twice the size of the unit square.
            radius = (double) j / countRadius;

            for (short k = 0; k <= countAngle; k++) {
                angel = k * 6.2831855f / countAngle;
                textureVertices[count++] = (float) (unorm * radius * Math.cos(angel) + 0.5);
                textureVertices[count++] = (float) ((radius * Math.sin(angel)) + 0.5);
            }
        }

        texCoordBuffer = ByteBuffer.allocateDirect(texturesLen * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
    }

    @Override
    public void rotate(float degree) {
        resetSTMatrix();
        Matrix.translateM(stMatrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(stMatrix, 0, degree, 0, 0, 1);
        Matrix.translateM(stMatrix, 0, -0.5f, -0.5f, 0);
    }
}
