/*
 * Draws the 27 index letters evenly down the view's height and turns the y position of a touch
 * into one of them. onMeasure asks for a width of two text sizes and a height of 1.5 text sizes
 * per letter. onDraw and onTouchEvent both split the actual height into equal cells, so the letter
 * drawn in a cell and the letter picked there always match. mSelected links them: a touch sets it
 * and the draw highlights it, the listener hears only when it changes, and lifting the finger
 * clears it.
 */
package com.veldevan.imihome.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z (and #) index down the side of the country lists: touching or sliding over a letter
 * hands that letter to the listener, which scrolls the list to its section.
 */
public class PointerSideBar extends View {
    private static final String[] INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener mListener;
    /**
     * -1 means no letter is held; no row index equals it, so every letter is drawn grey.
     */
    private int mSelected = -1;

    public PointerSideBar(Context context) {
        this(context, null);
    }

    public PointerSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 11 scaled pixels, so it follows the user's font size; at scaledDensity 3
        // this is 33 px.
        mPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (mPaint.getTextSize() * 2), widthMeasureSpec);
        // With 33 px text this asks for a width of 66 px and a height of 33 × 1.5 × 27 = 1336 px.
        // Both are only requests that the parent's measure spec may override.
        int height = resolveSize((int) (mPaint.getTextSize() * 1.5f * INDEX.length), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) INDEX.length;
        for (int i = 0; i < INDEX.length; i++) {
            mPaint.setColor(i == mSelected ? Color.parseColor("#FF1E88E5") : Color.parseColor("#FF7F7F7F"));
            // Subtracting half of descent plus ascent (ascent is negative) puts the middle of the
            // glyph on the middle of the cell rather than its baseline.
            float y = cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(INDEX[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: with a height of 1350 and y of 700, 700 / 1350 × 27 = 14, which is the
                // letter O. A finger dragged above or below the view gives a negative or too-large
                // index, which is clamped to A or #.
                int index = (int) (event.getY() / getHeight() * INDEX.length);
                index = Math.max(0, Math.min(INDEX.length - 1, index));
                // Sliding within one cell fires nothing more, so the listener is called once for
                // each letter entered.
                if (index != mSelected) {
                    mSelected = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onSelectIndexItem(INDEX[index]);
                    }
                }
                // Returning true on ACTION_DOWN keeps the following move events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
