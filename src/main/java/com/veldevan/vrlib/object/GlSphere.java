/*
 * Builds an indexed triangle mesh of a sphere of radius r around the origin, with radialCount
 * bands from pole to pole and angleSpan segments around the y axis, and fills the inherited
 * buffers for the base draw.
 */
package com.veldevan.vrlib.object;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlSphere extends GlObject {

    public GlSphere(float r, int radialCount, int angleSpan) {
        float x, y, z;
        //vertex position calculation variables
        float alpha;
        float beta;
        float angleStepRadian = (1.0f / angleSpan);
        float radialStepRadian = (1.0f / radialCount);

        // Generate the vertices.
        vertexCount = (radialCount + 1) * (angleSpan + 1);
        float verticesData[] = new float[3 * vertexCount];
        int vIndex = 0;
        for (short i = 0; i <= radialCount; i++) {
            for (int j = 0; j <= angleSpan; j++, j = (short) j) {
                if (j == angleSpan) {
                    // close the ring by repeating its first vertex
                    int index = vIndex - 3 * angleSpan;
                    verticesData[vIndex++] = verticesData[index++];
                    verticesData[vIndex++] = verticesData[index++];
                    verticesData[vIndex++] = verticesData[index];
                    continue;
                }

                //vertex calculation
                alpha = i * (float) Math.PI * radialStepRadian;
                // beta sweeps from 0 toward 2π around the y axis.
                beta = j * 2.0f * (float) Math.PI * angleStepRadian;

                x = (float) (Math.cos(beta) * Math.sin(alpha) * r);
                y = (float) Math.sin(-(float) Math.PI / 2.0f + alpha) * r;
                z = (float) (Math.sin(beta) * Math.sin(alpha) * r);
                verticesData[vIndex++] = x;
                verticesData[vIndex++] = y;
                verticesData[vIndex++] = z;

            }
        }

        // Initialize the buffers.
        vertexBuffer = ByteBuffer.allocateDirect(verticesData.length
                * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(verticesData);

        // Generate the triangle indices.
        short indicesData[] = new short[angleSpan * radialCount * 6];
        int indices = 0;
        for (short i = 0; i < radialCount; i++) {
            for (int j = 0; j < angleSpan; j++, j = (short) j) {

                // Same cell layout as the other grids, with rows of angleSpan+1 vertices.
                short one = (short) (i * (angleSpan + 1) + j);
                short two = (short) (one + angleSpan + 1);
                short three = (short) (one + 1);
                short four = (short) (two + 1);

                // 注意构造两个三角形的方法，要用的索引值
                indicesData[indices++] = one;
                indicesData[indices++] = two;
                indicesData[indices++] = three;
                indicesData[indices++] = three;
                indicesData[indices++] = two;
                indicesData[indices++] = four;
            }
        }

        indexCount = indices;

        indexBuffer = ByteBuffer.allocateDirect(indicesData.length
                * Short.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(indicesData);
    }
}
