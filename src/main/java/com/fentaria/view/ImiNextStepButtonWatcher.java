/*
 * Adds an optional extra TextWatcher on top of NextStepButtonWatcher. Each callback first runs the
 * parent's handling and then passes the same arguments to the extra watcher, if one is set, so the
 * parent always acts first.
 */
package com.fentaria.view;

import android.text.Editable;
import android.text.TextWatcher;

public class ImiNextStepButtonWatcher extends NextStepButtonWatcher {
    private TextWatcher mTextWatcher;

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
        if (mTextWatcher != null) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (mTextWatcher != null) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }
    }


    /**
     * Only one extra watcher is held; a new one replaces the old, and null stops forwarding.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }
}
