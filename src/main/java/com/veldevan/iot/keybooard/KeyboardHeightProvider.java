/*
 * Measures the soft keyboard from layout passes. start attaches this object as a global layout
 * listener on the activity's decor view. Each layout pass then reaches onGlobalLayout, which works
 * out the height and sends it, with the current orientation, to the observer. recycle detaches the
 * listener and drops the observer, and it should be called when watching ends, since the view tree
 * keeps a reference to this object.
 */
package com.veldevan.iot.keybooard;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the layout of an activity's window and reports the height of the soft keyboard: the
 * part of the screen below the window's visible frame (0 when the keyboard is hidden).
 */
public class KeyboardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Activity mActivity;
    private KeyboardHeightObserver mObserver;
    private View mRootView;

    public KeyboardHeightProvider(Activity activity) {
        mActivity = activity;
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        mObserver = observer;
    }

    public void start() {
        // start can be called again safely: while attached it does nothing, and a finishing
        // activity is never watched.
        if (mRootView != null || mActivity.isFinishing()) {
            return;
        }
        mRootView = mActivity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void recycle() {
        if (mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mRootView = null;
        }
        mObserver = null;
    }

    @Override
    public void onGlobalLayout() {
        // Layouts are ignored after recycle, and before an observer is set.
        if (mRootView == null || mObserver == null) {
            return;
        }
        Point screenSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        // Example: screen height 2000 and visible bottom 1200 give 800. A visible bottom at or
        // past the screen height gives 0, because the max clamps any negative value.
        int keyboardHeight = Math.max(0, screenSize.y - visible.bottom);
        // The height is reported on every layout pass, even when it has not changed, so observers
        // must tolerate repeats.
        mObserver.onKeyboardHeightChanged(keyboardHeight, mActivity.getResources().getConfiguration().orientation);
    }
}
