/*
 * Builds a flat rectangle in the z = 0 plane as an indexed triangle grid centred on the origin,
 * filling the inherited buffers so the base draw renders it.
 */
package com.veldevan.vrlib.object;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlPano extends GlObject {
    /**
     * Create a plane.
     *
     * @param w           横向跨度
     * @param h           纵向跨度
     * @param radialCount 分割步数
     */
    public GlPano(float w, float h, int radialCount, int angleSpan) {
        // angleSpan sets the number of rows and radialCount the number of columns, each with one
        // more vertex than segments.
        vertexCount = (angleSpan + 1) * (radialCount + 1);
        float vertices[] = new float[3 * vertexCount];
        short j;
        int offset = 0;
        for (j = 0; j <= angleSpan; j++) {
            // Rows go from y = h/2 down to -h/2, and columns from x = -w/2 to w/2; e.g. w 2 and
            // radialCount 2 give x = -1, 0, 1.
            float y = (float) (h * 0.5 - j * h / angleSpan);

            for (short k = 0; k <= radialCount; k++) {
                vertices[offset++] = (float) (k * w / radialCount - w * 0.5);
                vertices[offset++] = y;
                vertices[offset++] = 0;
            }
        }

        // Initialize the buffers.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length
                * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertices);

        // Generate the triangle indices.
        short[] indices = new short[radialCount * angleSpan * 6];
        int counter = 0;
        for (short i = 0; i < angleSpan; i++) {
            for (short k = 0; k < radialCount; k++) {
                // Same cell layout as the other grids: one is top-left, two below it, three to its
                // right and four below-right.
                short one = (short) (i * (radialCount + 1) + k);
                short two = (short) (one + radialCount + 1);
                short three = (short) (one + 1);
                short four = (short) (two + 1);

                indices[counter++] = one;
                indices[counter++] = two;
                indices[counter++] = three;
                indices[counter++] = three;
                indices[counter++] = two;
                indices[counter++] = four;
            }
        }

        indexCount = counter;
        indexBuffer = ByteBuffer.allocateDirect(indices.length
                * Short.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(indices);
        // Rewound here as well, though draw rewinds again before each draw.
        indexBuffer.position(0);
    }
}
