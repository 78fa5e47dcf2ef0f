/*
 * Produces ring-shaped texture offsets around the origin, which the ST matrix shifts to a circle
 * centre and stretches horizontally by scaleX. The first constructor builds one ring grid on a
 * circle of radius 0.5 centred at (0.5, 0.5). The second repeats a ring grid facecount times
 * streamcount times in one buffer, so that geometry made of several patches can use its own copy.
 * rotate rebuilds the placement matrix and then appends a rotation, so rotations do not
 * accumulate.
 */
package com.veldevan.vrlib.texture;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlTexFish2PanoSplit extends GlTextureBuilder {
    private float scaleX;
    private float offsetX, offsetY;

    public GlTexFish2PanoSplit(int len, int step, float scaleX, float scaleY, boolean invert) {
        this.scaleX = scaleX;
        float[] textureVertices = null;
        double angel;
        double width;

        // Rows span radii from scaleY * 0.5 to 0.5; with invert set they start at 0.5 and shrink
        // to the same inner radius.
        double stepLen = (1.0f - scaleY) * 0.5 / len;
        double startWidth = scaleY * 0.5;
        offsetX = 0.5f;
        offsetY = 0.5f;
        vertexCount = (len + 1) * (step + 1);
        int coordsPerVertex = 2;
        int texturesLen = coordsPerVertex * vertexCount;
        textureVertices = new float[texturesLen];

        int offset = 0;

        for (short j = 0; j <= len; j++) {
            width = stepLen * j;
            if (invert)
                width = 0.5 - width;
            else
                width = width + startWidth;

            for (short k = 0; k <= step; k++) {
                angel = k * 6.2831855f / step;
                textureVertices[offset++] = (float) (width * Math.cos(angel));
                textureVertices[offset++] = (float) (width * Math.sin(angel));
            }
        }

        texCoordBuffer = ByteBuffer.allocateDirect(texturesLen * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
        resetSTMatrix();
    }

    /**
     * @param step               第一步的步数
     * @param countAngle         第二步的步数
     * @param facecount          面片数量   球，竖向
     * @param streamcount        面片数量   球，横向
     * @param unorm              横向缩放
     * @param radius             半径
     * @param watery             y坐标
     * @param waterx             x坐标
     * @param scaleY             缩放
     */
    public GlTexFish2PanoSplit(int step, int countAngle, int facecount, int streamcount, float unorm, float radius, float watery, float waterx, float scaleY, boolean invert) {
        this.scaleX = unorm;
        float[] textureVertices = null;
        double angel;
        double width;

        // With radius 0.4, scaleY 0.25 and step 3, stepLen is 0.1 and startWidth is 0.1. That
        // gives row radii from 0.1 to 0.4, or from 0.4 to 0.1 when invert is set.
        double stepLen = (1.0f - scaleY) * radius / step;
        double startWidth = radius * scaleY;
        offsetX = waterx + unorm * radius;
        offsetY = watery + radius;
        // 奇数面片的角度偏移
        double faceAngle = 6.2831855f / facecount;
        // For step 2, countAngle 8, facecount 2 and streamcount 3, this gives 3 * 9 * 2 * 3 = 162
        // vertices and 324 floats, and the loops below write exactly that many.
        vertexCount = (step + 1) * (countAngle + 1) * facecount * streamcount;
        int coordsPerVertex = 2;
        int texturesLen = coordsPerVertex * vertexCount;
        textureVertices = new float[texturesLen];

        int offset = 0;
        // Vertices are laid out face by face, then by stream, then by row, then by angle, and
        // geometry drawn with this buffer must follow that order. Streams within one face receive
        // identical coordinates.
        for (short k1 = 0; k1 < facecount; k1++) {
            for (short k = 0; k < streamcount; k++) {
                for (short j = 0; j <= step; j++) {
                    if (invert)
                        width = radius - stepLen * j;
                    else
                        width = stepLen * j + startWidth;

                    for (short k2 = 0; k2 <= countAngle; k2++) {
                        angel = k2 * 6.2831855f / countAngle;
                        // Odd faces are turned by one face step; for example, facecount 4 rotates
                        // faces 1 and 3 by a quarter turn.
                        if (k1 % 2 == 0) {
                            textureVertices[offset++] = (float) (width * Math.cos(angel));
                            textureVertices[offset++] = (float) (width * Math.sin(angel));
                        } else {
                            textureVertices[offset++] = (float) (width * Math.cos(angel + faceAngle));
                            textureVertices[offset++] = (float) (width * Math.sin(angel + faceAngle));
                        }
                    }
                }
            }
        }

        texCoordBuffer = ByteBuffer.allocateDirect(texturesLen * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
        resetSTMatrix();
    }

    @Override
    public void resetSTMatrix() {
        Matrix.setIdentityM(stMatrix, 0);
        Matrix.translateM(stMatrix, 0, offsetX, offsetY, 0);
        Matrix.scaleM(stMatrix, 0, scaleX, 1, 1);
    }

    @Override
    public void rotate(float degree) {
        Matrix.setIdentityM(stMatrix, 0);
        Matrix.translateM(stMatrix, 0, offsetX, offsetY, 0);
        Matrix.scaleM(stMatrix, 0, scaleX, 1, 1);
        Matrix.rotateM(stMatrix, 0, degree, 0, 0, 1);
    }
}
