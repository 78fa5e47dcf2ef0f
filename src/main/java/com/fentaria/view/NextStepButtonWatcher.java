/*
 * Keeps one button enabled only while every registered EditText holds at least one character. The
 * caller must also add this watcher to each input as a TextWatcher, because addEditTexts only
 * records the inputs. Each afterTextChanged then recomputes the state over all of them. The two
 * setters can be called in either order, since update does nothing until a button is set.
 */
package com.fentaria.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables the next-step button only while every watched input holds text.
 */
public class NextStepButtonWatcher implements TextWatcher {
    private View mNextStepButton;
    /**
     * Null entries are skipped when added, so update never meets a null here. An empty list counts
     * as all filled, which enables the button.
     */
    private final List<EditText> mEditTexts = new ArrayList<>();

    public void setNextStepButton(View button) {
        mNextStepButton = button;
        update();
    }

    public void addEditTexts(EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (editText != null) {
                mEditTexts.add(editText);
            }
        }
        update();
    }

    private void update() {
        if (mNextStepButton == null) {
            return;
        }
        boolean allFilled = true;
        for (EditText editText : mEditTexts) {
            // isEmpty is true for null or zero-length text, so text made only of spaces still
            // counts as filled.
            if (TextUtils.isEmpty(editText.getText())) {
                allFilled = false;
                break;
            }
        }
        mNextStepButton.setEnabled(allFilled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
