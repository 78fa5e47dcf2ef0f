/*
 * Draws frames with OpenGL ES 2.0 on a GLTextureView. A texture source supplies frame data and the
 * GL program, and a filter chosen by DisplayMode draws with that program. The constructor builds
 * the source and the filter and compiles the program. onSurfaceCreated initialises both,
 * onSurfaceChanged records the size, and onDrawFrame draws only after onTextureUpdated has set a
 * flag. The source reports updates, size changes and program changes back through the three
 * listener interfaces this class implements. seRenderType replaces the image type, source and
 * filter together.
 */
package com.veldevan.vrlib;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.texture.GlTextureSource;
import com.veldevan.vrlib.utils.GlProgram;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * renderer
 */
public class GlRender implements GLTextureView.Renderer, TextureChangedListener, InternalChangeListener {

    protected Context context;
    protected ImageType imageType;
    protected GlFilter glFilter;
    protected GlTextureSource textureSource;
    protected RenderStatusListener renderStatusListener;
    protected OnDrawListener drawListener;
    /**
     * Set by onTextureUpdated and cleared after a draw in onDrawFrame. Outside the constructor,
     * both sides touch it only while holding this object's lock.
     */
    protected boolean textureUpdated;
    /**
     * Last size given to onSurfaceChanged, 0 until then. It is reused when a filter is rebuilt or
     * gets a new program, and for the viewport in onSurfaceCreated.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;
    /**
     * The current texture source's program. It is re-read after every source switch and every
     * program change.
     */
    protected GlProgram glProgram;

    /**
     * 构造方法
     *
     * @param context           上下文
     * @param glTextureType     纹理数据模式
     * @param imageType         画面模式
     * @param createMutilViewer 显示模式
     */
    public GlRender(Context context, final TextureSourceType glTextureType,
                    final ImageType imageType,
                    final DisplayMode createMutilViewer) {
        this.context = context;
        this.imageType = imageType;

        // The source is created first because the program comes from it and the filter is given
        // that program.
        this.textureSource = glTextureType.create(context);
        this.textureSource.setOnTextureChangedListener(this);
        this.textureSource.setOnInternalChangeListener(this);


        /*编译并链接着色器*/
        glProgram = this.textureSource.getGlProgram();
        // The program is compiled here, but the filter's init waits until doSurfaceCreated runs on
        // surface creation.
        glProgram.compile();

        textureUpdated = false;
        if (null != glFilter) {
            glFilter.destroy();
            glFilter = null;
        }
        this.glFilter = createMutilViewer.create(this.context, this.imageType);
        glFilter.setGlProgram(glProgram);
    }


    /**
     * 非法操作，正常操作走 @seRenderType 方法
     */
    private void switchDisplayMode(final DisplayMode displayMode) {
        if (glFilter != null) {
            glFilter.destroy();
            glFilter = null;
        }
        this.glFilter = displayMode.create(this.context, this.imageType);
        glFilter.setGlProgram(glProgram);
        // Unlike the constructor, this path calls init and onSurfaceChanged at once, so it relies
        // on surfaceWidth and surfaceHeight already holding the current size.
        glFilter.init();
        glFilter.onSurfaceChanged(surfaceWidth, surfaceHeight);
    }

    /**
     * 非法操作，正常操作走 @seRenderType 方法
     */
    private void setImageType(final ImageType imageType) {
        this.imageType = imageType;
    }

    /**
     * 非法操作，正常操作走 @seRenderType 方法
     */
    private void switchTextureSource(final TextureSourceType textureSourceType) {
        if (null != this.textureSource) {
            this.textureSource.destroy();
        }
        this.textureSource = textureSourceType.create(this.context);
        this.textureSource.setOnTextureChangedListener(this);
        this.textureSource.setOnInternalChangeListener(this);
        // The new source's onSurfaceCreated is called directly, since doSurfaceCreated only
        // reaches whatever source exists when the surface is created.
        this.textureSource.onSurfaceCreated();
        // glProgram now points to the new source's program. switchDisplayMode must run after this
        // so the new filter receives it.
        glProgram = this.textureSource.getGlProgram();
    }


    /**
     * The steps run in a set order. The image type is set first because switchDisplayMode passes
     * it to the new filter. The source is switched before the filter so the filter gets the new
     * program. The final onTextureUpdated makes the next frame draw. Both switches tolerate null
     * fields, so after onSurfaceDestroyed this rebuilds the source and the filter.
     */
    public void seRenderType(final ImageType imageType, final DisplayMode displayMode, final TextureSourceType textureSourceType) {
        setImageType(imageType);
        switchTextureSource(textureSourceType);
        switchDisplayMode(displayMode);
        onTextureUpdated();
        //如果暂停 onDrawFrame 不会被触发
    }


    protected void notifySurfaceCreated() {
        if (renderStatusListener != null) {
            renderStatusListener.onSurfaceCreated();
        }
    }

