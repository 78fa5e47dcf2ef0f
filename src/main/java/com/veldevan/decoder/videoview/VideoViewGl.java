/*
 * Hosts one rendering view inside a centered RelativeLayout and forwards frames, gestures and
 * scale or scroll requests to it. One of the initial overloads must run first: createDisplayView
 * builds a photo or video GL texture view from the decoder type, then setupView may swap in a GL
 * surface, surface or texture view, resumes it, wraps it in the root layout and hooks the
 * PhotoViewAttach click and fling callbacks. The mIsInitialled flag turns later initial calls into
 * no-ops until release clears it. Many public methods find the shown view through getDisplayView
 * and an instanceof check, so they act on a VideoGLTextureView when one is shown, fall back to
 * mPhotoView, and return 0 or do nothing when neither applies. Flings become direction labels for
 * OnViewGlClickListener, taps reach IVideoViewListener, and snapshots are handed back on the main
 * thread.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.decoder.DefaultVideoDecoderCreator;
import com.veldevan.decoder.VideoFrameDecoder;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.utils.ScaleConstants;
import com.xiaomi.fastvideo.VideoFrame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * VideoViewGl
 * <p>
 * Description: A View
 * Achieve video data display
 * <p>
 */
public class VideoViewGl extends FrameLayout implements GlDisPlayOperation {

    static final String TAG = "VideoViewGl";

    /**
     * Set only by setViewGlobalLayoutListener; it reruns onGlobalLayout for the view passed there
     * on each global layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Kind of view passed to setupView; NULL_VIEW there means the view made by createDisplayView
     * is kept.
     */
    @RenderView
    private int mViewType = GL_SURFACE_VIEW;

    /**
     * Set at the start of the four-argument initial and cleared by release; while true, further
     * initial calls return early and changeVideoRender applies its type right away.
     */
    private boolean mIsInitialled;

    /**
     * Created in setupView, holds the display view at index 0 and is itself added to this layout
     * at index 0; release removes it.
     */
    private RelativeLayout mRootLayout;

    /**
     * The view actually shown, written by createDisplayView and possibly replaced in setupView;
     * setupView and onGlRealScaleEnd use it without a null check.
     */
    private IPhotoView mPhotoView;

    /**
     * 显示模式
     */
    private DisplayMode mDisplayMode = DisplayMode.Plane;

    /**
     * 是否是水平状态
     */
    private boolean mIsLandscape;

    /**
     * Values for the RenderView annotation; setupView maps each nonzero one to its view class and
     * treats NULL_VIEW as keeping the view made by createDisplayView.
     */
    public static final int SURFACE_VIEW = 102;
    public static final int GL_SURFACE_VIEW = 101;
    public static final int TEXTURE_VIEW = 103;
    public static final int NULL_VIEW = 0;

