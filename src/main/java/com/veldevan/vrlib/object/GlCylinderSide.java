/*
 * Builds the curved side of a cylinder segment whose arc is centred on the -z axis, either as a
 * triangle grid or as a closed outline drawn as a fan, and draws it with indexed GL calls. The
 * constructor runs one init method chosen by type; that method fills the inherited vertex and
 * index buffers and sets glDrawMode, which draw then uses. Any other type builds nothing, so draw
 * takes the glDrawArrays branch with an indexCount of 0.
 */
package com.veldevan.vrlib.object;

import android.opengl.GLES20;

import com.veldevan.vrlib.utils.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class GlCylinderSide extends GlObject {

    private int glDrawMode = GLES20.GL_TRIANGLES;

    /**
     * Create the side surface of a cylinder arc.
     *
     * @param r            半径
     * @param h            侧面高度
     * @param angleSpan    number of segments along the arc
     * @param coordZRangle number of segments along the height
     * @param angleSpan2   弧显示范围, in degrees
     * @param type         GLES20.GL_TRIANGLES or GLES20.GL_TRIANGLE_FAN
     */
    public GlCylinderSide(float r, float h, int angleSpan, int coordZRangle, float angleSpan2, int type) {
        if (type == GLES20.GL_TRIANGLES)
            initTriangleVertices(r, h, angleSpan, coordZRangle, angleSpan2);
        else if (type == GLES20.GL_TRIANGLE_FAN)
            initTriangleFanVertices(r, h, angleSpan, coordZRangle, angleSpan2);
    }

    @Override
    public void draw(GL10 gl) {
        if (indexBuffer != null) {
            // The rewind is needed because put() left the position at the end, and glDrawElements
            // reads from the current position.
            indexBuffer.position(0);
            GLES20.glLineWidth(2.0f);
            GLES20.glDrawElements(glDrawMode, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
            ShaderUtils.checkGlError("glDrawElements");
        } else {
            GLES20.glDrawArrays(glDrawMode, 0, indexCount);
        }
    }

    /**
     * Builds the outline of the arc side as a triangle fan around (0, 0, -R).
     *
     * @param angleSpan number of segments along the arc
     */
    public void initTriangleFanVertices(float R, float H, int angleSpan, int coordZRangle, float angleSpan2) {
        glDrawMode = GLES20.GL_TRIANGLE_FAN;
        // One centre vertex, two arc edges of angleSpan points each and two vertical edges of
        // coordZRangle points each; e.g. angleSpan 2 and coordZRangle 1 give 1 + 3*2 = 7.
        vertexCount = 1 + (angleSpan + coordZRangle) * 2;
        float verticesData[] = new float[3 * vertexCount];
        short i;

        int counter = 0;

        // The fan centre is the middle of the surface, since angle π/2 gives x 0 and z -R.
        verticesData[counter++] = 0.0f;
        verticesData[counter++] = 0.0f;
        verticesData[counter++] = -R;

        // arc range converted from degrees to radians
        double arcRadian = angleSpan2 * 2 * Math.PI / 360;
        double stepTheta = arcRadian / angleSpan;
        float stepZ = H / coordZRangle;

        for (i = 0; i < angleSpan; i++) {
            // Angles run from (arc+π)/2 down toward (π-arc)/2, centring the arc on π/2, so the top
            // edge goes left to right; a 90-degree arc spans 135 to 45 degrees. Each edge stops
            // one step short because the next edge starts at that point.
            double angle = (arcRadian + Math.PI) / 2 - i * stepTheta;
            verticesData[counter++] = (float) (R * Math.cos(angle));
            verticesData[counter++] = H / 2;
            verticesData[counter++] = (float) (-R * Math.sin(angle));
        }

        // Right end of the arc: sin(arc/2)·R across and cos(arc/2)·R deep.
        float xEnd = (float) (Math.cos((Math.PI - arcRadian) / 2.0) * R);
        float zEnd = (float) (Math.sin((Math.PI - arcRadian) / 2.0) * R);
        for (i = 0; i < coordZRangle; i++) {
            verticesData[counter++] = xEnd;
            verticesData[counter++] = H / 2 - i * stepZ;
            verticesData[counter++] = -zEnd;
        }
        for (i = 0; i < angleSpan; i++) {
            // Adding π negates both cos and sin, which, with the sin used unnegated here, gives
            // the same arc at y = -H/2 traced right to left.
            double angle = (arcRadian + Math.PI) / 2 + Math.PI - i * stepTheta;
            verticesData[counter++] = (float) (R * Math.cos(angle));
            verticesData[counter++] = -H / 2;
            verticesData[counter++] = (float) (R * Math.sin(angle));
        }
        for (i = 0; i < coordZRangle; i++) {
            verticesData[counter++] = -xEnd;
            verticesData[counter++] = i * stepZ - H / 2;
            verticesData[counter++] = -zEnd;
        }

        // Initialize the buffers.
        vertexBuffer = ByteBuffer.allocateDirect(verticesData.length
                * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(verticesData);

        // Indices list every vertex in order, then index 1, the first perimeter vertex, to close
        // the outline; the 7-vertex example draws 8 indices.
        short indicesData[] = new short[vertexCount + 1];
        int j = 0;
        for (i = 0; i < vertexCount; i++, j++) {
            indicesData[j] = i;
        }
        indicesData[j] = 1;
        indexCount = vertexCount + 1;

        indexBuffer = ByteBuffer.allocateDirect(indicesData.length
                * Short.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(indicesData);
    }

    /**
     * Builds the arc side as a grid of triangles.
     *
     * @param angleSpan number of segments along the arc
     */
    public void initTriangleVertices(float R, float H, int angleSpan, int coordZRangle, float angleSpan2) {
        glDrawMode = GLES20.GL_TRIANGLES;

        // Generate the vertices.
        vertexCount = (coordZRangle + 1) * (angleSpan + 1);
        float verticesData[] = new float[3 * vertexCount];
        short i;
        short j;
        int vertexOffset = 0;

        // arc range converted from degrees to radians
        double arcRadian = angleSpan2 * 2 * Math.PI / 360;
        double stepTheta = arcRadian / angleSpan;
        float stepZ = H / coordZRangle;

        for (i = 0; i <= coordZRangle; i++) {
            float Zl = H / 2 - i * stepZ;
            for (j = 0; j <= angleSpan; j++) {
                double angle = (arcRadian + Math.PI) / 2 - j * stepTheta;
                verticesData[vertexOffset++] = (float) (R * Math.cos(angle));
                verticesData[vertexOffset++] = Zl;
                verticesData[vertexOffset++] = (float) (-R * Math.sin(angle));
            }
        }

        // Initialize the buffers.
        vertexBuffer = ByteBuffer.allocateDirect(verticesData.length
                * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(verticesData);

        // Generate the triangle indices.
        short indicesData[] = new short[angleSpan * coordZRangle * 6];
        int counter = 0;
        for (i = 0; i < coordZRangle; i++) {
            for (j = 0; j < angleSpan; j++) {
                // Corners of one cell: one is top-left, two directly below it, three to its right
                // and four below-right; with angleSpan 2 (rows of 3), cell (0,1) uses 1, 4, 2, 5.
                // Both triangles list their corners in the same rotational order.
                short one = (short) (i * (angleSpan + 1) + j);
                short two = (short) (one + angleSpan + 1);
                short three = (short) (one + 1);
                short four = (short) (two + 1);

                // 注意构造两个三角形的方法，要用的索引值
                indicesData[counter++] = one;
                indicesData[counter++] = two;
                indicesData[counter++] = three;
                indicesData[counter++] = three;
                indicesData[counter++] = two;
                indicesData[counter++] = four;
            }
        }

        indexCount = counter;
        indexBuffer = ByteBuffer.allocateDirect(indicesData.length
                * Short.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(indicesData);
    }
}
