/*
 * Base for texture coordinate builders: subclasses fill texCoordBuffer and vertexCount and shape
 * the 4x4 ST matrix through resetSTMatrix and rotate. getSTMatrix hands out the live array, so
 * later rotate or reset calls change what a caller already holds.
 */
package com.veldevan.vrlib.texture;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.veldevan.vrlib.utils.ShaderUtils;

import java.nio.FloatBuffer;

public abstract class GlTextureBuilder {
    protected FloatBuffer texCoordBuffer;
    protected int vertexCount;
    protected float[] stMatrix = new float[16];

    public GlTextureBuilder() {
        Matrix.setIdentityM(stMatrix, 0);
    }

    public float[] getSTMatrix() {
        return stMatrix;
    }

    public abstract void rotate(float degree);

    public void resetSTMatrix() {
        Matrix.setIdentityM(stMatrix, 0);
    }

    public void updateTexCoordinateBuffer(float x, float y) {
    }

    public void uploadTexCoordinateBuffer(int maTextureHandle) {
        if (texCoordBuffer != null) {
            // put left the position at the end, so it is rewound before GL reads from it; with a
            // null buffer nothing is bound.
            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT,
                    false, 0, texCoordBuffer);
            ShaderUtils.checkGlError("glVertexAttribPointer maTextureHandle");
            GLES20.glEnableVertexAttribArray(maTextureHandle);
            ShaderUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");
        }
    }

}