    protected void notifySurfaceChanged(final int width, final int height) {
        if (renderStatusListener != null) {
            renderStatusListener.onSurfaceChanged(width, height);
        }
    }

    /**
     * Releases the filter, source and program. The source and program fields become null, so any
     * later onDrawFrame returns at once.
     */
    public void destroy() {
        if (glFilter != null) {
            glFilter.destroy();
        }

        if (textureSource != null) {
            textureSource.destroy();
            textureSource = null;
        }

        if (null != glProgram) {
            glProgram.release();
            glProgram = null;
        }
    }

    /**
     * Returns early once onSurfaceDestroyed or destroy has cleared the source. Otherwise it
     * expects glFilter to be set, as it is after the constructor or seRenderType.
     */
    public void doSurfaceCreated() {
        if (textureSource == null) {
            return;
        }
        textureSource.onSurfaceCreated();
        glFilter.init();
    }

    public GlFilter getGlFilter() {
        return glFilter;
    }

    public GlTextureSource getGlTextureSource() {
        return textureSource;
    }

    public void handleScale(float scale) {
        if (glFilter != null) {
            glFilter.handleScale(scale);
        }
    }

    public void handleScroll(float offsetX, float offsetY) {
        if (glFilter != null) {
            glFilter.handleScroll(offsetX, offsetY);
        }
    }

    public void notifyOnDrawFrame(GL10 gl10) {
        if (drawListener != null) {
            drawListener.onDrawFrame(gl10);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Without a source or filter nothing happens, not even the clear.
        if (null == textureSource || null == glFilter) {
            return;
        }
        /*清除掉上次绘画的颜色跟深度*/
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The listener runs on every frame, whether or not new texture data is pending.
        notifyOnDrawFrame(gl);
        synchronized (this) {
            // Draws only when data has arrived since the last draw; otherwise the frame holds just
            // the clear and whatever the listener drew. Because onTextureUpdated takes the same
            // lock, an update that arrives mid-draw waits and sets the flag after this block
            // clears it, so the next frame draws it.
            if (textureUpdated) {
                if (textureSource == null) {
                    return;
                }
                textureSource.updateTexture();
                /*绘制*/
                glFilter.onDrawFrame(gl);
                textureUpdated = false;
            }
        }
        GLES20.glFinish();
    }

    /**
     * Re-reads the program from the current source, hands it to the filter, reapplies the stored
     * size and runs init again. The passed type is not used.
     */
    @Override
    public void onProgramChangeRefurbish(TextureSourceType textureSourceType) {
        glProgram = textureSource.getGlProgram();
        glFilter.setGlProgram(glProgram);
        glFilter.onSurfaceChanged(surfaceWidth, surfaceHeight);
        glFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("shd_test", "onSurfaceChanged: surfaceWidth" + width + " surfaceHeight " + height);
        // The size is stored so filters rebuilt later by switchDisplayMode or
        // onProgramChangeRefurbish get the same dimensions.
        surfaceWidth = width;
        surfaceHeight = height;

        /*不涉及坐标轴方向，视图大小区域，视图大小*/
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        // glFilter is null after onSurfaceDestroyed, so it is skipped then.
        if (glFilter != null) {
            glFilter.onSurfaceChanged(surfaceWidth, surfaceHeight);
        }
        notifySurfaceChanged(width, height);
    }

    /**
     * 创建过程中调用；生命周期
     *
     * @param glUnused
     * @param config
     */
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        /*清除掉上次绘画的颜色跟深度*/
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Depth testing is enabled once per surface, for whichever filter draws.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        /*链接纹理并初始化滤镜*/
        doSurfaceCreated();

         /*不涉及坐标轴方向，视图大小区域，视图大小*/
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        // On the first creation surfaceWidth and surfaceHeight are still 0, so the viewport set
        // above is 0 × 0 until onSurfaceChanged supplies the real size. The listener is told only
        // after the source and filter are set up.
        notifySurfaceCreated();
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // The filter and source are destroyed and nulled, which makes onDrawFrame and
        // doSurfaceCreated return early. The program is released but the field keeps its
        // reference.
        if (glFilter != null) {
            glFilter.destroy();
            glFilter = null;
        }
        if (textureSource != null) {
            textureSource.destroy();
            textureSource = null;
        }
        if (glProgram != null) {
            glProgram.release();
        }
    }

    @Override
    public void onTextureSizeChanged(int width, int height) {
        // Passes the new frame size to the filter, or does nothing when there is no filter.
        if (glFilter != null) {
            glFilter.handleTextureSizeChanged(width, height);
        }
    }

    @Override
    public void onTextureUpdated() {
        /*获得数据，下一帧渲染的时候纹理会刷新*/
        synchronized (this) {
            // Set under the lock onDrawFrame uses. It is reached through the listener registered
            // on the texture source, and seRenderType also calls it to draw after a switch.
            textureUpdated = true;
        }
    }

    public void setOnDrawListener(OnDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setRenderStatusListener(RenderStatusListener renderStatusListener) {
        this.renderStatusListener = renderStatusListener;
    }
}
