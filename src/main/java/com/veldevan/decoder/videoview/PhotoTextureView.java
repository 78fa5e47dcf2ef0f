/*
 * Sizes a TextureView to a 16:9 box and zooms and pans it by changing its own scale and position.
 * onMeasure sets the box from the measure spec and the current orientation. onGlRealScale clamps a
 * requested scale to 1–3, applies it to scaleX and scaleY, notifies the zoom listener and then
 * calls recalculateMaxOffset. That method turns the view size, the scale and the last known video
 * size into a symmetric pan budget for each axis. onGlRealScroll spends that budget through
 * applyScrollDelta and then moves the view with setX and setY, and a rescale with known, non-zero
 * sizes puts the pan back at the centre.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.veldevan.decoder.bean.AspectRatio;
import com.veldevan.vrlib.utils.ScaleConstants;

/**
 * <p>
 * 这个类是 IPhotoView 的 TextureView 实现
 *
 */
public class PhotoTextureView extends TextureView implements IPhotoView {
    public static final String TAG = "PhotoTextureView";
    /**
     * Half of how far the scaled view overhangs the video horizontally, never negative; it is the
     * resting value of both horizontal budgets.
     */
    private float baseOffsetX;
    private float baseOffsetY;

    /**
     * How far the view can still pan each way on each axis. Left plus right stays at twice
     * baseOffsetX and top plus bottom at twice baseOffsetY, because applyScrollDelta only moves
     * amounts from one side to the other.
     */
    private float maxOffsetXLeft;
    private float maxOffsetXRight;
    private float maxOffsetYBottom;
    private float maxOffsetYTop;
    // 设移动为x轴方向偏移 maxOffsetXRight
    // maxOffsetXLeft 左右多移动了一段距离.
    private int videoWidth;
    /**
     * The last sizes passed to recalculateMaxOffset, kept so onGlRealScale can rebuild the pan
     * budget after a rescale. They are zero until the first call, and while either is zero that
     * rebuild leaves the offsets as they were.
     */
    private int videoHeight;
    /**
     * The current zoom, held within 1 to 3 whenever it passes through onGlRealScale.
     */
    private float scaleRatio = ScaleConstants.DEFAULT_INIT_SCALE_L;
    /**
     * android 的setX 可能会把 view的长度变了.
     */
    private int horizontalInset;

    /**
     * 此模式是否是超高模式的
     */
    private boolean fullHeightMode;

    /**
     * Video height divided by view height from the last full recalculation, for example 1216 / 608
     * = 2; it stays 1 until then.
     */
    public float mFullHeightScale = 1f;
    /**
     * 竖屏和横屏的适配会变化
     */
    public int newWidth;
    public int newHeight;
    public int mMeasureWidth;
    public int mMeasureHeight;
    // 5: 横屏时宽度按 16:9 计算
    private int aspectRatioMode = AspectRatio.MATCH_PARENT;
    private boolean isLandscape;
    public Context mContext;
    public volatile boolean mIsResume = false;
    /**
     * 添加了一个缩放完毕的监听.
     */
    protected OnZoomScaleListener zoomListener;


    /**
     * Orientation is read here so that getMidRatio answers correctly before the first measure or
     * configuration change.
     */
    public PhotoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        final Configuration config = getResources().getConfiguration();
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A positive deltaX moves budget from the right side to the left, clamped to what remains, and
     * a negative one does the reverse; y works the same way with bottom and top. With baseOffsetX
     * at 100 both sides start at 100, so a delta of 150 is cut to 100, which leaves left at 200
     * and right at 0, and further positive deltas then do nothing.
     */
    private void applyScrollDelta(float deltaX, float deltaY) {
        if (deltaX > 0) {
            if (deltaX > maxOffsetXRight) {
                deltaX = maxOffsetXRight;
            }
            maxOffsetXLeft += deltaX;
            maxOffsetXRight -= deltaX;
        } else if (deltaX < 0) {
            if (-deltaX > maxOffsetXLeft) {
                deltaX = -maxOffsetXLeft;
            }
            maxOffsetXLeft += deltaX;
            maxOffsetXRight -= deltaX;
        }

        if (deltaY > 0) {
            if (deltaY > maxOffsetYBottom) {
                deltaY = maxOffsetYBottom;
            }
            maxOffsetYTop += deltaY;
            maxOffsetYBottom -= deltaY;
        } else if (deltaY < 0) {
            if (-deltaY > maxOffsetYTop) {
                deltaY = -maxOffsetYTop;
            }
            maxOffsetYTop += deltaY;
            maxOffsetYBottom -= deltaY;
        }
    }

