/*
 * Builds a fixed polar grid of texture coordinates that samples a disc centred at (0.5, 0.5). Each
 * row holds one radius and sweeps a full turn of angle, with u stretched by unorm. The buffer is
 * filled once in the constructor, and rotate only changes the ST matrix.
 */
package com.veldevan.vrlib.texture;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 圆环展开
 *
 */
public class GlTexFish2Crown extends GlTextureBuilder {

    /**
     * @param countRadius       圆环长度上划分的份数
     * @param countAngle        圆环周长上划分的份数
     * @param unorm             纹理横向缩放
     * @param invert            纹理坐标反向
     */
    public GlTexFish2Crown(int countRadius, int countAngle, float unorm, boolean invert) {
        vertexCount = (countAngle + 1) * (countRadius + 1);
        float[] textureVertices = null;
        double angel;
        double radius;
        int coordsPerVertex = 2;
        int texturesLen = coordsPerVertex * vertexCount;
        textureVertices = new float[texturesLen];

        int count = 0;
        for (short j = 0; j <= countRadius; j++) {
            // Radius runs from 0 to 0.5; for example, countRadius 4 and j 2 give 0.25. When invert
            // is set, the first row sits at the rim instead.
            radius = j * 0.5 / countRadius;
            if (invert)
                radius = 0.5 - radius;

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
        // Translating to the centre, rotating and translating back spins the coordinates about
        // (0.5, 0.5) rather than about the origin.
        Matrix.translateM(stMatrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(stMatrix, 0, degree, 0, 0, 1);
        Matrix.translateM(stMatrix, 0, -0.5f, -0.5f, 0);
    }
}
