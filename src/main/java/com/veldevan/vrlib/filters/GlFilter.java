/*
 * Base for the view filters. It holds the shared MVPMatrix, the mesh, the texture coordinate
 * builder, shader handles, and dirty flags that link event threads to the GL thread. Subclasses
 * set glObject, textureBuilder and the camera fields in their constructors; setGlProgram and then
 * init look up the handles and upload the first buffers. onSurfaceChanged and the gesture handlers
 * only change state under the mvpMatrix lock and set a flag. onDrawFrame uploads whatever is dirty
 * before drawing, so matrix and viewport work happens on the drawing thread once per change.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlObject;
import com.veldevan.vrlib.texture.GlTextureBuilder;
import com.veldevan.vrlib.utils.GlProgram;
import com.veldevan.vrlib.utils.MVPMatrix;

import javax.microedition.khronos.opengles.GL10;

public abstract class GlFilter {
    /**
     * Also the lock for all view and gesture state. It is final, so every thread synchronizes on
     * the same object.
     */
    protected final MVPMatrix mvpMatrix;
    protected GlProgram glProgram;
    protected ImageType imageType;
    /**
     * Width divided by height of the surface; it stays 1 until the first onSurfaceChanged.
     */
    protected float aspectRatio;

    protected int mvpMatrixHandle;
    protected int stMatrixHandle;
    protected int positionHandle;
    protected int texCoordHandle;

    /**
     * Set by event handlers and cleared once the matching upload runs in onDrawFrame.
     */
    protected boolean mvpDirty;
    protected boolean verticesDirty;
    protected boolean texCoordsDirty;
    protected boolean stMatrixDirty;

    protected GlObject glObject;
    protected GlTextureBuilder textureBuilder;

    protected Context context;

    protected int viewWidth;

    protected int viewHeight;

    protected int textureWidth;

    protected int textureHeight;

    protected float baseScale;

    // camera position
    protected float cameraX;
    protected float cameraY;
    protected float cameraZ;

    // clipping planes
    protected float nearPlane;
    protected float farPlane;

    public GlFilter(Context context, ImageType imageType) {
        this.context = context;
        this.imageType = imageType;

        mvpMatrix = new MVPMatrix();
        aspectRatio = 1f;
        mvpDirty = false;
        verticesDirty = false;
        texCoordsDirty = false;
        stMatrixDirty = false;
    }

    public abstract void handleScroll(float dx, float dy);

    public abstract void handleScale(float scale);

    public abstract void handleTextureSizeChanged(int width, int height);

    // updates

    public void recalculateTextureSize(float width, float height) {
        // The new coordinates reach the GPU on the next onDrawFrame, not here.
        textureBuilder.updateTexCoordinateBuffer(width, height);
        texCoordsDirty = true;
    }

    public void onSurfaceChanged(int width, int height) {
        synchronized (mvpMatrix) {
            viewWidth = width;
            viewHeight = height;
            // A zero height gives an infinite ratio, or NaN when the width is also zero.
            aspectRatio = (float) width / height;
            mvpDirty = true;
        }
    }

    // uploads

    protected void updateMVPMatrix() {
        // override
    }

    protected void updateStMatrix() {
        // override
    }

    /**
     * The matrix is rebuilt inside the lock, so a gesture cannot change angles or scale halfway
     * through. Subclasses that call glViewport in updateMVPMatrix therefore change the viewport
     * only here.
     */
    protected void uploadMVPIfDirty() {
        synchronized (mvpMatrix) {
            if (mvpDirty) {
                updateMVPMatrix();
                // glUniformMatrix4fv writes to the program currently in use, so the filter's
                // program must be bound when frames are drawn.
                GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix.getMVPMatrix(), 0);
                mvpDirty = false;
            }
        }
    }

    protected void uploadStMatrixIfDirty() {
        synchronized (textureBuilder) {
            if (stMatrixDirty) {
                updateStMatrix();
                GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, textureBuilder.getSTMatrix(), 0);
                stMatrixDirty = false;
            }
        }
    }

    protected void uploadVerticesIfDirty() {
        synchronized (glObject) {
            if (verticesDirty) {
                glObject.uploadVerticesBuffer(positionHandle);
                verticesDirty = false;
            }
        }
    }

    protected void uploadTexCoordsIfDirty() {
        synchronized (textureBuilder) {
            if (texCoordsDirty) {
                textureBuilder.uploadTexCoordinateBuffer(texCoordHandle);
                texCoordsDirty = false;
            }
        }
    }

    // others

    public void destroy() {
    }

    /**
     * Needs setGlProgram first, plus glObject and textureBuilder set by the subclass. The ST
     * matrix uniform is written at once, to whichever program OpenGL has in use.
     */
    public void init() {
        mvpMatrixHandle = glProgram.getUniformHandle("uMVPMatrix");
        stMatrixHandle = glProgram.getUniformHandle("uSTMatrix");
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, textureBuilder.getSTMatrix(), 0);
        positionHandle = glProgram.getAttributeHandle("aPosition");
        glObject.uploadVerticesBuffer(positionHandle);
        texCoordHandle = glProgram.getAttributeHandle("aTextureCoord");
        textureBuilder.uploadTexCoordinateBuffer(texCoordHandle);
    }

    /**
     * Uploads run before draw so the mesh uses this frame's buffers and matrices. If
     * onInterceptDrawFrame returns true, the whole frame is skipped and pending flags stay set for
     * a later frame.
     */
    public void onDrawFrame(GL10 gl) {
        if (onInterceptDrawFrame()) {
            return;
        }

        uploadVerticesIfDirty();
        uploadTexCoordsIfDirty();
        uploadStMatrixIfDirty();
        uploadMVPIfDirty();
        glObject.draw(gl);
    }

    public boolean onInterceptDrawFrame() {
        return false;
    }

    public void setGlProgram(GlProgram glProgram) {
        this.glProgram = glProgram;
    }

    public GlTextureBuilder getGlTextureBuilder() {
        return textureBuilder;
    }

}
