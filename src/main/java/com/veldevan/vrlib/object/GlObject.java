/*
 * Base for meshes that keep xyz float vertices and optional short indices in direct buffers;
 * subclasses fill the fields, a caller binds the vertices to a shader attribute with
 * uploadVerticesBuffer and then calls draw, which renders triangles.
 */
package com.veldevan.vrlib.object;

import android.opengl.GLES20;

import com.veldevan.vrlib.utils.ShaderUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class GlObject {
    // 定义缓冲
    protected FloatBuffer vertexBuffer;
    protected ShortBuffer indexBuffer;
    protected int vertexCount;
    protected int indexCount;

    public GlObject() {
    }


    public void draw(GL10 gl) {
        if (indexBuffer != null) {
            // Rewind first, because put() leaves the position at the end and GL reads from the
            // current position.
            indexBuffer.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        } else {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indexCount);
        }
    }

    public void uploadVerticesBuffer(int shaderHandle) {
        if (vertexBuffer != null) {
            vertexBuffer.position(0);
            // Same rewind as in draw; three tightly packed floats per vertex.
            GLES20.glVertexAttribPointer(shaderHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            ShaderUtils.checkGlError("glVertexAttribPointer maPosition");
            GLES20.glEnableVertexAttribArray(shaderHandle);
            ShaderUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");
        }
    }
}
