/*
 * Reports to an IEditTextListener whether the text in an EditText is empty. Each of the three
 * TextWatcher callbacks passes its text to onChangeText, which reports true for null or
 * zero-length text and false otherwise. The callbacks run only when the view is registered as a
 * text watcher. One edit can report up to three times, and the before-change call reports the old
 * text.
 */
package com.fentaria.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

public class ImiMessageEditView extends EditText implements TextWatcher {
    private IEditTextListener iEditTextListener;

    private ScheduledExecutorService service;
    private Timer timer;
    private String newText;
    private String textTemp = "";

    public ImiMessageEditView(Context context) {
        super(context);
    }


    public ImiMessageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImiMessageEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing happens until a listener is set.
     */
    private void notifyOnIsEmptyText(boolean isEmpty) {
        if (iEditTextListener != null) {
            iEditTextListener.onIsEmptyText(isEmpty);
        }
    }

    private void onChangeText(CharSequence s) {
        // TextUtils.isEmpty already covers null and zero length, so the length check never decides
        // the result alone.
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
        // The text passed here is still the old text, so deleting the last character first reports
        // false, then true.
        onChangeText(s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onChangeText(s);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setEditTextListener(IEditTextListener iEditTextListener) {
        this.iEditTextListener = iEditTextListener;
    }

    public interface IEditTextListener {
        void onIsEmptyText(boolean isEmpty);
    }
}
