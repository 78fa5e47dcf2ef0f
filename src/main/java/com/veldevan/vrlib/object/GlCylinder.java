/*
 * Builds the side wall of a cylinder around the y axis, without end caps, and then an index buffer
 * over its vertex grid. The first constructor makes one grid of rings rows from +height/2 down to
 * -height/2 by sectors columns, with a copied seam column. The second splits the wall into ycount
 * by xcount tiles. Each tile has its own full (rings+1) by (sectors+1) grid, so neighbouring tiles
 * repeat their border vertices instead of sharing them.
 */
package com.veldevan.vrlib.object;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GlCylinder extends GlObject {
    public GlCylinder(float radius, float height, int rings, int sectors) {
        vertexCount = (rings + 1) * (sectors + 1);
        final int coordsPerVetex = 3;
        final float[] coords = new float[vertexCount * coordsPerVetex];
        int index = 0;
        short i, j;
        for (i = 0; i <= rings; i++) {
            // Rows run top to bottom: i = 0 gives +height/2 and i = rings gives -height/2; height
            // is used unscaled, and only x and z take the radius.
            final float y1 = (float) (height * 0.5 - i * height / rings);
            for (j = 0; j <= sectors; j++) {
                // Copies j = 0 of the same row so the last column meets the first exactly.
                if (j == sectors) {
                    coords[index] = coords[index - sectors * coordsPerVetex];
                    coords[index + 1] = coords[index + 1 - sectors * coordsPerVetex];
                    coords[index + 2] = coords[index + 2 - sectors * coordsPerVetex];
                    index += coordsPerVetex;
                } else {
                    final double rad = 2 * (float) Math.PI * j / sectors;
                    final double x = Math.cos(rad);
                    final float y = y1;
                    final double z = Math.sin(rad);
                    coords[index] = (float) (x * radius);
                    coords[index + 1] = y;
                    coords[index + 2] = (float) (z * radius);
                    index += coordsPerVetex;
                }
            }
        }
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(coords);

        this.vertexBuffer = floatBuffer;

        // Same cell split as the crown mesh: (p0, p2, p1) and (p1, p2, p3) over a stride of
        // sectors+1.
        final short[] indices = new short[sectors * rings * 6];
        index = 0;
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

    public GlCylinder(float radius, float height, int rings, int sectors, int ycount, int xcount) {
        // One grid per tile; 2x4 tiles of 5 rings and 10 sectors give 8·6·11 = 528 vertices, and
        // the total must fit a short index.
        vertexCount = xcount * ycount * (rings + 1) * (sectors + 1);
        final int coordsPerVetex = 3;
        final float[] coords = new float[vertexCount * coordsPerVetex];
        // Angle per column across all tiles: xcount 4 and sectors 10 give 2π/40, so tile i covers
        // columns i·10 to i·10+10.
        final double angleStep = 2 * (float) Math.PI / xcount / sectors;
        int index = 0;
        short i, j, k, l;
        for (j = 0; j < ycount; j++) {
            for (i = 0; i < xcount; i++) {
                for (k = 0; k <= rings; k++) {
                    // Fraction down the whole height; ycount 2 and rings 5 with j=1 give 0.5 at
                    // k=0 (y=0) and 1 at k=5 (y=-height/2), so tile row 0 is the top half.
                    float r1 = (k / (float) rings + j) / ycount;
                    final float y1 = (float) (-height * (r1 - 0.5));
                    for (l = 0; l <= sectors; l++) {
                        // Column l of tile i uses angle (l + i·sectors)·angleStep, so a tile's
                        // last column matches the next tile's first column.
                        final double rad = (l + i * sectors) * angleStep;
                        final double x = Math.cos(rad);
                        final float y = y1;
                        final double z = Math.sin(rad);
                        coords[index] = (float) (x * radius);
                        coords[index + 1] = y;
                        coords[index + 2] = (float) (z * radius);
                        index += coordsPerVetex;
                    }
                }
            }
        }
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(coords);

        this.vertexBuffer = floatBuffer;

        final short[] indices = new short[xcount * ycount * sectors * rings * 6];
        index = 0;
        for (j = 0; j < ycount; j++) {
            for (i = 0; i < xcount; i++) {
                for (k = 0; k < rings; k++) {
                    for (l = 0; l < sectors; l++) {
                        // The tile base offset (j·xcount+i)·(rings+1)·(sectors+1) follows the
                        // vertex fill order, with tile rows outer and columns inner; p0 lies one
                        // row below p1.
                        short p0 = (short) (((k + 1) * (sectors + 1)) + l + ((j * xcount + i) * (rings + 1) * (sectors + 1)));
                        short p1 = (short) ((k * (sectors + 1)) + l + ((j * xcount + i) * (rings + 1) * (sectors + 1)));
                        short p2 = (short) (p0 + 1);
                        short p3 = p2;
                        // Each cell emits (p0, p1, p0+1) and then (p0+1, p1, p1+1), taking the
                        // next column of both rows.
                        indices[index++] = p0;
                        indices[index++] = p1;
                        indices[index++] = p2;
                        indices[index++] = p3;
                        indices[index++] = p1;
                        indices[index++] = (short) (p1 + 1);
                    }
                }
            }
        }

        this.indexCount = indices.length;
        ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        indexByteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer indexShortBuffer = indexByteBuffer.asShortBuffer();
        this.indexBuffer = indexShortBuffer.put(indices);
    }
}
