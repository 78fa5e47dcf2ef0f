/*
 * Points are numbered 0 to 8 row by row and mapped to cell centres from that index. The selection
 * is an ordered list of indices: touch events append to it, and onDraw paints the dots and the
 * joining line from it. mTouchX and mTouchY hold the finger's position, or -1 when no finger is
 * down. A single Runnable clears the pad, and every clear and every new error first removes it, so
 * at most one delayed clear is pending.
 */
package com.veldevan.imihome.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 pad of points that the finger joins into a pattern. Each point is joined once; the
 * pattern is handed to the listener as it grows and when the finger lifts. The owner clears the
 * pad, or shows it in the error colour for a while before it clears.
 */
public class GestureLockView extends View {
    private static final int SIZE = 3;
    private static final int COLOR_NORMAL = Color.parseColor("#FFB0B0B0");
    private static final int COLOR_SELECTED = Color.parseColor("#FF1E88E5");
    private static final int COLOR_ERROR = Color.parseColor("#FFE53935");

    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Joined point indices in joining order; no index appears twice.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    private OnGestureLockListener mListener;
    private boolean mError;
    private float mTouchX = -1;
    private float mTouchY = -1;
    /**
     * One instance is kept so that removeCallbacks matches the Runnable postDelayed queued.
     */
    private final Runnable mClearRunnable = this::clearView;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels.
        mLinePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setGestureLockListener(OnGestureLockListener listener) {
        mListener = listener;
    }

    /** Empties the pad. */
    public void clearView() {
        // Drops a pending error clear, so it cannot wipe a pattern drawn after it.
        removeCallbacks(mClearRunnable);
        mSelected.clear();
        mError = false;
        mTouchX = mTouchY = -1;
        invalidate();
    }

    /** Shows the pattern in the error colour, then clears the pad after millis. */
    public void showErrorStatus(long millis) {
        mError = true;
        invalidate();
        removeCallbacks(mClearRunnable);
        postDelayed(mClearRunnable, millis);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height follows width unless it is fixed exactly; the view is then made square at the
        // smaller side.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float cellSize() {
        // Each of the three cells is a third of the shorter side: a 300 px view gives 100 px
        // cells.
        return Math.min(getWidth(), getHeight()) / (float) SIZE;
    }

    private float centerX(int index) {
        // The column is index % 3 and the row is index / 3, so index 5 sits at (2.5, 1.5) cells.
        return (index % SIZE + 0.5f) * cellSize();
    }

    private float centerY(int index) {
        return (index / SIZE + 0.5f) * cellSize();
    }

    /** The point under (x, y), within a third of a cell of its centre, or -1. */
    private int pointAt(float x, float y) {
        // The hit radius is a third of a cell, twice the drawn dot radius of a sixth; with 100 px
        // cells that is 33.3 px against 16.7 px.
        float radius = cellSize() / 3f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private String pattern() {
        StringBuilder sb = new StringBuilder();
        for (int index : mSelected) {
            sb.append(index);
        }
        return sb.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes the last pattern and any error shown; returning true keeps
                // MOVE and UP events coming.
                clearView();
                if (mListener != null) {
                    mListener.onStarted();
                }
                touch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                touch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The finger position is reset so the trailing line is not drawn, and the pattern
                // stays on screen until cleared. onComplete runs even when no point was joined,
                // then with an empty string.
                mTouchX = mTouchY = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onComplete(pattern());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void touch(float x, float y) {
        mTouchX = x;
        mTouchY = y;
        int index = pointAt(x, y);
        // Only a point not yet joined is added and reported, so onProgress runs once per new
        // point.
        if (index >= 0 && !mSelected.contains(index)) {
            mSelected.add(index);
            if (mListener != null) {
                mListener.onProgress(pattern());
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int active = mError ? COLOR_ERROR : COLOR_SELECTED;
        float radius = cellSize() / 6f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            mPointPaint.setColor(mSelected.contains(i) ? active : COLOR_NORMAL);
            canvas.drawCircle(centerX(i), centerY(i), radius, mPointPaint);
        }
        if (mSelected.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(centerX(mSelected.get(0)), centerY(mSelected.get(0)));
        for (int i = 1; i < mSelected.size(); i++) {
            path.lineTo(centerX(mSelected.get(i)), centerY(mSelected.get(i)));
        }
        // The line reaches on to the finger only while it is down.
        if (mTouchX >= 0) {
            path.lineTo(mTouchX, mTouchY);
        }
        mLinePaint.setColor(active);
        canvas.drawPath(path, mLinePaint);
    }
}
