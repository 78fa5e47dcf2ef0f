/*
 * Notice view whose children are looked up after inflation, so every setter does nothing before
 * then. The icon and the message each hide for resource 0, and the time line shows mm:ss. One
 * main-looper Handler and one hide Runnable back dismiss and reset, so at most one hide is pending
 * at a time.
 */
package com.melvenex.cameralib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.cameralib.R;

import java.util.Locale;

/**
 * The small notice shown over the camera picture (snapshot saved, recording time, talk volume):
 * an icon, a message and a time line, hidden again after the delay given to dismiss.
 */
public class ToastView extends LinearLayout {

    private ImageView mIcon;
    private TextView mMessage;
    private TextView mTime;
    /**
     * Bound to the main looper, so the hide runs on the UI thread whichever thread called dismiss.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance lets removeCallbacks cancel exactly the pending hide.
     */
    private final Runnable mHideRunnable = () -> setVisibility(View.GONE);

    public ToastView(Context context) {
        super(context);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(R.id.toast_icon);
        mMessage = findViewById(R.id.toast_message);
        mTime = findViewById(R.id.toast_time);
    }

    /**
     * 0 hides the message.
     */
    public void setMessage(int resId) {
        // Null until onFinishInflate, for example when the view is built in code and never
        // inflated.
        if (mMessage == null) return;
        if (resId == 0) {
            mMessage.setVisibility(View.GONE);
        } else {
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText(resId);
        }
    }

    /**
     * 0 hides the icon.
     */
    public void setIconRes(int resId) {
        if (mIcon == null) return;
        if (resId == 0) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageResource(resId);
        }
    }

    public void setIconImage(Bitmap bitmap) {
        if (mIcon == null || bitmap == null) return;
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setImageBitmap(bitmap);
    }

    public void setIconOnClickListener(OnClickListener listener) {
        if (mIcon != null) {
            mIcon.setOnClickListener(listener);
        }
    }

    public void setShowTime(boolean show) {
        if (mTime != null) {
            mTime.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the elapsed time in seconds as mm:ss, e.g. 75 as 01:15.
     */
    public void updateTitle(int seconds) {
        if (mTime == null) return;
        mTime.setVisibility(View.VISIBLE);
        // Minutes are not capped at 59; for example, 3725 seconds shows 62:05.
        mTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * Hides the notice after delay ms; 0 or less keeps it until dismissed by its helper.
     */
    public void dismiss(int delay) {
        // Cancelling first means a new call replaces the earlier delay rather than adding a second
        // hide.
        mHandler.removeCallbacks(mHideRunnable);
        if (delay > 0) {
            mHandler.postDelayed(mHideRunnable, delay);
        }
    }

    /**
     * Drops a pending dismiss, so the notice stays.
     */
    public void reset() {
        mHandler.removeCallbacks(mHideRunnable);
    }
}
