/*
 * Extends AutoCompleteTextView with only delegating constructors, so any password input type must
 * come from XML attributes or the caller.
 */
package com.veldevan.iot.aep.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class InputPasswordEditText extends AutoCompleteTextView {

    public InputPasswordEditText(Context context) {
        super(context);
    }

    public InputPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
