/*
 * Lays out twelve text keys in a three-column grid of four rows and sends each tap to the one
 * listener. The two symbol keys map to back and delete, and every other key is parsed as a digit.
 */
package com.fentaria.view.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * A keypad for a PIN: digits 1 to 9, then back, 0 and delete.
 */
public class PinSoftKeyboard extends GridLayout {

    public interface OnPinSoftKeyboardClickListener {
        void onNumberClick(int key);

        void onDeleteClick();

        void onBackClick();
    }

    private OnPinSoftKeyboardClickListener mClickListener;

    public PinSoftKeyboard(Context context) {
        this(context, null);
    }

    public PinSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        // Array order sets grid position: row four is back, 0, delete.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u2190", "0", "\u232B"};
        for (final String key : keys) {
            TextView button = new TextView(context);
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            int height = (int) (56 * getResources().getDisplayMetrics().density);
            // Column weight 1 with width 0 gives the three columns equal width; each key is 56dp
            // high.
            LayoutParams lp = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            lp.width = 0;
            lp.height = height;
            // Each button keeps its own label, which onKey uses to choose the callback.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key);
                }
            });
            addView(button, lp);
        }
    }

    private void onKey(String key) {
        // Without a listener, taps are dropped.
        if (mClickListener == null) {
            return;
        }
        if ("\u2190".equals(key)) {
            mClickListener.onBackClick();
        } else if ("\u232B".equals(key)) {
            mClickListener.onDeleteClick();
        } else {
            // Only digit keys reach this branch, so parsing never fails.
            mClickListener.onNumberClick(Integer.parseInt(key));
        }
    }

    public void setClickListener(OnPinSoftKeyboardClickListener listener) {
        mClickListener = listener;
    }
}
