/*
 * Horizontal row with a message TextView that fills the width and a trailing arrow. Tapping
 * anywhere on the row calls the registered onSelectClick. The row only shows what setMessage gives
 * it; choosing a value and writing it back is left to the callback.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row showing the chosen value (such as a country and its code) that opens a choice when
 * tapped.
 */
public class SelectBox extends LinearLayout {

    public interface onSelectClick {
        void onSelect();
    }

    private final TextView mMessage;
    private onSelectClick mOnSelectClick;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.parseColor("#333333"));
        // Zero width with weight 1 lets the message take all the space the arrow leaves.
        addView(mMessage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView arrow = new TextView(context);
        arrow.setText("\u203A");
        addView(arrow);
        // The listener sits on the whole row, and a tap is ignored while no callback is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelectClick != null) {
                    mOnSelectClick.onSelect();
                }
            }
        });
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setOnSelectClick(onSelectClick onSelectClick) {
        mOnSelectClick = onSelectClick;
    }
}
