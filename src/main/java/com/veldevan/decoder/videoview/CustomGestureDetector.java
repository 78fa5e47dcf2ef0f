/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on an OnGestureListener.
 * onTouchEvent feeds each event first to a platform ScaleGestureDetector and then to handleTouch.
 * The scale listener multiplies each pinch step by the display's current GL ratio, and it sets
 * isOnScaleBegin, which handleTouch reads to suppress drags during a pinch. handleTouch follows
 * one active pointer to compute drag deltas, and a VelocityTracker obtained on each down and
 * recycled on up or cancel supplies the fling velocity.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.veldevan.decoder.utils.Utils;

public class CustomGestureDetector {
    /**
     * Marks that no pointer is active; in that case the index lookup at the end of handleTouch
     * falls back to pointer id 0.
     */
    private static final int INVALID_POINTER_ID = -1;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of the active pointer within the latest event, re-resolved from activePointerId after
     * every event.
     */
    private int activePointerIndex = 0;

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;

    private ScaleGestureDetector scaleDetector;

    private float lastScaleFactor;

    /**
     * True between onScaleBegin and onScaleEnd; while set, moves past the slop do not produce drag
     * callbacks.
     */
    public boolean isOnScaleBegin;

    private VelocityTracker velocityTracker;
    private boolean             dragging;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Density-scaled values from ViewConfiguration: the drag start threshold and the minimum fling
     * speed in pixels per second.
     */
    private final float touchSlop;
    private final float minFlingVelocity;

    private Context context;

    private OnGestureListener gestureListener;

    private GlDisPlayOperation glOperation;

    public CustomGestureDetector(Context context, OnGestureListener gestureListener, GlDisPlayOperation glOperation) {
        this.context = context;
        this.glOperation = glOperation;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.gestureListener = gestureListener;
        initScaleDetector();
    }

    /**
     * If activePointerIndex is not valid for this event and getX throws, falls back to the first
     * pointer's x.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private void initScaleDetector() {
        scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // NaN or infinite factors never reach the listener; returning false makes the
                // detector keep accumulating span change until a step is handled.
                if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
                    float glRatio = glOperation.getGlRatio();
                    Log.d("", "onScale: " + glRatio);
                    // The per-event factor is multiplied by the view's current ratio, so the
                    // listener receives a target scale: a ratio of 1.5 and a step of 1.1 give
                    // 1.65.
                    gestureListener.onScale(scaleFactor * glRatio, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Log.d("", "onScaleBegin: " + detector.getScaleFactor());
                isOnScaleBegin = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isOnScaleBegin = false;
                lastScaleFactor = detector.getScaleFactor();
                gestureListener.onScaleEnd();
                Log.d("", "onScaleEnd: " + detector.getScaleFactor());
            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture makes the first finger active, starts a fresh velocity tracker and
                // resets dragging, so the slop test starts again from this point.
                activePointerId = ev.getPointerId(0);

                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);

                }

                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = Utils.getPointerIndex(ev.getAction()); // 获取实际的触摸操作的PointerIndex
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, another pointer takes over (index 1 if index 0
                    // lifted, otherwise 0) and the last touch is rebased so the next move produces
                    // no jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;

                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // The last touch only advances when a drag is dispatched, so deltas are measured
                // from the last reported position, or from the down point before the slop is
                // crossed.
                if (dragging && !isOnScaleBegin) {
                    gestureListener.onDrag(dx, dy);

                    lastTouchX = x;
                    lastTouchY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;
                if (dragging) {
                    if (null != velocityTracker) {
                        lastTouchX = getActiveX(ev);
                        lastTouchY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        // A unit of 1000 milliseconds makes the computed velocities pixels per
                        // second, matching minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is greater than minVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // The fling starts at the lift position, and the velocities are passed
                            // negated.
                            gestureListener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // findPointerIndex returns -1 when the id is absent; getActiveX and getActiveY then fall
        // back through their exception path.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);

        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * The scale detector sees every event before handleTouch, so isOnScaleBegin is already current
     * for the move check. An IllegalArgumentException, as thrown for bad pointer indices, is
     * swallowed and the event is still reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            event.getPointerCount();
            scaleDetector.onTouchEvent(event);
            return handleTouch(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
