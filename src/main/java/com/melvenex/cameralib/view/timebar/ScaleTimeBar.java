/*
 * Draws a horizontal timeline at a fixed scale of one hour per view width, with the current time
 * pinned under a center line and the recorded spans drawn as bars around it. onTouchEvent shifts
 * mCurrentTime by each drag step's pixel delta, converted through millisPerPixel, then redraws and
 * reports the move to the listener; release or cancel reports the final time together with a
 * hasTimeItem lookup. onDraw maps times to x with the same millisPerPixel, so drawing and dragging
 * always agree on the scale. setTimeItems and setCurrentTime replace the state from outside and
 * trigger a redraw.
 */
package com.melvenex.cameralib.view.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvenex.cameralib.model.TimeItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal time bar of the playback page. The cursor stays in the middle and marks the current
 * time; the recorded spans are drawn around it at a fixed scale. Dragging moves the time under the
 * cursor: each move is reported, and on release the time is reported with whether a recording
 * lies there.
 */
public class ScaleTimeBar extends View {

    /**
     * Receives every drag step through onBarMove and one onBarMoveFinish per gesture, whose isFind
     * tells whether a recorded span covers the final time.
     */
    public interface OnBarMoveListener {
        void onBarMove(long time);

        void onBarMoveFinish(long time, boolean isFind);
    }

    /** 一屏显示的毫秒数 */
    private static final long SCREEN_SPAN_MILLIS = 60 * 60 * 1000L;
    /**
     * Spacing of tick marks and time labels; ticks fall on multiples of ten minutes counted from
     * the epoch.
     */
    private static final long SCALE_STEP_MILLIS = 10 * 60 * 1000L;

    /**
     * The view's own list: setTimeItems copies the references into it, so later changes to the
     * caller's list don't show here, while getTimeItems hands out this live list.
     */
    private final List<TimeItem> mTimeItems = new ArrayList<>();
    /**
     * Time under the center line, in epoch ms; it holds the construction time until setCurrentTime
     * or a drag changes it.
     */
    private long mCurrentTime = System.currentTimeMillis();
    private OnBarMoveListener mOnBarMoveListener;
    private boolean mIsPress;
    /**
     * X of the previous touch event; each move uses the delta since then, not since the press.
     */
    private float mLastX;
    private final Paint mItemPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Formats tick labels as hour:minute in the default time zone.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public ScaleTimeBar(Context context) {
        this(context, null);
    }

    public ScaleTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemPaint.setColor(Color.parseColor("#8032BAC0"));
        mLinePaint.setColor(Color.parseColor("#32BAC0"));
        mLinePaint.setStrokeWidth(3);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(24);
    }

    public void setOnBarMoveListener(OnBarMoveListener listener) {
        mOnBarMoveListener = listener;
    }

    /**
     * Null just clears the spans.
     */
    public void setTimeItems(List<TimeItem> timeItems) {
        mTimeItems.clear();
        if (timeItems != null) {
            mTimeItems.addAll(timeItems);
        }
        invalidate();
    }

    public List<TimeItem> getTimeItems() {
        return mTimeItems;
    }

    public void clearTimeItems() {
        mTimeItems.clear();
        invalidate();
    }

    public void setCurrentTime(long time) {
        mCurrentTime = time;
        invalidate();
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public boolean isPress() {
        return mIsPress;
    }

    /**
     * True when a recorded span covers the time.
     */
    public boolean hasTimeItem(long time) {
        // Linear scan with both ends inclusive, so a time equal to a span's startTime or endTime
        // counts as covered.
        for (TimeItem item : mTimeItems) {
            if (item.startTime <= time && time <= item.endTime) {
                return true;
            }
        }
        return false;
    }

    private float millisPerPixel() {
        // Before layout the width is 0; using 1 avoids dividing by zero and yields 3,600,000 ms
        // per pixel. With a width of 1080 px, one pixel is about 3,333 ms.
        int width = getWidth() > 0 ? getWidth() : 1;
        return (float) SCREEN_SPAN_MILLIS / width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsPress = true;
                mLastX = event.getX();
                // Returning true on down claims the gesture, so the move and up events keep coming
                // to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example at 1080 px: a 30 px drag to the right gives a dx of 30 and moves the
                // time back by about 30 × 3,333 ≈ 100,000 ms.
                float dx = event.getX() - mLastX;
                mLastX = event.getX();
                // dragging the bar to the right shows earlier times under the cursor
                mCurrentTime -= (long) (dx * millisPerPixel());
                invalidate();
                if (mOnBarMoveListener != null) {
                    mOnBarMoveListener.onBarMove(mCurrentTime);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so the listener gets one finish per gesture, with isFind
            // taken from hasTimeItem.
            case MotionEvent.ACTION_CANCEL:
                mIsPress = false;
                if (mOnBarMoveListener != null) {
                    mOnBarMoveListener.onBarMoveFinish(mCurrentTime, hasTimeItem(mCurrentTime));
                }
                return true;
        }
        // Any other action goes to View's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float center = width / 2f;
        float mpp = millisPerPixel();
        // The visible window spans half an hour on each side of the current time, because center ×
        // mpp is half of SCREEN_SPAN_MILLIS.
        long left = mCurrentTime - (long) (center * mpp);
        long right = mCurrentTime + (long) (center * mpp);
        for (TimeItem item : mTimeItems) {
            // Spans wholly outside the window are skipped; partly visible ones are clipped to the
            // view edges in drawRect.
            if (item.endTime < left || item.startTime > right) {
                continue;
            }
            // Time to x is the inverse of the drag conversion: at 1080 px, a span starting 10
            // minutes before the current time starts at 540 − 600,000 / 3,333 ≈ 360 px.
            float x1 = center + (item.startTime - mCurrentTime) / mpp;
            float x2 = center + (item.endTime - mCurrentTime) / mpp;
            // Bars fill the lower two thirds, leaving the top for the ticks and labels.
            canvas.drawRect(Math.max(0, x1), height / 3f, Math.min(width, x2), height, mItemPaint);
        }
        // left − left % step rounds the start down to a ten-minute mark, so the first tick sits at
        // or before the left edge; a left of 1,000,000 ms gives a first tick at 600,000 ms.
        for (long t = left - left % SCALE_STEP_MILLIS; t <= right; t += SCALE_STEP_MILLIS) {
            float x = center + (t - mCurrentTime) / mpp;
            canvas.drawLine(x, 0, x, height / 4f, mTextPaint);
            // The label sits just right of its tick, one text height below the tick's end.
            canvas.drawText(mFormat.format(new Date(t)), x + 4, height / 4f + mTextPaint.getTextSize(), mTextPaint);
        }
        // The center line is drawn last, so it stays on top of the spans and ticks.
        canvas.drawLine(center, 0, center, height, mLinePaint);
    }
}
