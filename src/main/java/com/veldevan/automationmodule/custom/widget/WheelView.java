/*
 * Keeps the data list, the index of the middle row and a pixel offset, and draws up to seven rows
 * around that index so that partly scrolled rows at the edges still show. Each touch move feeds
 * moveBy, which turns the accumulated offset into whole-row steps. Lifting the finger snaps the
 * offset back to zero and reports the selection. setData and scrollTo both clamp the index into
 * the list's range.
 */
package com.veldevan.automationmodule.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldevan.automationmodule.custom.annotation.ScrollState;
import com.veldevan.automationmodule.custom.contract.OnWheelChangedListener;
import com.veldevan.automationmodule.custom.contract.TextProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items (hours, minutes, values): the middle row is the current item. Dragging
 * moves it row by row and it settles on the nearest row; the listener hears the scroll, the state
 * (ScrollState) and the item selected.
 */
public class WheelView extends View {
    /**
     * The number of rows the preferred height holds: 5 rows of 40 dp give 200 dp when the parent
     * leaves the height open.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<Object> mData = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40 dp in pixels, for example 120 px at density 3; every row step, the drawing and the two
     * divider lines use it.
     */
    private final int mItemHeight;
    private OnWheelChangedListener mListener;
    private int mCurrentPosition;
    /** Pixels dragged away from the current row, upwards positive. */
    private float mOffset;
    /**
     * The Y of the previous touch event, so each move applies only the distance travelled since
     * then.
     */
    private float mLastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mItemHeight = (int) (40 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * density);
        mPaint.setColor(Color.GRAY);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextSize(20 * density);
        mSelectedPaint.setColor(Color.BLACK);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(density);
    }

    public void setData(List<?> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Keeps the old index if it still fits. Shrinking the list to 3 items moves index 7 to 2,
        // and an empty list gives 0 because max is applied last.
        mCurrentPosition = Math.max(0, Math.min(mCurrentPosition, mData.size() - 1));
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        mListener = listener;
    }

    /** The item in the middle row, or null while the wheel is empty. */
    public Object getCurrentItem() {
        return mData.isEmpty() ? null : mData.get(mCurrentPosition);
    }

    /**
     * Puts the item at position in the middle row (out of range is clamped). Posted, as the
     * picker's wheel does, so a page may scroll before it sets the data (AddTimingActivity).
     */
    public void scrollTo(int position) {
        post(() -> {
            if (mData.isEmpty()) {
                return;
            }
            mCurrentPosition = Math.max(0, Math.min(position, mData.size() - 1));
            mOffset = 0;
            invalidate();
            // The listener hears the selection even when the position is unchanged.
            if (mListener != null) {
                mListener.onWheelSelected(this, mCurrentPosition);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        // Width defaults to four times the selected text size, so 20 dp text gives 80 dp.
        int width = resolveSize((int) (mSelectedPaint.getTextSize() * 4), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines frame the middle row, half a row above and half a row below the center.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        // One extra row is drawn on each side, so i runs from -3 to 3 and a row sliding in from
        // the edge appears before it is fully inside.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = mCurrentPosition + i;
            if (position < 0 || position >= mData.size()) {
                continue;
            }
            // Rows shift up by mOffset; with an offset of 10 px, the middle row is drawn 10 px
            // above the center.
            float y = centerY + i * mItemHeight - mOffset;
            Paint paint = i == 0 && Math.abs(mOffset) < mItemHeight / 2f ? mSelectedPaint : mPaint;
            // Centers the text vertically on y, because drawText places the baseline and the
            // ascent is negative.
            canvas.drawText(textOf(mData.get(position)), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    private static String textOf(Object item) {
        if (item instanceof TextProvider) {
            return ((TextProvider) item).provideText();
        }
        return String.valueOf(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel declines touches, so they go on to the parent.
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onWheelScrollStateChanged(this, ScrollState.DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // An upward finger movement gives a positive dy, which matches the direction of
                // mOffset.
                float dy = mLastY - event.getY();
                mLastY = event.getY();
                moveBy(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the rows by dy pixels, stepping the current row whenever half a row is passed. */
    private void moveBy(float dy) {
        mOffset += dy;
        // With 120 px rows, an offset of 70 exceeds 60, so the index moves on one item and the
        // offset becomes -50; a fast drag can step several rows in one call.
        while (mOffset > mItemHeight / 2f && mCurrentPosition < mData.size() - 1) {
            mCurrentPosition++;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2f && mCurrentPosition > 0) {
            mCurrentPosition--;
            mOffset += mItemHeight;
        }
        // Past either end the wheel does not move further.
        if (mCurrentPosition == 0 && mOffset < 0 || mCurrentPosition == mData.size() - 1 && mOffset > 0) {
            mOffset = 0;
        }
        if (mListener != null) {
            // Reports this move's raw dy, truncated to an int, even when the end stop cancelled
            // it.
            mListener.onWheelScrolled(this, (int) dy);
        }
        invalidate();
    }

    /**
     * Snaps straight onto the current row without animation, then reports idle and the selected
     * index, even when the drag did not change it.
     */
    private void settle() {
        mOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onWheelScrollStateChanged(this, ScrollState.IDLE);
            mListener.onWheelSelected(this, mCurrentPosition);
        }
    }
}
