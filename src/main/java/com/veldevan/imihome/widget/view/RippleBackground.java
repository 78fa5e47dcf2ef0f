/*
 * Draws three concentric, translucent circles that grow from the centre to half the shorter side
 * and fade as they grow, all driven by one repeating animator. startRippleAnimation must be called
 * before anything is drawn, because onDraw returns early while no animator exists. Each animator
 * tick stores the progress in mProgress and invalidates the view. onDraw then spreads the three
 * rings a third of a cycle apart.
 */
package com.veldevan.imihome.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * The background of the nearby scan: rings that grow from the centre and fade, over and over,
 * while the scan runs.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLES = 3;
    private static final long DURATION = 3000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; without this call the rings never appear.
        setWillNotDraw(false);
        mPaint.setColor(Color.parseColor("#FF1E88E5"));
    }

    public void startRippleAnimation() {
        // A second call while the animator is running keeps the current cycle instead of stacking
        // a second animator.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // Stops the endless updates once the view leaves the window. A later
            // startRippleAnimation builds a new animator, because the cancelled one is no longer
            // running.
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLES; i++) {
            // With progress 0.5 the rings sit at fractions 0.5, 0.833 and 0.167, so one ring is
            // always near the centre and another near the edge.
            float fraction = (mProgress + i / (float) RIPPLES) % 1f;
            // Alpha falls linearly from 102 at the centre to 0 at full radius; at fraction 0.5 it
            // is 51.
            mPaint.setAlpha((int) (255 * (1f - fraction) * 0.4f));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, mPaint);
        }
    }
}
