/*
 * Moves a view above the soft keyboard by setting its bottom margin from keyboard heights reported
 * by a KeyboardHeightProvider. startObserver must run first: it creates the provider, wraps the
 * caller's observer so the caller can consume a change before the margin is touched, and starts
 * the provider on the main thread after a short delay. recycle and setKeyboardHeightObserver both
 * use the provider that startObserver created. The recycle flag allows another startObserver only
 * after recycle() has run.
 */
package com.veldevan.iot.keybooard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class KeyBoardUiControl {
    private final String TAG = "KeyBoardUiControl";
    private final Handler mHandler;
    private KeyboardHeightProvider mKeyboardHeightProvider;
    private int mStatusBarHeight = 0;
    private int mCurrentHeight = 0;

    private boolean recycle = true;

    public KeyBoardUiControl() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Get status bar height.
     *
     * @param context context
     * @return statusBarHeight
     */
    public int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, which selects the fallback
        // of 24 dp in system display metrics, for example 72 px at density 3.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) :
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());
        return statusBarHeight;
    }

    /**
     * Must follow startObserver, since the provider is only created there; setting the flag lets
     * the next startObserver build a fresh provider.
     */
    public void recycle() {
        Log.d(TAG, "recycle: ");
        recycle = true;
        mKeyboardHeightProvider.recycle();
    }

    /**
     * Uses the provider created by startObserver, so call it only after startObserver.
     */
    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        mKeyboardHeightProvider.setKeyboardHeightObserver(observer);
    }

    /**
     * Start observer layout height listener
     *
     * @param activity   activity
     * @param layout     the view whose bottom margin follows the keyboard
     * @param parent     the view whose height is subtracted from the keyboard height
     * @param observer   keyboard Listener
     */
    public void startObserver(final Activity activity, final View layout, final View parent, final KeyboardHeightObserver observer) {
        Log.d(TAG, "startObserver: recycle " + recycle);
        // Repeated starts without recycle are ignored, keeping the first provider and observer.
        if (!recycle) {
            return;
        }
        recycle = false;
        mStatusBarHeight = getStatusBarHeight(activity);
        mKeyboardHeightProvider = new KeyboardHeightProvider(activity);
        mKeyboardHeightProvider.setKeyboardHeightObserver(new KeyboardHeightObserver() {
            @Override
            public boolean onKeyboardHeightChanged(int height, int orientation) {
                Log.i(TAG, "onKeyboardHeightChanged   height: " + height + "orientation " + orientation);
                // A true return from the caller consumes the change, leaving the margin and
                // mCurrentHeight untouched.
                if (observer.onKeyboardHeightChanged(height, orientation)) {
                    return true;
                }
                String orientationString = orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
                // Skips repeated reports of the same height, so the layout is only reset on a real
                // change.
                if (mCurrentHeight == height) {
                    return false;
                }
                mCurrentHeight = height;
                Log.i(TAG, "onKeyboardHeightChanged in pixels: " + height + " " + orientationString);
                LinearLayout.LayoutParams params;
                // The cast requires layout to sit inside a LinearLayout.
                params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                if (height <= 0) {
                    params.bottomMargin = 0;
                } else {
                    // For example, height 900, parent height 300 and status bar 72 give a margin
                    // of 672.
                    params.bottomMargin = height - (parent == null ? 0 : parent.getHeight()) + mStatusBarHeight;
                }
                layout.setLayoutParams(params);
                return false;
            }
        });
        // The provider starts 100 ms later on the main looper.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mKeyboardHeightProvider.start();
            }
        }, 100);
    }
}
