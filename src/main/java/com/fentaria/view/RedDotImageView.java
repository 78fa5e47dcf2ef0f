/*
 * Image view that draws a red badge with a count over its top-right corner, after the image itself
 * is drawn. setNumHint stores the count and invalidates. onDraw skips the badge for zero or
 * negative values and caps the label at "99+".
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a red dot holding the number of unread items at its top right; no dot for 0.
 */
public class RedDotImageView extends AppCompatImageView {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNum;

    public RedDotImageView(Context context) {
        this(context, null);
    }

    public RedDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Text size follows the user's font scale (scaledDensity), while the badge radius below
        // uses plain density.
        mTextPaint.setTextSize(9 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNumHint(int num) {
        mNum = num;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNum <= 0) {
            return;
        }
        // The radius is 7dp and the circle touches the top and right edges, so at density 2 its
        // center is at (width - 14, 14).
        float radius = 7 * getResources().getDisplayMetrics().density;
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, mDotPaint);
        String text = mNum > 99 ? "99+" : String.valueOf(mNum);
        // Subtracting half of descent plus ascent (ascent is negative) moves the baseline so the
        // glyphs are vertically centered on cy.
        canvas.drawText(text, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
