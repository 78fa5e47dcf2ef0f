/*
 * Horizontal row holding an EditText, which takes all spare width, and a clear button after it.
 * The constructor reads hint and inputType from the layout attributes and builds both views. It
 * hooks a watcher so every text change recomputes whether the clear button shows, and
 * setShowClearBtn recomputes it too. Tapping the button empties the text, which hides the button
 * through the same watcher.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text input with a clear button at its end, shown (when enabled) while there is text.
 * The layout's android:hint and android:inputType go to the input.
 */
public class IMIInputBoxWithClear extends LinearLayout {
    /**
     * Positions in this array are the indices used with the TypedArray below: 0 is the hint, 1 is
     * the inputType.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};
    private final EditText mEditText;
    private final TextView mClearBtn;
    private boolean mShowClearBtn = true;

    public IMIInputBoxWithClear(Context context) {
        this(context, null);
    }

    public IMIInputBoxWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setBackground(null);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence hint = a.getText(0);
        // TYPE_NULL doubles as the "not set" default. An explicit inputType of none in XML is
        // therefore treated as absent, and the EditText keeps its default.
        int inputType = a.getInt(1, InputType.TYPE_NULL);
        // The TypedArray is recycled right after reading and must not be used past this point.
        a.recycle();
        if (hint != null) {
            mEditText.setHint(hint);
        }
        if (inputType != InputType.TYPE_NULL) {
            mEditText.setInputType(inputType);
        }
        // Zero width with weight 1 makes the input fill whatever space the clear button leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mClearBtn = new TextView(context);
        mClearBtn.setText("\u00D7");
        mClearBtn.setTextColor(Color.parseColor("#999999"));
        mClearBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mClearBtn.setPadding(pad, 0, pad, 0);
        // Starts hidden because the input starts empty.
        mClearBtn.setVisibility(GONE);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged, which hides the button again.
                mEditText.setText("");
            }
        });
        addView(mClearBtn);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearBtn();
            }
        });
    }

    private void updateClearBtn() {
        // Shown only when all three hold: the button is allowed, the input is enabled, and the
        // text is non-empty. Enabling or disabling the EditText alone is not watched, so
        // visibility catches up only on the next text change or setShowClearBtn call.
        mClearBtn.setVisibility(mShowClearBtn && mEditText.isEnabled() && !TextUtils.isEmpty(mEditText.getText()) ? VISIBLE : GONE);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getClearTextView() {
        return mClearBtn;
    }

    public void setShowClearBtn(boolean show) {
        mShowClearBtn = show;
        updateClearBtn();
    }

    public void setInputHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }
}