    @RenderView
    @IntDef(value = {GL_SURFACE_VIEW, SURFACE_VIEW, TEXTURE_VIEW, NULL_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderView {
    }


    /**
     * Receives fling direction labels from handleFling; while null, flings produce no callback.
     */
    private OnViewGlClickListener mClickListener;


    /**
     * Gesture helper built around the root layout; its scale and scaling state gate handleFling.
     */
    private PhotoViewAttach mPhotoViewAttach;

    /**
     * Last type passed to changeVideoRender; the no-argument initial passes it on, so it may be
     * null there.
     */
    private RenderType mRenderType;
    /**
     * Last size seen by onGlobalLayout, compared with the view's current size so offsets are
     * recalculated only when it changes; both start at 0.
     */
    private int mRootLayoutWidth;
    private int mRootLayoutHeight;
    @Nullable
    private IVideoViewListener mVideoViewListener;

    /**
     * Each constructor only sets a black background; nothing is shown until an initial overload
     * runs.
     */
    public VideoViewGl(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    public VideoViewGl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    public VideoViewGl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Scales dp by the density stored on PhotoGLTextureView and adds 0.5 before truncation to
     * round; with density 3, 20 dp gives 60.5 and so 60 px, and 150 dp gives 450 px.
     */
    private int dpToPx(float dpValue) {
        final float scale = PhotoGLTextureView.sDensity;
        return (int) (dpValue * scale + 0.5f);
    }


    private void addRootLayout() {
        // Fills this layout and centers the root; index 0 places it below any other children.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(mRootLayout, 0, layoutParams);
    }

    /**
     * Must run after createDisplayView: with NULL_VIEW it keeps that view, and with any other kind
     * it replaces it with a new one. mPhotoView has to be set on leaving the branch, because it is
     * resumed and kept awake straight away.
     */
    private void setupView(@RenderView int renderView) {
        this.mViewType = renderView;
        // Orientation snapshot used by setMinScale; onConfigurationChanged keeps it current
        // afterwards.
        this.mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (renderView != NULL_VIEW) {
            if (mViewType == GL_SURFACE_VIEW) {
                mPhotoView = new PhotoGLSurfaceView(getContext(), null);
            } else if (mViewType == SURFACE_VIEW) {
                mPhotoView = new PhotoSurfaceView(getContext(), null);
            } else if (mViewType == TEXTURE_VIEW) {
                mPhotoView = new PhotoTextureView(getContext(), null);
            }
        }
        mPhotoView.onResume();
        mPhotoView.getPhotoView().setKeepScreenOn(true);

        // The root layout must exist before PhotoViewAttach is built around it, and that helper
        // must exist before setupListeners hooks its callbacks.
        mRootLayout = new RelativeLayout(getContext());
        mPhotoViewAttach = new PhotoViewAttach(mRootLayout, this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootLayout.addView(mPhotoView.getPhotoView(), 0, param);

        addRootLayout();
        setupListeners();
    }

    /**
     * Click target for PhotoViewAttach; the clicked view is ignored and only IVideoViewListener is
     * told, if one is set.
     */
    private void notifyVideoViewClick(View view) {
        if (null != mVideoViewListener) {
            mVideoViewListener.onVideoViewClick();
        }
    }

    /**
     * Queued by changeVideoRender; it looks the photo GL texture view up again when it runs.
     */
    private void applyRender(RenderType renderType) {
        getPhotoGLTextureView().changeRender(renderType);
    }

    /**
     * Does nothing when either argument is null, leaving mPhotoView unchanged. Local photo and
     * null decoders get a PhotoGLTextureView; any other decoder type gets a VideoGLTextureView,
     * which is given a DefaultVideoDecoderCreator and then prepared for drawing.
     */
    private void createDisplayView(RenderType renderType, DecoderType decoderType) {
        if (renderType == null || decoderType == null) {
            return;
        }
        if (DecoderType.Type.DECODER_LOCAL_PHOTO == decoderType.type || DecoderType.Type.DECODER_NULL == decoderType.type) {
            mPhotoView = new PhotoGLTextureView(getContext(), null, renderType);
        } else {
            // mPhotoView must be assigned before the next two calls, since getVideoGLTextureView
            // finds the view through it.
            mPhotoView = new VideoGLTextureView(getContext(), null, renderType);
            getVideoGLTextureView().setVideoFrameDecoder(decoderType.type, new DefaultVideoDecoderCreator());
            getVideoGLTextureView().onDrawPrepare();
        }
    }

    /**
     * A null callback drops the bitmap.
     */
    private static void deliverSnap(SnapCallback callback, Bitmap bitmap) {
        if (callback != null) {
            callback.onSnap(bitmap);
        }
    }

    /**
     * Turns a single fling into a direction label for mClickListener. The label names the opposite
     * way on both axes: rightward travel gives left, leftward gives right, downward gives top,
     * upward gives down. The axis with more travel wins, a tie goes to the vertical one, and every
     * path returns false.
     */
    private boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        String returnData = "";
        // Flings are only reported when not zoomed in and not scaling
        if (!(mPhotoViewAttach.getScale() <= 1.1) || mPhotoViewAttach.isScaling()) {
            return false;
        } else {
            float xDistance = e2.getX() - e1.getX();
            float xSpace = Math.abs(xDistance);
            float yDistance = e2.getY() - e1.getY();
            float ySpace = Math.abs(yDistance);
            // Positive when horizontal travel exceeds vertical travel; zero or negative selects
            // the vertical label.
            float distance = xSpace - ySpace;
            if (xDistance > 0) {// right
                if (yDistance > 0) {//bottom
                    if (distance > 0) {//right space bigger
                        // Travel strictly between 20 dp and 150 dp gives the short label and
                        // beyond 150 dp the long one; 20 dp or less, or exactly 150 dp, gives
                        // none. With density 2, a fling from (100,100) to (250,130) has xDistance
                        // 150, above 40 and below 300, so the label is left.
                        if (xDistance > dpToPx(20) && xDistance < dpToPx(150)) {
                            returnData = "left";
                        } else if (xDistance > dpToPx(150)) {
                            returnData = "long_left";
                        }
                    } else { //bottom space bigger
                        if (yDistance > dpToPx(20) && yDistance < dpToPx(150)) {
                            returnData = "top";
                        } else if (yDistance > dpToPx(150)) {
                            returnData = "long_top";
                        }
                    }
                } else {//top
                    if (distance > 0) { //right space bigger
                        if (xDistance > dpToPx(20) && xDistance < dpToPx(150)) {
                            returnData = "left";
                        } else if (xDistance > dpToPx(150)) {
                            returnData = "long_left";
                        }
                    } else {//top space bigger
                        if (yDistance < -dpToPx(20) && yDistance > -dpToPx(150)) {
                            returnData = "down";
                        } else if (yDistance < -dpToPx(150)) {
                            returnData = "long_down";
                        }

                    }
                }
            } else { //left
                // Zero horizontal travel also lands here; distance is then not positive, so only
                // the vertical checks can set a label.
                if (yDistance > 0) {//bottom
                    if (distance > 0) { //left space bigger
                        if (xDistance < -dpToPx(20) && xDistance > -dpToPx(150)) {
                            returnData = "right";
                        } else if (xDistance < -dpToPx(150)) {
                            returnData = "long_right";
                        }
                    } else {//bottom space bigger
                        if (yDistance > dpToPx(20) && yDistance < dpToPx(150)) {
                            returnData = "top";
                        } else if (yDistance > dpToPx(150)) {
                            returnData = "long_top";
                        }
                    }
                } else {//top
                    if (distance > 0) {
                        if (xDistance < -dpToPx(20) && xDistance > -dpToPx(150)) {
                            returnData = "right";
                        } else if (xDistance < -dpToPx(150)) {
                            returnData = "long_right";
                        }
                    } else {
                        if (yDistance < -dpToPx(20) && yDistance > -dpToPx(150)) {
                            returnData = "down";
                        } else if (yDistance < -dpToPx(150)) {
                            returnData = "long_down";
                        }
                    }
                }
            }
            // A label is sent only when a listener is set and one of the ranges matched.
            if (null != mClickListener) {
                if (!TextUtils.isEmpty(returnData)) {
                    mClickListener.onFling(returnData);
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Both callbacks go through PhotoViewAttach, so it must be built before this runs.
     */
    private void setupListeners() {
        mPhotoViewAttach.setOnClickListener(this::notifyVideoViewClick);
        mPhotoViewAttach.setOnSingleFlingListener(this::handleFling);
    }

    /**
     * Once the first block has stored the new size, the second condition is false, so mPhotoView
     * is recalculated here only when no VideoGLTextureView is shown.
     */
    private void onGlobalLayout(View view) {
        if (getVideoGLTextureView() != null &&
            (mRootLayoutWidth != view.getWidth() || mRootLayoutHeight != view.getHeight())) {
            mRootLayoutWidth = view.getWidth();
            mRootLayoutHeight = view.getHeight();
            getVideoGLTextureView().recalculateMaxOffset(mRootLayoutWidth, mRootLayoutHeight);
        }

        if (mPhotoView != null && (mRootLayoutWidth != view.getWidth() || mRootLayoutHeight != view.getHeight())) {
            mRootLayoutWidth = view.getWidth();
            mRootLayoutHeight = view.getHeight();
            Log.d(TAG, "onGlobalLayout: mRootLayoutHeight " + mRootLayoutHeight + " mRootLayoutWidth " + mRootLayoutWidth);
            mPhotoView.recalculateMaxOffset(mRootLayoutWidth, mRootLayoutHeight);
        }
    }

    private void postSnap(SnapCallback callback, Bitmap bitmap) {
        // Delivers the snapshot on the main thread, also once the view has been detached.
        new Handler(Looper.getMainLooper()).post(() -> deliverSnap(callback, bitmap));
    }

    /**
     * Measures with EXACTLY specs equal to the current width and height and lays out at the
     * current bounds, so the size stays put while children are measured and placed again.
     */
    private void remeasureLayout() {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    }


    @Deprecated
    private void setViewGlobalLayoutListener(View mDisplayView) {
        // The lambda keeps the given view and compares its size on every global layout pass.
        mGlobalLayoutListener = () -> onGlobalLayout(mDisplayView);
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Switch different video rendering modes
     */
    public void changeVideoRender(RenderType renderType) {
        // Type and display mode are stored even before initialisation so the no-argument initial
        // can pick them up; renderType must not be null, since getDisplayMode is called on it at
        // once.
        this.mRenderType = renderType;
        Log.d(TAG, "updateOSDWaterXY changeVideoRender: mDisplayMode" + renderType);
        this.mDisplayMode = renderType.getDisplayMode();
        if (!isIsInitialled()) {
            return;
        }
        if (getPhotoGLTextureView() == null) {
            return;
        }
        // After initialisation the change runs later through the photo GL texture view's queue;
        // with any other view kind only the stored mode changes.
        getPhotoGLTextureView().queue(() -> applyRender(renderType));
    }


    /**
     * 清空 视频队列
     */
    public void clearQueue() {
        // Only a video view has a frame queue; otherwise nothing happens.
        if (getVideoGLTextureView() != null) {
            getVideoGLTextureView().clearQueue();
        }
    }

    public void drawFirstBitmap(Bitmap bitmap) {
        if (getPhotoGLTextureView() == null) {
            return;
        }
        getPhotoGLTextureView().drawFirstBitmap(bitmap);
    }

    /**
     * 图片渲染视图
     */
    public View getDisplayView() {
        // Null before any view is built, and then every typed getter below returns null too.
        if (mPhotoView == null) {
            return null;
        }
        return mPhotoView.getPhotoView();
    }

    @Override
    public float getFullHeightRatio() {
        // The video view wins over mPhotoView; 0 means no view is shown.
        if (getVideoGLTextureView() != null) {
            return getVideoGLTextureView().getFullHeightRatio();
        } else if (mPhotoView != null) {
            return mPhotoView.getFullHeightRatio();
        }
        return 0f;
    }

    /**
     * @return 获取平面比率
     */
    @Override
    public float getGlRatio() {
        // Whatever the display mode, the result is the same: the video view's scale when one is
        // shown, else mPhotoView's ratio, else 0.
        if (mDisplayMode == DisplayMode.Plane_OSD || mDisplayMode == DisplayMode.Plane) {
            if (getVideoGLTextureView() != null) {
                return getVideoGLTextureView().getScale();
            } else if (mPhotoView != null) {
                return mPhotoView.getGlRatio();
            }
        }

        if (getVideoGLTextureView() == null) {
            if (mPhotoView != null) {
                return mPhotoView.getGlRatio();
            }
        } else {
            return getVideoGLTextureView().getScale();
        }

        return 0f;
    }

    @Override
    public float getMidRatio() {
        if (getVideoGLTextureView() != null) {
            return getVideoGLTextureView().getMidRatio();
        } else if (mPhotoView != null) {
            return mPhotoView.getMidRatio();
        }
        return 0f;
    }

    /**
     * Each typed getter returns the shown view cast to its class, or null when the shown view is
     * of another kind.
     */
    public PhotoGLSurfaceView getPhotoGLSurfaceView() {
        if (!(getDisplayView() instanceof PhotoGLSurfaceView)) return null;
        return (PhotoGLSurfaceView) getDisplayView();
    }

    public PhotoGLTextureView getPhotoGLTextureView() {
        if (!(getDisplayView() instanceof PhotoGLTextureView)) return null;
        return (PhotoGLTextureView) getDisplayView();
    }

    public PhotoSurfaceView getPhotoSurfaceView() {
        if (!(getDisplayView() instanceof PhotoSurfaceView)) return null;
        return (PhotoSurfaceView) getDisplayView();
    }

    public PhotoTextureView getPhotoTextureView() {
        if (!(getDisplayView() instanceof PhotoTextureView)) return null;
        return (PhotoTextureView) getDisplayView();
    }

    /**
     * Null unless a VideoGLTextureView is shown.
     */
    public VideoFrameDecoder getVideoFrameDecoder() {
        if (getVideoGLTextureView() == null) return null;
        return getVideoGLTextureView().getVideoFrameDecoder();
    }

    public VideoGLTextureView getVideoGLTextureView() {
        if (!(getDisplayView() instanceof VideoGLTextureView)) return null;
        return (VideoGLTextureView) getDisplayView();
    }

    /**
     * Uses the type last passed to changeVideoRender and may be null; the overload then builds a
     * YUV plane render type from mDisplayMode, which starts as Plane.
     */
    public void initial() {
        initial(mRenderType);
    }

    /**
     * Passes no render or decoder type, so createDisplayView does nothing and setupView alone
     * builds the view of the given kind.
     */
    public void initial(@RenderView int renderType) {
        initial(null, renderType, null);
    }

    public void initial(RenderType renderType) {
        Log.d(TAG, "RTCIMIVideoView initial: renderType " + renderType);
        if (renderType != null) {
            mDisplayMode = renderType.getDisplayMode();
        }
        // mDisplayMode starts as Plane, so this throws only after a render type given here or to
        // changeVideoRender reported a null display mode.
        if (mDisplayMode == null)
            throw new IllegalArgumentException(" RenderType not be set !");
        // Without a type, a YUV preview plane render is built for the current mode.
        if (renderType == null) {
            renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(mDisplayMode);
        }
        // Always asks for the null decoder and NULL_VIEW, so the shown view is a
        // PhotoGLTextureView.
        initial(renderType, NULL_VIEW, new DecoderType(DecoderType.Type.DECODER_NULL));
    }


    /**
     * 初始化View
     *
     * @param renderType  渲染类型
     * @param renderView  渲染视图
     * @param decoderType 解码器 类型
     */
    public void initial(RenderType renderType, @RenderView int renderView,
                 DecoderType decoderType) {
        // The flag is set before building, so any later call, even with other arguments, is
        // ignored until release.
        if (isIsInitialled()) {
            Log.d(TAG, "initial: Initialled ");
            return;
        }
        this.mIsInitialled = true;
        createDisplayView(renderType, decoderType);
        setupView(renderView);
    }

    /**
     * 初始化一个 渲染器
     */
    public void initial(@NonNull RenderType renderType, @Nullable DecoderType decoderType) {
        // NULL_VIEW keeps the view built by createDisplayView from these two types.
        initial(renderType, NULL_VIEW, decoderType);
    }


    /**
     * @return 是否已经初始化
     */
    public boolean isIsInitialled() {
        return mIsInitialled;
    }

    /**
     * Plane and Plane_OSD count as flat; in other modes gestures on a video view go to its GL
     * render's handleScale and handleScroll.
     */
    public boolean isPlane() {
        return mDisplayMode == DisplayMode.Plane || mDisplayMode == DisplayMode.Plane_OSD;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the orientation read by setMinScale current.
        mIsLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onGlRealScale(float scale) {
        // A video view takes the gesture in every mode, through its GL render outside plane modes;
        // mPhotoView takes it only in plane modes, so otherwise it is ignored.
        if (getVideoGLTextureView() != null) {
            if (isPlane()) {
                getVideoGLTextureView().onGlRealScale(scale);
            } else {
                getVideoGLTextureView().getGlRender().handleScale(scale);
            }
        } else if (mPhotoView != null && isPlane()) {
            mPhotoView.onGlRealScale(scale);
        }
    }

    @Override
    public void onGlRealScaleEnd() {
        // Unlike the other gesture calls, this needs mPhotoView to be set.
        mPhotoView.onGlRealScaleEnd();
    }


    @Override
    public void onGlRealScroll(float xOffset, float yOffset) {
        if (getVideoGLTextureView() != null) {
            if (isPlane()) {
                getVideoGLTextureView().onGlRealScroll(xOffset, yOffset);
            } else {
                // The vertical offset is negated for the GL render, so a positive yOffset reaches
                // handleScroll as negative.
                getVideoGLTextureView().getGlRender().handleScroll(xOffset, -yOffset);
            }
        } else if (mPhotoView != null && isPlane()) {
            mPhotoView.onGlRealScroll(xOffset, yOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come from the specs, whatever their mode, not from the size measured by super.
        int mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mMeasureHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "onMeasure: mMeasureHeight " + mMeasureHeight + " mMeasureWidth " + mMeasureWidth);
        if (getVideoGLTextureView() != null) {
            getVideoGLTextureView().recalculateMaxOffset(mMeasureWidth, mMeasureHeight);
        }
        if (mPhotoView != null) {
            mPhotoView.recalculateMaxOffset(mMeasureWidth, mMeasureHeight);
        }
    }

    public void onPause() {
        if (mPhotoView == null) return;
        mPhotoView.onPause();
    }

    public void onResume() {
        Log.d(TAG, "onResume: ");
        if (mPhotoView == null) return;
        mPhotoView.onResume();
    }

    public void putVideoFrame(VideoFrame videoFrame) {
        // Needs a shown VideoGLTextureView, which exists only after initialising with NULL_VIEW
        // and a decoder type other than local photo or null.
        getVideoGLTextureView().putVideoFrame(videoFrame);
    }

    public void release() {
        // Clears the flag and removes the root layout, so a later initial() builds the only one.
        mIsInitialled = false;
        if (mPhotoView != null) {
            mPhotoView.release();
        }
        removeView(mRootLayout);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The request is still passed on, and a forced measure and layout at the current size is
        // posted after it.
        post(this::remeasureLayout);
    }

    public void setFullHeight() {
        if (getVideoGLTextureView() != null) {
            getVideoGLTextureView().setFullHeight();
        }
        if (mPhotoView != null) {
            mPhotoView.setFullHeight();
        }
    }

    @Override
    public void setIDisPlayCallback(IDisPlayCallback IDisPlayCallback) {
        if (getVideoGLTextureView() != null) {
            getVideoGLTextureView().setIDisPlayCallback(IDisPlayCallback);
        }
        if (mPhotoView != null) {
            mPhotoView.setIDisPlayCallback(IDisPlayCallback);
        }
    }

    public void setMinScale() {
        if (mPhotoView == null) return;
        // Landscape uses scale 1, portrait the default portrait initial scale.
        float scale = mIsLandscape ? 1f : ScaleConstants.DEFAULT_INIT_SCALE_P;
        mPhotoView.setScale(scale);
    }

    /**
     * 设置滑动方向回调
     */
    public void setOnViewGLClickListener(OnViewGlClickListener listener) {
        this.mClickListener = listener;
    }

    public void setVideoFrameSize(int width, int height) {
        // The cast needs FrameLayout params, which a FrameLayout parent supplies; params must
        // already exist, as they do once the view has been added to a parent.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
    }


    public void setVideoViewListener(IVideoViewListener videoViewListener) {
        this.mVideoViewListener = videoViewListener;
    }

    /**
     * Without a video view the callback is never called; otherwise the bitmap goes through
     * postSnap so onSnap runs on the main thread.
     */
    public void snap(SnapCallback callback) {
        if (getVideoGLTextureView() == null) {
            return;
        }
        getVideoGLTextureView().snap(bitmap -> postSnap(callback, bitmap));
    }

    public interface SnapCallback {
        void onSnap(Bitmap bitmap);
    }

    /**
     * Labels are left, right, top, down and their long_ forms, as chosen by handleFling.
     */
    public interface OnViewGlClickListener {
        // top left right down
        void onFling(String action);
    }

    public interface IVideoViewListener {
        void onVideoViewClick();
    }

}
