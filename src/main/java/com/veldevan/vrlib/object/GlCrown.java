/*
 * Builds a spherical cap mesh around the y axis. Rings step the polar angle from the pole by
 * angle/rings degrees, or from the opposite pole when isCW is false, and sectors step the azimuth
 * around the axis. Each ring stores sectors+1 vertices, and the last one copies the first so the
 * seam closes. Both constructors fill the vertex buffer and then share buildIndices, which emits
 * two triangles per grid cell. The second constructor also rotates every vertex by a fixed axis
 * and angle.
 */
package com.veldevan.vrlib.object;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GlCrown extends GlObject {
    public GlCrown(float radius, float angle, int rings, int sectors, boolean isCW) {
        vertexCount = (rings + 1) * (sectors + 1);
        final int coordsPerVertex = 3;
        final float[] coords = new float[vertexCount * coordsPerVertex];
        int index = 0;
        short i, j;
        // Polar step in degrees; angle 90 with 3 rings gives 30, so the rings sit at 0, 30, 60 and
        // 90 with y = r, 0.866r, 0.5r and 0.
        final float stepZ = angle / rings;

        for (i = 0; i <= rings; i++) {
            float r0 = i * stepZ;
            // When isCW is false the angles become 180, 150, 120 and 90, so the cap grows from the
            // bottom pole (y = -r) instead.
            r0 = isCW ? r0 : 180 - r0;
            final double rad0 = Math.toRadians(r0);
            for (j = 0; j <= sectors; j++) {
                // Going back sectors vertices lands on j = 0 of the same ring; copying its exact
                // values closes the seam without the small rounding gap that recomputing cos and
                // sin at 2π would leave.
                if (j == sectors) {
                    coords[index] = coords[index - sectors * coordsPerVertex];
                    coords[index + 1] = coords[index + 1 - sectors * coordsPerVertex];
                    coords[index + 2] = coords[index + 2 - sectors * coordsPerVertex];
                    index += coordsPerVertex;
                } else {
                    // Azimuth in radians around the y axis; sin(rad0) sets the ring's radius, so
                    // the pole ring collapses to a single point repeated.
                    final double rad1 = 2 * (float) Math.PI * j / sectors;
                    final double x = Math.cos(rad1) * Math.sin(rad0);
                    final float y = (float) (Math.cos(rad0));
                    final double z = Math.sin(rad1) * Math.sin(rad0);
                    coords[index] = (float) (x * radius);
                    coords[index + 1] = radius * y;
                    coords[index + 2] = (float) (z * radius);
                    index += coordsPerVertex;
                }
            }
        }

        // Direct buffer in native byte order, 4 bytes per float, so OpenGL can read it from native
        // code.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(coords);

        this.vertexBuffer = floatBuffer;

        buildIndices(rings, sectors);
    }


    // Same crown, with every vertex rotated by angle2 degrees around the axis (x2, y2, z2).
    public GlCrown(float radius, float angle, int rings, int sectors, boolean isCW, float angle2, float x2, float y2, float z2) {
        vertexCount = (rings + 1) * (sectors + 1);
        final int coordsPerVertex = 3;
        final float[] coords = new float[vertexCount * coordsPerVertex];
        final float[] result = new float[4];
        int index = 0;
        short i, j;
        final float stepZ = angle / rings;
        float[] mObjectMatrix = new float[16];
        Matrix.setIdentityM(mObjectMatrix, 0);
        // The rotation matrix is built once and reused for every vertex; angle2 is in degrees.
        Matrix.rotateM(mObjectMatrix, 0, angle2, x2, y2, z2);

        for (i = 0; i <= rings; i++) {
            float r0 = i * stepZ;
            r0 = isCW ? r0 : 180 - r0;
            final double rad0 = Math.toRadians(r0);
            for (j = 0; j <= sectors; j++) {
                if (j == sectors) {
                    // This copies the already rotated first vertex, so the seam still closes after
                    // the rotation.
                    coords[index] = coords[index - sectors * coordsPerVertex];
                    coords[index + 1] = coords[index + 1 - sectors * coordsPerVertex];
                    coords[index + 2] = coords[index + 2 - sectors * coordsPerVertex];
                    index += coordsPerVertex;
                } else {
                    final double rad1 = 2 * (float) Math.PI * j / sectors;
                    final double x = Math.cos(rad1) * Math.sin(rad0);
                    final float y = (float) (Math.cos(rad0));
                    final double z = Math.sin(rad1) * Math.sin(rad0);

                    result[0] = (float) (x * radius);
                    result[1] = radius * y;
                    result[2] = (float) (z * radius);
                    // w = 1 so the rotation applies as a point transform; multiplyMV reads a
                    // copy, since its result must not overlap its input.
                    result[3] = 1.0f;
                    Matrix.multiplyMV(result, 0, mObjectMatrix, 0, result.clone(), 0);
                    coords[index] = result[0];
                    coords[index + 1] = result[1];
                    coords[index + 2] = result[2];
                    index += coordsPerVertex;
                }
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
     * Vertices are row-major with a stride of sectors+1; with 4 sectors the first cell uses p0=0,
     * p1=1, p2=5 and p3=6. Indices are stored as shorts, so (rings+1)*(sectors+1) must stay at or
     * below 32768.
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
                // The cell is split along p1 to p2 into the triangles (p0, p2, p1) and (p1, p2,
                // p3), which keeps the same winding for both.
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
