/*
 * Base for vertical containers that wrap one IMIInputBoxWithClear. The constructor inflates the
 * subclass's layout and searches it depth-first for the first IMIInputBoxWithClear. If no layout
 * is given or none is found, it creates a box from the same attributes and puts it at index 0.
 * Subclasses then add their own controls to that box and reach its text through getEditText.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An input box with more around it. The layout of getLayoutId is inflated into this view and
 * its IMIInputBoxWithClear becomes inputBoxWithClear; with no layout (0), or none in it, a plain
 * one is added.
 */
public abstract class AbsInputBoxWrapper extends LinearLayout {
    protected IMIInputBoxWithClear inputBoxWithClear;

    public AbsInputBoxWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // getLayoutId runs inside the base constructor, before subclass fields are initialized, so
        // its result must not depend on them.
        int layoutId = getLayoutId(context);
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
            inputBoxWithClear = find(this);
        }
        if (inputBoxWithClear == null) {
            // Passing attrs lets android:hint and android:inputType from this wrapper's own XML
            // reach the created input.
            inputBoxWithClear = new IMIInputBoxWithClear(context, attrs);
            addView(inputBoxWithClear, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Searches depth-first in child order, so the first match wins. Returns null when nothing
     * below matches.
     */
    private static IMIInputBoxWithClear find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof IMIInputBoxWithClear) {
                return (IMIInputBoxWithClear) child;
            }
            if (child instanceof ViewGroup) {
                IMIInputBoxWithClear found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The layout inflated into this box, or 0 for none. */
    public abstract int getLayoutId(Context context);

    public IMIInputBoxWithClear getInputBoxWithClear() {
        return inputBoxWithClear;
    }

    public EditText getEditText() {
        // inputBoxWithClear is never null after construction, because the constructor always ends
        // with a box in place.
        return inputBoxWithClear.getEditText();
    }
}
