/*
 * Gives a SurfaceView the same zoom and pan behaviour as the texture-based photo view. It sizes
 * itself to 16:9, scales itself within [1, 3], and pans by moving itself with setX and setY inside
 * limits derived from the parent's offered size. onGlRealScale clamps and applies the zoom,
 * notifies the listener and calls recalculateMaxOffset, which rebuilds the limits and recenters;
 * onGlRealScroll then consumes them. No rendering happens in this class, and pause, resume and
 * release only update its own fields.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.veldevan.decoder.bean.AspectRatio;
import com.veldevan.vrlib.utils.ScaleConstants;

public class PhotoSurfaceView extends SurfaceView implements IPhotoView {
    public static final String TAG = "PhotoSurfaceView";
    public float mFullHeightScale = 1.0f;
    /**
     * Current zoom factor, clamped to [1, 3] by doCheckRatio on every call of onGlRealScale.
     */
    private float scale = ScaleConstants.DEFAULT_INIT_SCALE_L;
    public volatile boolean mIsResume = false;
    private boolean isFullHeight;
    public Context mContext;
    /**
     * Remaining pan distance per side; each left-right and top-bottom pair always sums to twice
     * its initial offset.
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

    private boolean isLandscape;
    public int newWidth;
    public int newHeight;
    protected OnZoomScaleListener zoomScaleListener;
    // I_16_9_FIT_PARENT selects the 16:9 layout in landscape
    private int aspectRatio = AspectRatio.MATCH_PARENT;
    /**
     * Horizontal offset that centers the view inside its parent.
     */
    private int centerOffsetX;

    public PhotoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Orientation is read once here and refreshed by onConfigurationChanged and onMeasure.
        Configuration mConfiguration = this.getResources().getConfiguration();
        isLandscape = mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Clamps the scroll distances to the remaining offsets and consumes them.
     *
     * @param distanceX
     */
    private void applyScroll(float distanceX, float distanceY) {
        // Example with both X offsets at 200: distanceX -250 is cut to -200, leaving left 0 and
        // right 400, the far limit on that side.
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

        // A zero distanceY returns after the horizontal part is already applied.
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

    public float getChangeHeight() {
        // A measured width of 720 gives 405.
        return mMeasureWidth / 16.0f * 9.0f;
    }

    public float getChangeWidth() {
        // With I_16_9_FIT_PARENT a measured height of 720 gives 1280; otherwise the measured width
        // is kept.
        float width = (aspectRatio == AspectRatio.I_16_9_FIT_PARENT) ? (mMeasureHeight * 16.0f / 9.0f) : mMeasureWidth;
        return width;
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
        // Landscape uses a fixed 1.5 zoom step; portrait uses the full-height ratio.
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
        // Zoom is reset per orientation, and onGlRealScale recenters the pan.
        onGlRealScale(isLandscape ? 1 : ScaleConstants.DEFAULT_INIT_SCALE_P);
    }

    @Override
    public void onGlRealScale(float scaleFactor) {
        Log.d(TAG, "onGlRealScale: scale " + scaleFactor);
        // Clamping first keeps the view scale, the listener and the pan limits on the same value.
        doCheckRatio(scaleFactor);
        setScaleX(scale);
        setScaleY(scale);
        if (zoomScaleListener != null) {
            zoomScaleListener.onZoomScale(scale);
        }
        // Rebuilding the limits also recenters the view; before the first layout the stored size
        // is 0 and only centerOffsetX changes.
        recalculateMaxOffset(textureWidth, textureHeight);
    }

    @Override
    public void onGlRealScaleEnd() {

    }

    @Override
    public void onGlRealScroll(float distanceX, float distanceY) {
        applyScroll(distanceX, distanceY);
        // x equals maxOffsetXLeft minus initialOffsetX, so with initial 200 and left 0 the view
        // sits 200 pixels left of centerOffsetX.
        float x = -(initialOffsetX - maxOffsetXLeft);
        x += centerOffsetX;
        float y = -(initialOffsetY - maxOffsetYTop);
        y += getTop();

        setX(x);
        setY(y);

    }


    /**
     * Portrait forces 16:9 height from the width; landscape with I_16_9_FIT_PARENT forces 16:9
     * width from the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The offered sizes are kept because getChangeWidth, getChangeHeight and
        // recalculateMaxOffset callers read them after the measured size is replaced.
        mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMeasureHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "begin onMeasure: mMeasureWidth " + mMeasureWidth + " mMeasureHeight  " + mMeasureHeight);
        int width;
        int height;

        isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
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
        mIsResume = false;
    }

    @Override
    public void onResume() {
        mIsResume = true;
    }

    @Override
    public void recalculateMaxOffset(int fuWidth, int fuHeight) {
        // The size is stored first so later scale changes reuse it, even when this call returns
        // early below.
        textureWidth = fuWidth;
        textureHeight = fuHeight;
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        centerOffsetX = 0;
        // Only this branch reads the parent; while the view is detached the offset stays 0.
        if (isLandscape && aspectRatio == AspectRatio.I_16_9_FIT_PARENT) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                centerOffsetX = (parent.getWidth() - viewWidth) / 2;
            }
        }
        // Until every size is non-zero, only centerOffsetX changes and the old limits and position
        // stay.
        if (viewWidth == 0 || viewHeight == 0 || fuWidth == 0 || fuHeight == 0) {
            return;
        }

        // Example: a 720-wide portrait view is 405 high, so an offered height of 1280 gives about
        // 3.16, which onGlRealScale clamps to 3.
        mFullHeightScale = fuHeight * 1f / viewHeight;
        Log.d(TAG, "recalculateMaxOffset: " +
                " fuHeight  " + fuHeight + "viewHeight " + viewHeight + " mFullHeightScale" + getFullHeightRatio());
        // The centering offset is not subtracted because setX adds it separately, so the pan
        // range covers the whole scaled overflow.
        initialOffsetX = Math.max(0, (viewWidth * scale - fuWidth) / 2);
        // Scaling around the view center splits the overflow evenly: a 720-wide view at scale 2
        // with fuWidth 720 gives 360 on each side.
        maxOffsetXRight = initialOffsetX;
        maxOffsetXLeft = initialOffsetX;

        initialOffsetY = Math.max(0, (viewHeight * scale - fuHeight) / 2);

        maxOffsetYBottom = initialOffsetY;
        maxOffsetYTop = initialOffsetY;
        // Every call recenters the view, so each zoom discards the current pan.
        setX(centerOffsetX);
        setY(getTop());

        Log.d(TAG, "recalculateMaxOffset: maxOffsetYB " + maxOffsetYBottom + "  maxOffsetYT :" + maxOffsetYTop + "  maxOffsetXR :" + maxOffsetXRight + "  maxOffsetXL :" + maxOffsetXLeft + "" +
                "viewWidth " + viewWidth + " viewHeight  " + viewHeight + " fuHeight: " + fuHeight + " fuWidth: " + fuWidth);
    }


    @Override
    public void release() {
        // Only the context reference is cleared.
        mContext = null;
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
        // Applies at once with the ratio from the last recalculateMaxOffset; setScale then repeats
        // the same clamped zoom.
        onGlRealScale(getFullHeightRatio());
        setScale(getFullHeightRatio());

    }


    @Override
    public void setIDisPlayCallback(GlDisPlayOperation.IDisPlayCallback displayCallback) {

    }

    @Override
    public void setScale(float newScale) {
        Log.d(TAG, "setScale: +mInitialScale" + newScale);
        // The value is stored unclamped, then onGlRealScale clamps it, applies it and recenters.
        this.scale = newScale;
        onGlRealScale(newScale);

    }

    @Override
    public void setZoomScaleListener(OnZoomScaleListener zoomScaleListener) {
        this.zoomScaleListener = zoomScaleListener;
    }


}
