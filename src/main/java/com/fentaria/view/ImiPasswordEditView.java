/*
 * Reports to an IEditTextListener whether the text in an AppCompatEditText is empty. Every
 * TextWatcher callback sends its text to onChangeText, which reports true for null or zero-length
 * text and false for anything else. The callbacks run only when the view is registered as a text
 * watcher. A single edit can report up to three times.
 */
package com.fentaria.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

public class ImiPasswordEditView extends AppCompatEditText implements TextWatcher {
    private IEditTextListener iEditTextListener;

    private ScheduledExecutorService service;
    private Timer timer;
    private String newText;
    private String textTemp = "";

    public ImiPasswordEditView(Context context) {
        super(context);
    }


    public ImiPasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImiPasswordEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Skipped while no listener is set.
     */
    private void notifyOnIsEmptyText(boolean isEmpty) {
        if (iEditTextListener != null) {
            iEditTextListener.onIsEmptyText(isEmpty);
        }
    }

    private void onChangeText(CharSequence s) {
        // A null or zero-length text counts as empty.
        if (TextUtils.isEmpty(s) || s.length() <= 0) {
            notifyOnIsEmptyText(true);
        } else {
            notifyOnIsEmptyText(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        onChangeText(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Receives the text before the edit, so the first report of an edit can describe the old
        // state.
        onChangeText(s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onChangeText(s);
    }

    /**
     * Holds one listener at a time; null disables reporting.
     */
    public void setEditTextListener(IEditTextListener iEditTextListener) {
        this.iEditTextListener = iEditTextListener;
    }

    public interface IEditTextListener {
        void onIsEmptyText(boolean isEmpty);
    }
}
