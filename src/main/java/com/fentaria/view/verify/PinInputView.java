/*
 * Keeps the entered digits in a buffer of at most four and repaints all four boxes after every
 * change. Each box shows a dot and a colored border taken from the buffer's length. The error look
 * is not kept as state, so any later repaint drops it.
 */
package com.fentaria.view.verify;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four boxes for a PIN: each added digit fills the next box (shown as a dot), delete empties
 * the last one, and showError marks the boxes red until the next change.
 */
public class PinInputView extends LinearLayout {
    public static final int PIN_LENGTH = 4;
    private final StringBuilder mPin = new StringBuilder();
    private final TextView[] mBoxes = new TextView[PIN_LENGTH];

    public PinInputView(Context context) {
        this(context, null);
    }

    public PinInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        // A fifth of the box size on each side, e.g. 88px boxes at density 2 give 17px margins.
        int margin = size / 5;
        for (int i = 0; i < PIN_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(Color.parseColor("#333333"));
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(box, lp);
            mBoxes[i] = box;
        }
        // Paints the empty boxes so the grey borders show before any input.
        paint(false);
    }

    /** Adds the digit (when a box is free) and returns the digits entered so far. */
    public String add(int digit) {
        // When all four are filled the call changes nothing, so an error mark stays.
        if (mPin.length() < PIN_LENGTH) {
            mPin.append(digit);
            paint(false);
        }
        // Returns the whole buffer either way, so a caller can check for length 4.
        return mPin.toString();
    }

    public void delete() {
        if (mPin.length() > 0) {
            mPin.deleteCharAt(mPin.length() - 1);
        }
        // Repaints even with nothing to delete, which also clears an error mark.
        paint(false);
    }

    public void reset() {
        mPin.setLength(0);
        paint(false);
    }

    public void showError() {
        paint(true);
    }

    private void paint(boolean error) {
        for (int i = 0; i < PIN_LENGTH; i++) {
            mBoxes[i].setText(i < mPin.length() ? "\u25CF" : "");
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            // Stroke width is 2 px; error red wins over the blue of filled boxes and the grey of
            // empty ones.
            border.setStroke(2, error ? Color.parseColor("#E0463C")
                    : i < mPin.length() ? Color.parseColor("#496EE0") : Color.parseColor("#CCCCCC"));
            mBoxes[i].setBackground(border);
        }
    }
}
