/*
 * Attaches to a view as its touch and layout listener and turns touch input into zoom and pan
 * calls on a GlDisPlayOperation. Each event goes first to a CustomGestureDetector, which reports
 * drags and pinches back through onDrag and onScale, and then to a platform GestureDetector that
 * handles double tap, fling and single tap. Drags become onGlRealScroll calls and pinches become
 * onGlRealScale calls, with the pinches gated by the current scale read back from the display
 * operation. A double tap animates between the minimum and mid scales with AnimationScaleRunnable.
 * The display operation is passed to CustomGestureDetector when that detector is built.
 */
package com.veldevan.decoder.videoview;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.veldevan.decoder.utils.CompatAnimoation;

public class PhotoViewAttach implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener {

    /**
     * A fling with more than this many pointers in either event is not passed to the fling
     * listener.
     */
    private static int maxFlingPointers = 1;
    /**
     * Length of the double-tap zoom animation in milliseconds.
     */
    private static int DEFAULT_ANIMATION_DURATION = 350;
    private View view;
    private OnScrollListener scrollListener;
    private int animationDuration = DEFAULT_ANIMATION_DURATION;
    /**
     * Range bounds used by setScale and by the gate in onScale.
     */
    private float minScale = 1f;
    private float maxScale = 3.0f;
    private Interpolator interpolator =
            new AccelerateDecelerateInterpolator();
    private boolean isIdle;
    private View.OnClickListener clickListener;
    private OnSingleFlingListener flingListener;
    private CustomGestureDetector scaleDragDetector;
    private GestureDetector gestureDetector;

    /**
     * Set on every touch and true only while exactly two pointers are down; onDrag ignores drags
     * while it is set.
     */
    private boolean isMultiTouch = false;
    // 显示的操作类
    private GlDisPlayOperation displayOperation;


    public PhotoViewAttach(View view) {
        this.view = view;
        // In a layout editor preview no listeners or detectors are created, so touches are not
        // handled.
        if (view.isInEditMode()) { return; }
        bindListeners();
        initGestureDetectors();
    }

    public PhotoViewAttach(View view, GlDisPlayOperation displayOperation) {
        this.view = view;
        this.displayOperation = displayOperation;
        if (view.isInEditMode()) { return; }
        bindListeners();
        initGestureDetectors();
    }