    /**
     * Clamps before storing, so 0.5 becomes 1 and 4 becomes 3.
     */
    public void doCheckRatio(float ratio) {
        if (ratio < 1f) {
            ratio = 1f;
        } else if (ratio > 3f) {
            ratio = 3f;
        }
        scaleRatio = ratio;
    }

    /**
     * 计算16：9的准确值
     */
    public float getChangeHeight() {
        // A width of 1080 gives 607.5, which onMeasure rounds to 608.
        return mMeasureWidth / 16f * 9;
    }

    /**
     * 根据当前的模式变成宽度
     */
    public float getChangeWidth() {
        // Only mode I_16_9_FIT_PARENT derives the width from the height, so a height of 1080 gives
        // 1920; every other mode keeps the measured width.
        if (aspectRatioMode != AspectRatio.I_16_9_FIT_PARENT) {
            return mMeasureWidth;
        }
        return mMeasureHeight * 16f / 9;
    }

    @Override
    public float getFullHeightRatio() {
        return mFullHeightScale;
    }

    @Override
    public float getGlRatio() {
        return this.scaleRatio;
    }

    @Override
    public float getMidRatio() {
        // Landscape gives a fixed 1.5; otherwise it is the scale at which the view height matches
        // the video height.
        return isLandscape ? 1.5f : mFullHeightScale;
    }

    @Override
    public TextureView getPhotoView() {
        return this;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Landscape resets to 1 and portrait to the portrait default. onGlRealScale then rebuilds
        // the pan budget from the stored video size.
        float targetScale = isLandscape ? 1f : ScaleConstants.DEFAULT_INIT_SCALE_P;
        onGlRealScale(targetScale);
        Log.d(TAG, "onConfigurationChanged: isLandscape " + isLandscape);
    }

    @Override
    public void onGlRealScale(float scale) {
        Log.d(TAG, "onGlRealScale: scale " + scale);
        doCheckRatio(scale);
        // Scaling the view itself is what zooms, and the listener receives the clamped value
        // rather than the requested one.
        setScaleX(scaleRatio);
        setScaleY(scaleRatio);
        if (zoomListener != null) {
            zoomListener.onZoomScale(scaleRatio);
        }
        // This must follow the scale change because the budgets depend on scaleRatio, and it
        // discards any current pan.
        recalculateMaxOffset(videoWidth, videoHeight);
    }

    @Override
    public void onGlRealScaleEnd() {

    }

