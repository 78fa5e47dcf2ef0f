/*
 * Builds a spherical cap like the crown mesh, but with its pole on the z axis: z = r·cos of the
 * polar angle, and x and y come from the azimuth. With isCW false the polar angles run back from
 * 180. The vertex grid has (rings+1) by (sectors+1) positions, and buildIndices turns it into two
 * triangles per cell.
 */
package com.veldevan.vrlib.object;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GlCrownBack extends GlObject {
    public GlCrownBack(float radius, float angle, int rings, int sectors, boolean isCW) {
        vertexCount = (rings + 1) * (sectors + 1);
        final int coordsPerVertex = 3;
        final float[] coords = new float[vertexCount * coordsPerVertex];
        int index = 0;
        short i, j;
        final float stepZ = angle / rings;

        for (i = 0; i <= rings; i++) {
            float r0 = i * stepZ;
            r0 = isCW ? r0 : 180 - r0;
            final double rad0 = Math.toRadians(r0);
            // No seam copy here: j = sectors recomputes the vertex at 2π, which matches j = 0 only
            // up to rounding.
            for (j = 0; j <= sectors; j++) {
                final double rad1 = 2 * (float) Math.PI * j / sectors;
                // The sine goes on x and the cosine on y, so j = 0 starts on the +y side of the
                // pole instead of on +x.
                final double x = Math.sin(rad1) * Math.sin(rad0);
                final double y = Math.cos(rad1) * Math.sin(rad0);
                final float z = (float) (Math.cos(rad0));
                coords[index] = (float) (x * radius);
                coords[index + 1] = (float) (y * radius);
                coords[index + 2] = radius * z;
                index += coordsPerVertex;
            }
        }

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(coords);

        this.vertexBuffer = floatBuffer;

        buildIndices(rings, sectors);
    }

    /**
     * Same row-major indexing and winding as the crown mesh; shorts limit the grid to 32768
     * vertices.
     */
    protected void buildIndices(int rings, int sectors) {
        final short[] indices = new short[rings * sectors * 6];
        short i, j;
        int index = 0;
        for (i = 0; i < rings; i++) {
            for (j = 0; j < sectors; j++) {
                short p0 = (short) (i * (sectors + 1) + j);
                short p1 = (short) (i * (sectors + 1) + (j + 1));
                short p2 = (short) ((i + 1) * (sectors + 1) + j);
                short p3 = (short) ((i + 1) * (sectors + 1) + (j + 1));
                indices[index++] = p0;
                indices[index++] = p2;
                indices[index++] = p1;
                indices[index++] = p1;
                indices[index++] = p2;
                indices[index++] = p3;
            }
        }
        this.indexCount = indices.length;
        ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        indexByteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer indexShortBuffer = indexByteBuffer.asShortBuffer();
        this.indexBuffer = indexShortBuffer.put(indices);
    }
}
