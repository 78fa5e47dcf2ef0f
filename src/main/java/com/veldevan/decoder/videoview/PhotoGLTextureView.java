/*
 * Shows a photo or YUV video frames through a GlRender on a texture view, and lets the user zoom
 * and pan by scaling and moving the view itself. The three-argument constructor builds the
 * GlRender and makes this view its draw and status listener. Each onDrawFrame first runs at most
 * one task queued with queue. It then uploads one YUV frame pulled from the frame provider, but
 * only when the texture source is YUV. onMeasure sizes the view to 16:9, onLayout and every scale
 * change call recalculateMaxOffset to rebuild the pan limits and recenter, and onGlRealScroll
 * consumes those limits to place the view with setX and setY.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.veldevan.decoder.bean.AspectRatio;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.GLTextureView;
import com.veldevan.vrlib.GlRender;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.OnDrawListener;
import com.veldevan.vrlib.RenderStatusListener;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.texture.GlTextureSource;
import com.veldevan.vrlib.texture.ImageTextureSource;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.utils.ScaleConstants;
import com.veldevan.vrlib.utils.ShaderUtils;
import com.xiaomi.fastvideo.VideoFrame;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.opengles.GL10;

public class PhotoGLTextureView extends GLTextureView implements OnDrawListener, RenderStatusListener, IPhotoView {
    public static final String TAG = "PhotoViewGLTextureView";
    public static final float sDensity = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Ratio of the last height offered by the parent to the view height, refreshed by
     * recalculateMaxOffset; setFullHeight zooms to it and getMidRatio returns it in portrait.
     */
    public float mFullHeightScale = 1.0f;
    /**
     * Current zoom factor; every pass through onGlRealScale clamps it to [1, 3], while setScale
     * writes it unclamped just before that call.
     */
    private float scale = ScaleConstants.DEFAULT_INIT_SCALE_L;
    public volatile int mSetRotation = 0;
    public volatile boolean mIsResume = false;
    public volatile boolean isInitial = false;
    private boolean isFullHeight;
    public Context mContext;
    public GlRender glRender;
    /**
     * Remaining pan distance on each side; the left and right pair always sum to twice
     * initialOffsetX, and the top and bottom pair to twice initialOffsetY.
     */
    private float maxOffsetXLeft;
    private float initialOffsetX;
    private float maxOffsetXRight;

    private float maxOffsetYTop;
    private float initialOffsetY;
    private float maxOffsetYBottom;
    /**
     * Last size passed to recalculateMaxOffset, reused when the scale changes.
     */
    private int textureWidth;
    private int textureHeight;
    public int mMeasureWidth;
    public int mMeasureHeight;

    private IYuvFrameProvider yuvFrameProvider;
    protected RenderType renderType;
    private boolean isLandscape;
    private boolean isFullScreen = false;
    public int newWidth;
    public int newHeight;
    protected OnZoomScaleListener zoomScaleListener;
    // I_16_9_FIT_PARENT selects the 16:9 layout in landscape
    private int aspectRatio = AspectRatio.MATCH_PARENT;
    /**
     * Horizontal offset that centers the view inside its parent.
     */
    private int centerOffsetX;
    /**
     * Tasks for the draw callback; Vector makes queue, remove and flush each synchronized, and
     * runPendingRunnable also locks it so its empty check and removal happen together.
     */
    private final Vector<Runnable> pendingRunnables = new Vector<>();

    public PhotoGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public PhotoGLTextureView(Context context, AttributeSet attrs, RenderType renderType) {
        super(context, attrs);
        this.mContext = context;
        this.renderType = renderType;
        // GLES 2 support is checked and the client version set before initReader installs the
        // renderer.
        initGles2(mContext);
        initReader(mContext, renderType);
        // Orientation is read once here; onConfigurationChanged and onMeasure keep it current
        // afterwards.
        Configuration mConfiguration = this.getResources().getConfiguration();
        isLandscape = mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Clamps the scroll distances to the remaining offsets and consumes them.
     *
     * @param distanceX
     */
    private void applyScroll(float distanceX, float distanceY) {
        // Example with both X offsets at 270: distanceX 100 leaves left 370 and right 170; a
        // further 300 is cut to 170, giving 540 and 0, the pan limit on that side.
        if (distanceX > 0) {
            if (distanceX > maxOffsetXRight) {
                distanceX = maxOffsetXRight;
            }
            maxOffsetXLeft += distanceX;
            maxOffsetXRight -= distanceX;


        } else if (distanceX < 0) {
            if (-distanceX > maxOffsetXLeft) {
                distanceX = -maxOffsetXLeft;
            }
            maxOffsetXLeft += distanceX;
            maxOffsetXRight -= distanceX;


        }

        // The vertical pair follows the same rule; a zero distanceY just returns, after the
        // horizontal part has already been applied.
        if (distanceY > 0) {
            if (distanceY > maxOffsetYBottom) {
                distanceY = maxOffsetYBottom;
            }
        } else if (distanceY < 0) {
            if (-distanceY > maxOffsetYTop) {
                distanceY = -maxOffsetYTop;
            }
        } else {
            return;
        }
        maxOffsetYTop += distanceY;
        maxOffsetYBottom -= distanceY;
    }


    private void initGles2(Context context) {
        if (!ShaderUtils.isSupportOpenGLES2(context)) {
            throw new RuntimeException("not support GLES 2.0");
        }
        setEGLContextClientVersion(2);
    }

    private void runPendingRunnable() {
        // Only one task is taken per frame, and it runs after the lock is released, so the task
        // itself can call queue or remove.
        Runnable runnable = null;
        synchronized (pendingRunnables) {
            if (!pendingRunnables.isEmpty()) {
                runnable = pendingRunnables.remove(0);
            }
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Returns null when no provider is set, which drawFrame treats as nothing to draw.
     */
    private YUVRenderFrame getYuvFrameProvider() {
        if (yuvFrameProvider == null) {
            return null;
        }
        return yuvFrameProvider.poolYuvFrame();
    }

    /**
     * Hook for subclasses.
     */
    protected void onDrawPrepare() {

    }

    /**
     * Switches image type, display mode and texture source on the existing GlRender; a null type
     * is ignored, but glRender must exist, which needs the three-argument constructor and no prior
     * release.
     */
    public void changeRender(RenderType renderType) {

        if (renderType == null) {
            return;
        }

        ImageType imageType = renderType.getImageType();
        DisplayMode displayMode = renderType.getDisplayMode();
        TextureSourceType textureSourceType = renderType.getTextureSourceType();

        glRender.seRenderType(imageType, displayMode, textureSourceType);
    }

    public void changeRenderTexture(RenderType renderType) {
        // Same switch as changeRender without the null check, so renderType must not be null.
        ImageType imageType = renderType.getImageType();
        DisplayMode displayMode = renderType.getDisplayMode();
        TextureSourceType textureSourceType = renderType.getTextureSourceType();

        glRender.seRenderType(imageType, displayMode, textureSourceType);
    }

    public void clearQueue() {

    }

    /**
     * Clamps the scale to the range [1, 3].
     *
     * @param newScale
     */
    public void doCheckRatio(float newScale) {

        if (newScale < 1.0f) {
            newScale = 1.0f;
        } else if (newScale > 3.0f) {
            newScale = 3.0f;
        }
        this.scale = newScale;
    }

    public void drawFirstBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Only an ImageTextureSource takes the bitmap; with any other source the call still
        // requests a redraw.
        if (getGlTextureSource() instanceof ImageTextureSource) {
            ((ImageTextureSource) getGlTextureSource()).setImage(bitmap);
        }
        requestRender();
    }

    public void drawFirstYuvFile(String path) {

    }

    public void drawFrame() {
        // Frames are pulled only when the renderer uses a YUV source; each call takes at most one
        // frame from the provider, and a null frame skips the upload for this draw.
        if (!(getGlTextureSource() instanceof YUVTextureSourceImage)) {
            return;
        }
        YUVTextureSourceImage yuvTextureSourceImage = (YUVTextureSourceImage) getGlTextureSource();
        YUVRenderFrame yuvRenderFrame = getYuvFrameProvider();
        if (yuvRenderFrame == null) {
            return;
        }
        yuvTextureSourceImage.drawYUVFrame(yuvRenderFrame);
    }

    public void flush() {
        // Drops every queued task not yet taken; a task already removed by runPendingRunnable
        // still runs.
        pendingRunnables.clear();
    }

    public LinkedBlockingQueue<VideoFrame> getAVFrameQueue() {
        return null;
    }

    public float getChangeHeight() {
        // Portrait height for a 16:9 frame: a measured width of 1080 gives 607.5, which onMeasure
        // rounds to 608.
        return mMeasureWidth / 16.0f * 9.0f;
    }

    public float getChangeWidth() {
        // Landscape width: with I_16_9_FIT_PARENT a measured height of 1080 gives 1920; any other
        // aspect ratio keeps the full measured width.
        float width = (aspectRatio == AspectRatio.I_16_9_FIT_PARENT) ? (mMeasureHeight * 16.0f / 9.0f) : mMeasureWidth;
        return width;
    }

    @Override
    public float getFullHeightRatio() {
        return mFullHeightScale;
    }


    public GlFilter getGlFilter() {
        return glRender.getGlFilter();
    }

    @Override
    public float getGlRatio() {
        return scale;
    }

    public GlRender getGlRender() {
        return glRender;
    }

    public GlTextureSource getGlTextureSource() {
        // Null before initReader has run and after release.
        if (glRender == null) {
            return null;
        }
        return glRender.getGlTextureSource();
    }

    @Override
    public float getMidRatio() {
        // Landscape uses a fixed 1.5 zoom step; portrait uses the full-height ratio.
        return isLandscape ? 1.5f : mFullHeightScale;
    }

    @Override
    public View getPhotoView() {
        return this;
    }

    public float getScale() {
        return scale;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public void initReader(Context context, RenderType renderType) {
        // Builds the renderer from the render type, makes this view its draw and status listener,
        // and installs it with render mode 0; this class asks for draws through requestRender in
        // queue and drawFirstBitmap.
        glRender = new GlRender(context, renderType.getTextureSourceType(), renderType.getImageType(), renderType.getDisplayMode());

        glRender.setOnDrawListener(this);
        glRender.setRenderStatusListener(this);
        setRenderer(glRender);
        setRenderMode(0);
    }

    public void initWater(boolean isWaterText, boolean isWaterIcon) {

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Log.i(TAG, "onConfigurationChanged: " + isLandscape);

        // An orientation change resets zoom, to 1 in landscape and to the portrait default
        // otherwise, and onGlRealScale then recenters the pan.
        onGlRealScale(isLandscape ? 1 : ScaleConstants.DEFAULT_INIT_SCALE_P);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // A queued task runs before the YUV upload of the same draw.
        runPendingRunnable();
        drawFrame();
    }

    @Override
    public void onGlRealScale(float scaleFactor) {
        Log.d(TAG, "onGlRealScale: scale " + scaleFactor);
        // Clamping comes first so the view scale, the listener and the pan limits all see the same
        // value in [1, 3].
        doCheckRatio(scaleFactor);
        setScaleX(scale);
        setScaleY(scale);
        if (zoomScaleListener != null) {
            zoomScaleListener.onZoomScale(scale);
        }
        // Rebuilds the pan limits from the last stored size, which also moves the view back to its
        // centered position; before the first layout that size is 0 and only centerOffsetX is
        // refreshed.
        recalculateMaxOffset(textureWidth, textureHeight);


    }

    @Override
    public void onGlRealScaleEnd() {

    }

    @Override
    public void onGlRealScroll(float distanceX, float distanceY) {
        applyScroll(distanceX, distanceY);
        // x works out to maxOffsetXLeft minus initialOffsetX, so it starts at 0 and ranges over
        // plus or minus initialOffsetX; with initial 270 and left 370 the view sits 100 pixels
        // right of centerOffsetX.
        float x = -(initialOffsetX - maxOffsetXLeft);
        x += centerOffsetX;
        // y is placed relative to the laid-out top the same way, using the top limit.
        float y = -(initialOffsetY - maxOffsetYTop);
        y += getTop();

        setX(x);
        setY(y);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e(TAG, "onLayout: " + changed + " getHeight " + getHeight() + " getWidth() " + getWidth() + " mRootViewWidth " + textureWidth);
        // Pan limits are rebuilt only when the bounds change, from the sizes the parent offered in
        // onMeasure rather than the view's own size.
        if (changed) {
            recalculateMaxOffset(mMeasureWidth, mMeasureHeight);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The offered sizes are kept because getChangeWidth, getChangeHeight and onLayout read
        // them after setMeasuredDimension replaces the view's size.
        mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMeasureHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "begin onMeasure: mMeasureWidth " + mMeasureWidth + " mMeasureHeight  " + mMeasureHeight);
        int width;
        int height;

        isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape keeps the offered height and derives the width; portrait keeps the offered
        // width and derives the height.
        if (isLandscape) {
            width = Math.round(getChangeWidth());
            height = mMeasureHeight;
        } else {
            width = mMeasureWidth;
            height = Math.round(getChangeHeight());
        }
        newWidth = width;
        newHeight = height;
        setMeasuredDimension(width, height);
        Log.d(TAG, "onMeasure: end newWidth " + newWidth + " newHeight  " + newHeight);


    }


    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public void onResume() {
        mIsResume = true;

        super.onResume();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.d(TAG, "Render  onSurfaceChanged" + this);
    }

    @Override
    public void onSurfaceCreated() {
        Log.d(TAG, "Render  onSurfaceCreated" + this);
    }

    public void putVideoFrame(VideoFrame vf) {

    }

    /**
     * Each added task triggers its own render request, and with one task per draw they run in
     * insertion order, one per frame.
     */
    public void queue(Runnable runnable) {
        pendingRunnables.add(runnable);
        requestRender();
    }

    @Override
    public void recalculateMaxOffset(int fuWidth, int fuHeight) {
        // The size is stored first so later scale changes can recompute with it, even when this
        // call returns early below.
        textureWidth = fuWidth;
        textureHeight = fuHeight;
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        centerOffsetX = 0;
        if (isLandscape && aspectRatio == AspectRatio.I_16_9_FIT_PARENT) {
            // Only this branch reads the parent; while the view is detached the offset stays 0.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                centerOffsetX = (parent.getWidth() - viewWidth) / 2;
            }
        }
        // Until both the view and the reference size are non-zero, only centerOffsetX is updated
        // and the previous limits and position stay.
        if (viewWidth == 0 || viewHeight == 0 || fuWidth == 0 || fuHeight == 0) {
            return;
        }

        // Example in portrait: an offered height of 1920 over a view height of 608 gives about
        // 3.16, which onGlRealScale clamps to 3 when setFullHeight uses it.
        mFullHeightScale = fuHeight * 1f / viewHeight;
        // The centering offset is not subtracted here because setX adds it separately, so the pan
        // range covers the whole scaled overflow.
        initialOffsetX = Math.max(0, (viewWidth * scale - fuWidth) / 2);
        // Scaling around the view center splits the overflow evenly: a 1080-wide view at scale 1.5
        // with fuWidth 1080 gives 270 on each side, and a scaled width not above fuWidth gives 0,
        // so no horizontal pan.
        maxOffsetXRight = initialOffsetX;
        maxOffsetXLeft = initialOffsetX;

        // With the portrait example, 608 × 3 = 1824 is below 1920, so the vertical limit stays 0.
        initialOffsetY = Math.max(0, (viewHeight * scale - fuHeight) / 2);

        maxOffsetYBottom = initialOffsetY;
        maxOffsetYTop = initialOffsetY;
        // Resetting the position recenters the view, so every zoom discards any earlier pan.
        setX(centerOffsetX);
        setY(getTop());

        Log.d(TAG, "recalculateMaxOffset: maxOffsetYB " + maxOffsetYBottom + "  maxOffsetYT :" + maxOffsetYTop + "  maxOffsetXR :" + maxOffsetXRight + "  maxOffsetXL :" + maxOffsetXLeft + "\n" + "viewWidth " + viewWidth + " viewHeight  " + viewHeight + "\n fuWidth: " + fuWidth + " fuHeight: " + fuHeight);
    }


    @Override
    public void release() {
        // After this getGlTextureSource returns null and drawFrame does nothing; methods that call
        // glRender directly, such as changeRender and getGlFilter, must not be used.
        mContext = null;
        if (glRender != null) {
            glRender.destroy();
            glRender = null;
        }
    }

    public void remove(Runnable runnable) {
        // Removes a queued task only if runPendingRunnable has not taken it yet.
        pendingRunnables.remove(runnable);
    }

    public void reset() {

    }

    public void saveYuvFile(String path) {

    }

    @Override
    public void setAspectRatio(int newAspectRatio) {
        aspectRatio = newAspectRatio;
        Log.e(TAG, "setAspectRatio: " + aspectRatio);
        // Zoom returns to 1 and a new layout is requested so onMeasure applies the new width rule.
        setScale(1);
        requestLayout();
    }

    @Override
    public void setFullHeight() {
        isFullHeight = true;
        // The task runs from onDrawFrame and then posts the zoom to the view's handler with a 500
        // ms delay, so it uses the full-height ratio as it stands after that delay.
        queue(new Runnable() {
            @Override
            public void run() {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhotoGLTextureView.this.onGlRealScale(getFullHeightRatio());
                        // setScale stores the same ratio and clamps it again through
                        // onGlRealScale, repeating the zoom just applied.
                        PhotoGLTextureView.this.setScale(getFullHeightRatio());
                    }
                }, 500);

            }
        });

    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    @Override
    public void setIDisPlayCallback(GlDisPlayOperation.IDisPlayCallback displayCallback) {

    }

    public void setRotation(int degree) {
        this.mSetRotation = degree;
    }

    @Override
    public void setScale(float newScale) {
        Log.d(TAG, "setScale: +mInitialScale" + newScale);
        // The value is stored unclamped, then onGlRealScale clamps it, applies it and recenters.
        this.scale = newScale;
        onGlRealScale(newScale);

    }

    public void setYuvFrameProvider(IYuvFrameProvider yuvFrameProvider) {
        this.yuvFrameProvider = yuvFrameProvider;
    }

    @Override
    public void setZoomScaleListener(OnZoomScaleListener zoomScaleListener) {
        this.zoomScaleListener = zoomScaleListener;
    }

    public void snap(PhotoSnapCallback photoSnapCallback) {

    }

    @Override
    public void surfaceCreated(SurfaceTexture surfaceTexture) {
        super.surfaceCreated(surfaceTexture);

    }

    public interface PhotoSnapCallback {
        void onSnap(Bitmap bitmap);
    }

    public static class ScaleInfo {
    }


}