    @Override
    public void onGlRealScroll(float distanceX, float distanceY) {
        applyScrollDelta(distanceX, distanceY);
        //初始状态 x方向向左偏移， y方向应当向上移动
        float moveX = -(baseOffsetX - maxOffsetXLeft) + horizontalInset;
        float moveY = -(baseOffsetY - maxOffsetYTop + -getTop());
        setX(moveX);
        setY(moveY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used as the available box whatever the spec mode is.
        mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMeasureHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "begin onMeasure: mMeasureWidth " + mMeasureWidth + " mMeasureHeight  " + mMeasureHeight);
        // Orientation is read again on every measure, so the box follows the current
        // configuration.
        isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            // Landscape keeps the full height and narrows the width to 16:9 only in mode
            // I_16_9_FIT_PARENT; portrait keeps the width and derives a 16:9 height from it.
            newWidth = Math.round(getChangeWidth());
            newHeight = mMeasureHeight;
        } else {
            newWidth = mMeasureWidth;
            newHeight = Math.round(getChangeHeight());
        }
        setMeasuredDimension(newWidth, newHeight);
        Log.d(TAG, "onMeasure: end newWidth " + newWidth + " newHeight  " + newHeight + " isLandscape " + isLandscape);
    }

    @Override
    public void onPause() {
        mIsResume = false;
    }

    @Override
    public void onResume() {
        mIsResume = true;
    }

    @Override
    public void recalculateMaxOffset(int vedioWidth, int vedioHeight) {
        this.videoWidth = vedioWidth;
        this.videoHeight = vedioHeight;
        Log.d(TAG, "recalculateMaxOffset: fuWidth +" + vedioWidth + "  fuHeight " + vedioHeight + "instance " + this);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Reset on every call so that a mode change clears a stale centring offset.
        horizontalInset = 0;

        if (isLandscape && aspectRatioMode == AspectRatio.I_16_9_FIT_PARENT) {
            // Mode 5 in landscape can be narrower than its parent. Half the leftover width centers
            // the view; setX adds it separately, so it is not taken from the horizontal slack.
            if (getParent() != null) {
                horizontalInset = (((ViewGroup) getParent()).getWidth() - viewWidth) / 2;
            }
        }
        /**
         * 关键点 fuWidth 有可能初始化的时候是无值的。
         * 需要所有的值有值的情况下才可以计算
         */
        if (viewWidth != 0 && viewHeight != 0 && vedioWidth != 0 && vedioHeight != 0) {
            mFullHeightScale = vedioHeight / (float) viewHeight;
            Log.d(TAG, "recalculateMaxOffset:  fuHeight  " + vedioHeight + "viewHeight " + viewHeight + " mFullHeightScale" + getFullHeightRatio());
            // For example, a view 1080 wide at scale 2 over a video 1080 wide gives (2160 − 1080)
            // / 2 = 540 each way. When the scaled view is no wider than the video the budget is 0,
            // so horizontal pans have no effect.
            baseOffsetX = Math.max(0, (viewWidth * scaleRatio - vedioWidth) / 2f);
            maxOffsetXRight = baseOffsetX;
            maxOffsetXLeft = baseOffsetX;
            baseOffsetY = Math.max(0, (viewHeight * scaleRatio - vedioHeight) / 2f);
            // 超高宽固定
            maxOffsetYBottom = baseOffsetY;
            maxOffsetYTop = baseOffsetY;
            // Returns the view to its centred resting place, the same position onGlRealScroll
            // computes when the budgets are untouched.
            setX(horizontalInset);
            setY(getTop());
            Log.d(TAG, "recalculateMaxOffset: maxOffsetYB " + maxOffsetYBottom + "  maxOffsetYT :" + maxOffsetYTop + "  maxOffsetXR :" + maxOffsetXRight
                    + "  maxOffsetXL :" + maxOffsetXLeft + "viewWidth " + viewWidth + " viewHeight  " + viewHeight + " fuHeight: " + vedioHeight + " fuWidth: " + vedioWidth);
        }


    }


    @Override
    public void release() {
        // 释放引用，让gc 先回收这块内存
        mContext = null;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatioMode = aspectRatio;
        Log.e(TAG, "setAspectRatio: " + aspectRatioMode);
        // Resets the zoom to 1 and remeasures, because the new mode changes the box.
        setScale(1f);
        requestLayout();
    }

    @Override
    public void setFullHeight() {
        // Applies the full-height ratio, clamped to 1–3; the flag is only set here.
        fullHeightMode = true;
        onGlRealScale(getFullHeightRatio());
        setScale(getFullHeightRatio());
    }

    @Override
    public void setIDisPlayCallback(GlDisPlayOperation.IDisPlayCallback iDisPlayCallback) {

    }

    @Override
    public void setScale(float scale) {
        Log.d(TAG, "setScale: +mInitialScale" + scale);
        // Stored unclamped, then clamped inside onGlRealScale.
        this.scaleRatio = scale;
        onGlRealScale(scale);
    }

    @Override
    public void setZoomScaleListener(OnZoomScaleListener iDisPlayCallback) {
        this.zoomListener = iDisPlayCallback;
    }
}
