/*
 * A GLSurfaceView that zooms and pans itself as an Android view: scaling goes through setScaleX
 * and setScaleY, and panning moves the view with setX and setY. onMeasure sizes it to 16:9 of the
 * width in portrait, or of the height in landscape with I_16_9_FIT_PARENT. recalculateMaxOffset
 * takes the content size (fuWidth, fuHeight) and works out how far the scaled view may shift on
 * each side. onGlRealScale clamps the scale and reruns that calculation, and onGlRealScroll spends
 * those remaining offsets so the view never pans past its limits.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.veldevan.decoder.bean.AspectRatio;
import com.veldevan.vrlib.utils.ScaleConstants;

public class PhotoGLSurfaceView extends GLSurfaceView implements IPhotoView {

    public static final String TAG = "PhotoSurfaceViewWrapper";

    /*** 默认初始缩放比例  */
    private float scale = ScaleConstants.DEFAULT_INIT_SCALE_L;
    /**
     * Ratio of content height to view height, set by recalculateMaxOffset; it stays 1 until sizes
     * are known.
     */
    public float mFullHeightScale = 1f;

    private int centerOffsetX;
    private int fuWidth;
    private int fuHeight;
    /**
     * Remaining pan room on each side; clampScroll moves distance between opposite sides, so left
     * plus right stays twice baseOffsetX, and likewise for top and bottom.
     */
    private float leftOffset;
    private float rightOffset;
    private float topOffset;
    private float bottomOffset;
    private float baseOffsetX;
    private float baseOffsetY;

    public Context mContext;
    /**
     * Set true in onResume and false in onPause.
     */
    public volatile boolean mIsResume = false;

    protected OnZoomScaleListener zoomScaleListener;
    /**
     * An aspectRatio of I_16_9_FIT_PARENT selects a 16:9 width in landscape and horizontal
     * centering in the parent.
     */
    private int aspectRatio = AspectRatio.MATCH_PARENT;
    public int mMeasureHeight;
    public int mMeasureWidth;
    public int newWidth;
    public int newHeight;
    // 是否是横屏
    private boolean isLandscape;

    private boolean fullHeightSet;


    public PhotoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        Configuration configuration = getResources().getConfiguration();
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 将滚动距离限制在剩余可偏移范围内，并更新偏移量。
     */
    private void clampScroll(float distanceX, float distanceY) {

        // Each distance is cut to the room left on the side it moves toward. With left and right
        // at 50 and distanceX 80, only 50 is applied, leaving left 100 and right 0.
        if (distanceX > 0) {
            if (distanceX > rightOffset) {
                distanceX = rightOffset;
            }
            leftOffset += distanceX;
            rightOffset -= distanceX;

        } else if (distanceX < 0) {
            if (-distanceX > leftOffset) {
                distanceX = -leftOffset;
            }
            leftOffset += distanceX;
            rightOffset -= distanceX;
        }

        if (distanceY > 0) {
            if (distanceY > bottomOffset) {
                distanceY = bottomOffset;
            }
        } else if (distanceY < 0) {
            //Minus numbers
            if (-distanceY > topOffset) {
                distanceY = -topOffset;
            }

        } else {
            // A zero vertical distance returns here, after any horizontal change has already been
            // stored.
            return;
        }

        topOffset += distanceY;
        bottomOffset -= distanceY;
    }

    /**
     * Clamps to the range 1 to 3: 0.8 becomes 1, 3.5 becomes 3.
     */
    public void doCheckRatio(float scale) {
        if (scale < 1.0f) {
            this.scale = 1.0f;
        } else if (scale > 3.0f) {
            this.scale = 3.0f;
        } else {
            this.scale = scale;
        }
    }

    public float getChangeHeight() {
        // A 16:9 height for the measured width: 1080 gives 607.5, which onMeasure rounds to 608.
        return mMeasureWidth / 16f * 9f;
    }

    public float getChangeWidth() {
        if (aspectRatio == AspectRatio.I_16_9_FIT_PARENT) {
            // In 16:9 fit-parent mode the width follows the height: 1080 gives 1920; otherwise the
            // full measured width is kept.
            return mMeasureHeight * 16f / 9f;
        } else {
            return mMeasureWidth;
        }
    }

    @Override
    public float getFullHeightRatio() {
        return mFullHeightScale;
    }

    @Override
    public float getGlRatio() {
        return scale;
    }

    @Override
    public float getMidRatio() {
        // Landscape uses a fixed middle ratio of 1.5; portrait uses the full-height ratio.
        return isLandscape ? 1.5f : mFullHeightScale;
    }

    @Override
    public SurfaceView getPhotoView() {
        return this;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A rotation resets the zoom to 1 in landscape or to the portrait default, and
        // onGlRealScale then recomputes the pan limits for the new layout.
        float scale = isLandscape ? 1f : ScaleConstants.DEFAULT_INIT_SCALE_P;
        onGlRealScale(scale);
    }

    @Override
    public void onGlRealScale(float scaleFactor) {
        Log.d(TAG, "onGlRealScale: scale " + scaleFactor);
        // The scale is clamped before it is applied, so the view, the listener and the offset
        // calculation all see the same value.
        doCheckRatio(scaleFactor);
        setScaleX(scale);
        setScaleY(scale);
        if (zoomScaleListener != null) {
            zoomScaleListener.onZoomScale(scale);
        }
        // Rerun with the stored content size, so every scale change recentres the view and
        // discards any pan. Before the first external call both sizes are 0 and only centerOffsetX
        // is updated.
        recalculateMaxOffset(fuWidth,fuHeight);
    }

    @Override
    public void onGlRealScaleEnd() {

    }

    @Override
    public void onGlRealScroll(float distanceX, float distanceY) {

        clampScroll(distanceX, distanceY);
        // baseOffsetX minus leftOffset is the horizontal pan from centre. With base 100, a scroll
        // of +30 makes left 130 and x = 30 + centerOffsetX; y likewise is topOffset minus
        // baseOffsetY plus getTop().
        float x = -(baseOffsetX - leftOffset) + centerOffsetX;
        float y = -(baseOffsetY - topOffset + -this.getTop());

        setX(x);
        setY(y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        mMeasureHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "begin onMeasure: mMeasureWidth " + mMeasureWidth + " mMeasureHeight  " + mMeasureHeight);
        Configuration configuration = getContext().getResources().getConfiguration();
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            newWidth = Math.round(getChangeWidth());
            newHeight = mMeasureHeight;
        } else {
            newWidth = mMeasureWidth;
            newHeight = Math.round(getChangeHeight());
        }
        // Overrides the size chosen by the superclass with the 16:9 dimensions computed above.
        setMeasuredDimension(newWidth, newHeight);
        Log.d(TAG, "onMeasure: end newWidth " + newWidth + " newHeight  " +newHeight);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        mIsResume = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        mIsResume = true;
    }

    /**
     * 重新计算当前渲染的View可以滑动的偏移。
     *
     * @param fuWidth  视频的宽
     * @param fuHeight 视频的高
     */
    @Override
    public void recalculateMaxOffset(int fuWidth, int fuHeight) {
        this.fuWidth = fuWidth;
        this.fuHeight = fuHeight;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        centerOffsetX = 0;
        // In landscape 16:9 mode the view is centred inside its parent: a parent 2400 wide and a
        // view 1920 wide give 240. This runs before the zero-size check, so it updates even when
        // the limits cannot be computed.
        if (isLandscape && aspectRatio == AspectRatio.I_16_9_FIT_PARENT) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                centerOffsetX = (parent.getWidth() - viewWidth) / 2;
            }
        }
        // view的宽高和视频fu的宽高为0时，不进行计算。
        if (viewWidth == 0 || viewHeight == 0 || fuWidth == 0 || fuHeight == 0) {
            return;
        }
        // Content 1920 high in a view 1080 high gives about 1.78.
        mFullHeightScale = 1f * fuHeight / viewHeight;
        Log.d(TAG, "recalculateMaxOffset:  fuHeight  " + fuHeight + "viewHeight " + viewHeight + " mMidScale" + getFullHeightRatio());
        // 计算方法：(View缩放后的宽度 - 视频宽度) / 2
        float maxOffsetX = ((viewWidth * scale) - fuWidth) / 2;
        // 取0为最小值。因为如果是View的缩放后宽度比视频宽度小的情况，就是View自身就可以完全显示。
        maxOffsetX = Math.max(0, maxOffsetX);
        // 保存当前最大偏移量
        baseOffsetX = maxOffsetX;
        // Both sides restart at the maximum, so any earlier pan is dropped.
        leftOffset = rightOffset = maxOffsetX;

        // 和计算X轴基本是一致的。
        float maxOffsetY = ((viewHeight * scale) - fuHeight) / 2;
        maxOffsetY = Math.max(0, maxOffsetY);
        baseOffsetY = maxOffsetY;
        topOffset = bottomOffset = maxOffsetY;

        // Returns the view to its centred position to match the reset offsets.
        setX(centerOffsetX);
        setY(getTop());

        Log.d(TAG, "recalculateMaxOffset: maxOffsetYB " + bottomOffset + "  maxOffsetYT :" + topOffset+ "  maxOffsetXR :" +rightOffset+ "  maxOffsetXL :" +leftOffset + "viewWidth " + viewWidth + " viewHeight  " + viewHeight  + " fuHeight: " + fuHeight + " fuWidth: " + fuWidth);
    }

    @Override
    public void release() {
        // Only the context reference is cleared; GL rendering state is left to the superclass
        // lifecycle.
        mContext = null;
    }

    @Override
    public void setAspectRatio(int mAspectRatio) {
        this.aspectRatio = mAspectRatio;
        Log.e(TAG, "setAspectRatio: " + this.aspectRatio);
        // Changing the ratio resets zoom to 1 and requests a layout so onMeasure recomputes the
        // 16:9 size.
        setScale(1.0f);
        requestLayout();
    }

    @Override
    public void setFullHeight() {
        fullHeightSet = true;
        // Applies the full-height ratio, then setScale applies it a second time through the same
        // onGlRealScale path.
        onGlRealScale(getFullHeightRatio());
        setScale(getFullHeightRatio());
    }

    @Override
    public void setIDisPlayCallback(IDisPlayCallback IDisPlayCallback) {

    }

    @Override
    public void setScale(final float scale) {
        Log.d(TAG, "setScale: +mInitialScale" + scale);
        // This raw value is replaced by the clamped one inside onGlRealScale, so the stored scale
        // always ends between 1 and 3.
        this.scale = scale;
        onGlRealScale(scale);
    }

    @Override
    public void setZoomScaleListener(OnZoomScaleListener listener) {
        this.zoomScaleListener = listener;
    }
}
