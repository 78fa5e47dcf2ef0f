/*
 * Draws loading progress as a filled strip whose width follows the percentage, and hides itself
 * once loading reaches 100.
 */
package com.veldevan.base.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.just.agentweb.BaseIndicatorView;

/**
 * The thin progress line over the top of a web page while it loads.
 */
public class IMIWebIndicator extends BaseIndicatorView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public IMIWebIndicator(Context context) {
        super(context);
        // Needed so onDraw is called; a layout view skips its own drawing unless told otherwise.
        setWillNotDraw(false);
        mPaint.setColor(0xFF496EE0);
        // Two density-independent pixels tall: on a screen of density 3 that is 6 pixels.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * getResources().getDisplayMetrics().density)));
    }

    @Override
    public void setProgress(int newProgress) {
        // Clamped to 0 to 100, so 150 draws a full bar and hides it, and -5 draws nothing.
        mProgress = Math.max(0, Math.min(100, newProgress));
        invalidate();
        if (mProgress >= 100) {
            hide();
        }
    }

    @Override
    public void reset() {
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill grows from the left: progress 40 on a 1080-pixel-wide view covers 432 pixels.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
