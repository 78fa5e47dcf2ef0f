/*
 * Extends AutoCompleteTextView with the three standard constructors, each passed straight to the
 * parent, so it can be declared in XML layouts.
 */
package com.veldevan.iot.aep.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class InputEditText extends AutoCompleteTextView {

    public InputEditText(Context context) {
        super(context);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
