/*
 * Builds texture coordinates for a circle of radius radius * (1 - step) around the origin. Its top
 * and bottom are cut off by horizontal chords whose ends lie fov degrees apart as seen from the
 * centre. The model argument picks either a triangle grid or a fan outline; any other value leaves
 * the buffer null, which uploadTexCoordinateBuffer then skips. The ST matrix moves the shape to
 * the circle centre and stretches u by scaleX.
 */
package com.veldevan.vrlib.texture;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlTexFish2PlaneSide extends GlTextureBuilder {
    private float scaleX, offsetX, offsetY, radius;

    public GlTexFish2PlaneSide(int m, int n, float fov, int model) {
        // The defaults place a circle of radius 0.5 at (0.5, 0.5), with no horizontal stretch and
        // no shrinking of the radius.
        this(m, n, fov, model, 1, 0.5f, 0, 0, 0);
    }

    public GlTexFish2PlaneSide(int m, int n, float fov, int model, float offsetUX, float radius, float waterY,
                               float waterX, float step) {
        this.scaleX = offsetUX;
        this.radius = radius * (1 - step);
        // The centre is computed from the full radius argument, while the sampled radius was
        // shrunk by step, so step narrows the shape without moving it.
        this.offsetX = waterX + radius * offsetUX;
        this.offsetY = waterY + radius;
        if (model == GLES20.GL_TRIANGLES) {
            initTriangleTexcoords(m, n, fov);
        } else if (model == GLES20.GL_TRIANGLE_FAN) {
            initTriangleFanTexcoords(m, n, fov);
        }
        resetSTMatrix();
    }

    /**
     * 球面裁剪部分顶点
     *
     * @param m    切面
     * @param n    每个切面的等分
     * @param ufov 切分范围
     */
    public void initTriangleFanTexcoords(int m, int n, float ufov) {
        // The outline is the centre plus two chords of m points and two arcs of n points each; it
        // ends one step before its first perimeter point.
        vertexCount = (m + n) * 2 + 1;
        float[] textureVertices = new float[vertexCount * 2];

        // The chord half-length is height and its distance from the centre is width; for fov 90
        // and radius 0.5, both are about 0.354.
        float radian = ufov / 360.0f * 2 * (float) Math.PI;
        double width = radius * Math.cos(radian / 2.0f);
        double height = radius * Math.sin(radian / 2.0f);
        double pi = (float) Math.PI;
        double ufov2 = pi - radian;
        // 圆弧部分角度步长
        double arcAngelStep = ufov2 / n;

        // 中心点
        textureVertices[0] = 0;
        textureVertices[1] = 0;
        int count = 2;

        // 上直线部分
        for (short i = 0; i < m; i++) {
            textureVertices[count++] = (float) ((height * 2 * i) / m - height);
            textureVertices[count++] = (float) (-width);
        }

        // 上圆弧部分
        for (short i = 0; i < n; i++) {
            // Arc angles start at (pi - fov) / 2, where the point equals the chord end (height,
            // -width), and fall toward the opposite chord.
            double angel = ufov2 / 2 - arcAngelStep * i;
            textureVertices[count++] = (float) (radius * Math.cos(angel));
            textureVertices[count++] = (float) (-radius * Math.sin(angel));
        }

        // 下直线部分
        for (short i = 0; i < m; i++) {
            textureVertices[count++] = (float) (height - (height * 2 * i) / m);
            textureVertices[count++] = (float) width;
        }

        // 下圆弧部分
        for (short i = 0; i < n; i++) {
            double angel = ufov2 / 2 + pi - arcAngelStep * i;
            textureVertices[count++] = (float) (radius * Math.cos(angel));
            textureVertices[count++] = (float) (-radius * Math.sin(angel));
        }

        texCoordBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
    }

    public void initTriangleTexcoords(int m, int n, float ufov) {
        vertexCount = (m + 1) * (n + 1);
        float[] textureVertices = new float[vertexCount * 2];
        ufov = ufov / 360.0f * 2 * (float) Math.PI;
        double pi = (float) Math.PI;
        double step = (pi - ufov) / n;

        int count = 0;
        for (short i = 0; i < n + 1; i++) {
            // Row angles run from fov / 2 to pi - fov / 2, so the rows are chords at y = -r
            // cos(a), running from the top chord to the bottom one. Each row spans x from -r
            // sin(a) to r sin(a).
            double width = radius * Math.cos(i * step + ufov / 2);
            double height = radius * Math.sin(i * step + ufov / 2);
            double lineStep = 2 * height / m;

            for (short j = 0; j < m + 1; j++) {
                textureVertices[count++] = (float) (j * lineStep - height);
                textureVertices[count++] = (float) (-width);
            }
        }
        texCoordBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureVertices);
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