    private void initGestureDetectors() {
        // Built after displayOperation is assigned, because it receives that field's value at this
        // point.
        scaleDragDetector = new CustomGestureDetector(view.getContext(), this, displayOperation);
        gestureDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        try {
                            float scale = getScale();
                            float x = e.getX();
                            float y = e.getY();
                            // Goes to the minimum when the scale lies between the minimum and the
                            // mid scale, and otherwise goes to the mid scale. With a mid scale of
                            // 1.5, 1.2 goes to 1, while 1 or 2 goes to 1.5. setScale drops any
                            // target outside 1–3.
                            if (scale != getMinScale() && !(scale > getMidScale())) {
                                setScale(getMinScale(), x, y, true);
                            } else {
                                setScale(getMidScale(), x, y, true);
                            }
                        } catch (ArrayIndexOutOfBoundsException ignored) {
                        }
                        // An ArrayIndexOutOfBoundsException thrown inside the try is swallowed,
                        // and the tap still counts as handled.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
                        if (flingListener != null) {
                            boolean handled = true;
                            // A two-finger fling returns false without calling the listener,
                            // because && stops before reaching it.
                            if (e1.getPointerCount() > maxFlingPointers
                                    || e2.getPointerCount() > maxFlingPointers) {
                                handled = false;
                            }
                            return handled && flingListener.onFling(e1, e2, velocityX, velocityY);
                        }
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                            float distanceY) {

                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A single tap is confirmed only after the detector rules out a double
                        // tap, so a double tap does not also click.
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                        return super.onSingleTapConfirmed(e);
                    }
                });
    }

    private void bindListeners() {
        // Becoming the touch listener replaces any touch listener the view already had.
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Returns the current mid scale value
     *
     * @return the current mid scale value
     */
    public float getMidScale() {
        // Delegated on every call rather than stored, so a change on the display operation's side
        // takes effect at once.
        return displayOperation.getMidRatio();
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Returns the current scale value
     *
     * @return the current scale value
     */
    public float getScale() {
        Log.d("getScale", "getScale: " + displayOperation.getGlRatio());
        return displayOperation.getGlRatio();
    }

    /**
     * Whether the user is currently dragging the view
     *
     * @return true if the user is currently dragging, false otherwise
     */
    public boolean isDragging() {
        if (scaleDragDetector != null) {
            return scaleDragDetector.isDragging();
        }
        return false;
    }

    public boolean isScaling() {
        if (scaleDragDetector != null) {
            return scaleDragDetector.isScaling();
        }
        return false;
    }

    @Override public void onDrag(float dx, float dy) {
        // Pans are dropped while pinching or while two pointers are down, so a pinch does not also
        // scroll.
        if (!scaleDragDetector.isScaling() && !isMultiTouch) {
            if (displayOperation != null) {
                displayOperation.onGlRealScroll(dx, dy);
            }
        }
    }

    @Override public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                         int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override public void onScale(float scaleFactor, float focusX, float focusY) {
        // Lets a step through when the current scale is inside 1–3, or when the step points back
        // toward that range. At 3.2, a factor of 0.8 passes but 1.1 does not; at 0.9, only factors
        // above 1 pass. The value is forwarded unchanged, whether it is a pinch factor or an
        // absolute scale from the animation.
        if ((getScale() <= maxScale || scaleFactor < 1f) && (getScale() >= minScale
                || scaleFactor > 1f)) {
            displayOperation.onGlRealScale(scaleFactor);
        }
    }

    @Override public void onScaleEnd() {
        displayOperation.onGlRealScaleEnd();
    }

    @Override public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = false;
        int pointerCount = ev.getPointerCount();
        isMultiTouch = pointerCount == 2;

        if (scaleDragDetector != null) {
            // State is sampled before and after the event, so isIdle is true only when the event
            // neither began, continued nor ended a scale or a drag.
            boolean wasScaling = scaleDragDetector.isScaling();
            boolean wasDragging = scaleDragDetector.isDragging();
            handled = scaleDragDetector.onTouchEvent(ev);
            boolean didntScale = !wasScaling && !scaleDragDetector.isScaling();
            boolean didntDrag = !wasDragging && !scaleDragDetector.isDragging();
            isIdle = didntScale && didntDrag;
        }

        // Both detectors see every event, and the result is true if either one consumed it.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            handled = true;
        }
        return handled;
    }


    public void setGlDisPlayOperation(GlDisPlayOperation operation) {
        this.displayOperation = operation;
    }


    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }


    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener onFlingListener) {
        this.flingListener = onFlingListener;
    }

    /**
     * Set the zoomable scale to an absolute amount at the given focal point
     *
     * @param scale a float representing the absolute amount this view should be scaled by
     * @param focalX the focus point on the x-axis
     * @param focalY the focus point on the y-axis
     * @param animate whether or not to animate the zooming
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Check to see if the scale is within bounds
        if (scale < minScale || scale > maxScale) {
            // Targets outside the range are ignored and nothing changes.
            return;
        }
        if (animate) {
            view.post(
                    new AnimationScaleRunnable(getScale(), scale, focalX, focalY));
        }
    }

    /**
     * Animates from startScale to targetScale by recomputing the scale from wall-clock time on
     * each frame, so dropped frames make the steps larger rather than making the animation longer.
     */
    private class AnimationScaleRunnable implements Runnable {

        private final float startScale;
        private final float targetScale;
        private final float focalX;
        private final float focalY;
        private final long startTime;

        public AnimationScaleRunnable(float startScale, float targetScale, float focalX,
                                      float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            // Timing starts at construction, before the post, so any delay before the first run
            // counts toward the duration.
            this.startTime = System.currentTimeMillis();
            this.startScale = startScale;
            this.targetScale = targetScale;
        }

        private float getInterpolatedFraction() {
            float elapsed = (System.currentTimeMillis() - startTime) * 1.0f;
            // Clamped at 1 so the last frame lands exactly on targetScale. At 175 ms out of 350, t
            // is 0.5, and the accelerate-decelerate curve also gives 0.5 there.
            float t = Math.min(1f, elapsed / animationDuration);
            return interpolator.getInterpolation(t);
        }

        @Override
        public void run() {
            float interpolatedFraction = getInterpolatedFraction();
            // Going from 1 to 1.5, a fraction of 0.5 gives 1.25.
            float interpolatedScale =
                    startScale + (targetScale - startScale) * interpolatedFraction;
            // Each frame sends an absolute scale through onScale, so it passes the same range gate
            // as a pinch.
            onScale(interpolatedScale, focalX, focalY);
            // Reposts itself on the next animation frame until the fraction reaches 1, then stops.
            if (interpolatedFraction < 1f) {
                CompatAnimoation.postOnAnimation(view, this);
            } else {
                Log.d("", "run:CompatAnimoation postOnAnimation");
            }
        }
    }
}
