/*
 * Builds a flat w by h rectangle at distance angleSpan2 along -z, either as a triangle grid or as
 * a closed outline fan, with the same structure as the cylinder side but with straight edges. The
 * constructor chooses the init method from type, and that method sets glDrawMode for draw; any
 * other type leaves the buffers null, and draw issues glDrawArrays with 0 vertices.
 */
package com.veldevan.vrlib.object;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class GlPlainSide extends GlObject {

    private int glDrawMode = GLES20.GL_TRIANGLES;

    /**
     * Create a flat rectangle facing the origin.
     *
     * @param w            width
     * @param h            height
     * @param angleSpan    number of horizontal segments
     * @param coordZRangle number of vertical segments
     * @param angleSpan2   distance of the plane along -z
     * @param type         GLES20.GL_TRIANGLES or GLES20.GL_TRIANGLE_FAN
     */
    public GlPlainSide(float w, float h, int angleSpan, int coordZRangle, float angleSpan2, int type) {
        if (type == GLES20.GL_TRIANGLES)
            initTriangleVertices(w, h, angleSpan, coordZRangle, angleSpan2);
        else if (type == GLES20.GL_TRIANGLE_FAN)
            initTriangleFanVertices(w, h, angleSpan, coordZRangle, angleSpan2);
    }

    @Override
    public void draw(GL10 gl) {
        if (indexBuffer != null) {
            indexBuffer.position(0);
            GLES20.glLineWidth(2.0f);
            GLES20.glDrawElements(glDrawMode, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        } else {
            GLES20.glDrawArrays(glDrawMode, 0, indexCount);
        }
    }

    /**
     * Builds the outline of the rectangle as a triangle fan around its center.
     *
     * @param angleSpan number of horizontal segments
     */
    public void initTriangleFanVertices(float w, float h, int angleSpan, int coordZRangle, float angleSpan2) {
        glDrawMode = GLES20.GL_TRIANGLE_FAN;
        // Centre plus angleSpan points on each of the top and bottom edges and coordZRangle points
        // on each side edge; e.g. angleSpan 2 and coordZRangle 1 give 7.
        vertexCount = 1 + (angleSpan + coordZRangle) * 2;
        float vertices[] = new float[3 * vertexCount];
        short i;

        int counter = 0;

        // Every vertex shares z = -angleSpan2, so the fan lies in one plane.
        vertices[counter++] = 0.0f;
        vertices[counter++] = 0.0f;
        vertices[counter++] = -angleSpan2;

        float stepTheta = w / angleSpan;
        float stepZ = h / coordZRangle;

        // Each edge stops one step short of its end because the next edge starts there: with w 2
        // and angleSpan 2, the top edge holds x = -1 and 0, and the right edge begins at x = 1.
        for (i = 0; i < angleSpan; i++) {
            vertices[counter++] = i * stepTheta - w / 2;
            vertices[counter++] = h / 2;
            vertices[counter++] = -angleSpan2;
        }

        for (i = 0; i < coordZRangle; i++) {
            vertices[counter++] = w / 2;
            vertices[counter++] = h / 2 - i * stepZ;
            vertices[counter++] = -angleSpan2;
        }
        // The edges go top left-to-right, right side downward, bottom right-to-left and left side
        // upward, so the perimeter runs in one direction.
        for (i = 0; i < angleSpan; i++) {
            vertices[counter++] = w / 2 - i * stepTheta;
            vertices[counter++] = -h / 2;
            vertices[counter++] = -angleSpan2;
        }
        for (i = 0; i < coordZRangle; i++) {
            vertices[counter++] = -w / 2;
            vertices[counter++] = i * stepZ - h / 2;
            vertices[counter++] = -angleSpan2;
        }

        // Initialize the buffers.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length
                * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertices);

        short indices[] = new short[vertexCount + 1];
        int j = 0;
        for (i = 0; i < vertexCount; i++, j++) {
            indices[j] = i;
        }
        // Repeating index 1, the first top-edge vertex, closes the outline back to where it
        // started.
        indices[j] = 1;
        indexCount = vertexCount + 1;

        indexBuffer = ByteBuffer.allocateDirect(indices.length
                * Short.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(indices);
    }

    /**
     * Builds the rectangle as a grid of triangles.
     *
     * @param angleSpan number of horizontal segments
     */
    public void initTriangleVertices(float w, float h, int angleSpan, int coordZRangle, float angleSpan2) {
        glDrawMode = GLES20.GL_TRIANGLES;

        // Generate the vertices.
        vertexCount = (coordZRangle + 1) * (angleSpan + 1);
        float vertices[] = new float[3 * vertexCount];
        short i;
        short j;
        int vertexOffset = 0;

        float stepTheta = w / angleSpan;
        float stepZ = h / coordZRangle;

        for (i = 0; i <= coordZRangle; i++) {
            float Zl = h / 2 - i * stepZ;
            for (j = 0; j <= angleSpan; j++) {
                // x runs from -w/2 to w/2 across each row, and y runs from h/2 down to -h/2
                // between rows; e.g. h 2 and coordZRangle 2 give rows at y 1, 0, -1.
                vertices[vertexOffset++] = j * stepTheta - w / 2;
                vertices[vertexOffset++] = Zl;
                vertices[vertexOffset++] = -angleSpan2;
            }
        }

        // Initialize the buffers.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length
                * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertices);

        // Generate the triangle indices.
        short indices[] = new short[angleSpan * coordZRangle * 6];
        int counter = 0;
        for (i = 0; i < coordZRangle; i++) {
            for (j = 0; j < angleSpan; j++) {

                // one is a cell's top-left vertex, two the one below it, three the one to its
                // right and four below-right; with angleSpan 1 (rows of 2), cell (1,0) uses 2, 4,
                // 3, 5.
                short one = (short) (i * (angleSpan + 1) + j);
                short two = (short) (one + angleSpan + 1);
                short three = (short) (one + 1);
                short four = (short) (two + 1);

                // 注意构造两个三角形的方法，要用的索引值
                indices[counter++] = one;
                indices[counter++] = two;
                indices[counter++] = three;
                indices[counter++] = three;
                indices[counter++] = two;
                indices[counter++] = four;
            }
        }
        // counter ends equal to the array length, with 6 indices per cell.
        indexCount = counter;
        indexBuffer = ByteBuffer.allocateDirect(indices.length
                * Short.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(indices);
    }
}
