/*
 * Hooks for key-up events, a title view and fragment pause and resume.
 */
package com.veldevan.comm;

import android.view.KeyEvent;
import android.view.View;

public interface IActivityListener {
    boolean onKeyUp(int keyCode, KeyEvent event);
    void onTitleView(View mTitleView);
    void onFragmentPause();
    void onFragmentResume();
}
