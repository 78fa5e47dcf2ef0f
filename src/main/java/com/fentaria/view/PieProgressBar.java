/*
 * Draws a filled pie wedge whose sweep follows a clamped percentage, and can mirror that value as
 * text in an external TextView. setPercent clamps the value, updates the text and invalidates.
 * onDraw then fits the largest square inside the padding and sweeps from the top.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * A pie that fills clockwise from the top with the percent (0 to 100), shown also as "n%" in
 * the percent view, or as a text with the percent when one is set.
 */
public class PieProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mPercent;
    private TextView mPercentView;

    public PieProgressBar(Context context) {
        this(context, null);
    }

    public PieProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#4A90E2"));
    }

    public void setPercentView(TextView percentView) {
        mPercentView = percentView;
    }

    public void setPercent(float percent) {
        // Clamped to 0..100 before it reaches the text or the sweep, so 150 becomes 100 and -5
        // becomes 0.
        mPercent = Math.max(0f, Math.min(100f, percent));
        if (mPercentView != null) {
            // The cast truncates, so 42.9 shows as 42%.
            mPercentView.setText(String.format(Locale.US, "%d%%", (int) mPercent));
        }
        invalidate();
    }

    /** Shows the text with the percent after it ("Installing 40%") and fills the pie to it. */
    public void setShowText(String text, int percent) {
        // setPercent writes the plain "n%" first, and the lines below overwrite it with the
        // prefixed text using the already clamped value.
        setPercent(percent);
        if (mPercentView != null) {
            mPercentView.setText(String.format(Locale.US, "%s %d%%", text, (int) mPercent));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Side of the square that fits inside the padded area. For 200x120 with no padding it is
        // 120, and the offsets below center it at left 40, top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mOval.set(left, top, left + size, top + size);
        // A start angle of -90 is twelve o'clock, and the sweep is 3.6 degrees per percent, drawn
        // clockwise. Passing true for useCenter closes the arc into a wedge.
        canvas.drawArc(mOval, -90f, 360f * mPercent / 100f, true, mPaint);
    }
}
