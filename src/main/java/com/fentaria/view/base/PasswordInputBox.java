/*
 * Plain wrapped input box, with no extra layout, whose text is masked as a password.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * An input box for a password: the text is hidden.
 */
public class PasswordInputBox extends AbsInputBoxWrapper {

    public PasswordInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the base constructor, so it replaces any inputType taken from XML.
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public int getLayoutId(Context context) {
        return 0;
    }
}
