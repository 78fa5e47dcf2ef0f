/*
 * Draws a grey full track with a blue arc over it, both 4 dp strokes; the setters store values and
 * request a redraw.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the current progress out of the max.
 */
public class CircleProgressView extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.parseColor("#E5E5E5"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#4A90E2"));
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setCurrentProgress(int progress) {
        // Clamped against the max at the time of the call, so 150 with max 100 is stored as 100.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        // The oval is the largest centred square inset by half the stroke, so the stroke stays
        // inside the view.
        mOval.set((getWidth() - size) / 2f + half, (getHeight() - size) / 2f + half,
                (getWidth() + size) / 2f - half, (getHeight() + size) / 2f - half);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // No arc for a max of 0 or less, where the share of progress is undefined.
        if (mMax > 0) {
            // Starts at -90 degrees, the top, sweeping clockwise: 25 of 100 sweeps 90 degrees,
            // ending at the right.
            canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mProgressPaint);
        }
    }
}
