/*
 * Sets up each screen in a fixed order, tracks orientation, owns a reusable wait dialog and ties a
 * presenter to the screen's life cycle. The presenter is attached in onCreate, told of each resume
 * and pause, and on destroy is told first and then detached, so it holds the screen only between
 * onCreate and onDestroy. Pending handler messages are dropped and the wait dialog closed when the
 * screen is destroyed.
 */
package com.veldevan.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.comm.BasePresenter;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.lang.ref.WeakReference;

/**
 * Base of the app's screens. onCreate runs, in order: initActivityNeed, the layout of
 * getLayoutId, handleIntent with the starting intent, the presenter of getPresenter (attached to
 * this screen), initView, initData and setListener. Messages sent through mHandler come back to
 * handleMessage on the main thread.
 */
public abstract class BaseImiActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
    protected Handler mHandler = new ScreenHandler(this);
    protected BasePresenter mPresenter;
    /** Whether the screen is in portrait; kept up to date on each configuration change. */
    protected boolean isPort = true;
    private XQProgressDialog mWaitDialog;

    protected abstract void initActivityNeed();

    protected abstract void handleIntent(Intent intent);

    public abstract BasePresenter getPresenter();

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void setListener();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initActivityNeed so every hook already sees the orientation; anything other
        // than landscape, including an undefined orientation, counts as portrait.
        isPort = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        initActivityNeed();
        int layoutId = getLayoutId();
        // A layout id of 0 skips setContentView, so the screen's content must then be set by its
        // own hooks.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // Unlike BaseActivity, the intent is handled after the layout is set, so handleIntent may
        // already touch views.
        handleIntent(getIntent());
        if (isTitleEnable()) {
            setTitleBar();
        }
        // getPresenter may return null; every later presenter call checks for that.
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initView();
        initData();
        setListener();
    }

    /**
     * Whether the screen shows the app's usual status bar over its title bar: white, with dark
     * icons. A screen that draws under the status bar (or is a sheet) answers false, or sets its
     * own after this.
     */
    public boolean isTitleEnable() {
        return true;
    }

    private void setTitleBar() {
        Window window = getWindow();
        // The status bar colour only takes effect when the window draws the system bar
        // backgrounds, so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        // The light flag is ORed into the current flags so other system UI settings stay as they
        // are; it makes the status bar icons dark against the white bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public Activity activity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /** Whether the screen is still usable for dialogs and view changes. */
    public boolean isValid() {
        return !isFinishing() && !isDestroyed();
    }

    /** Shows the screen's wait dialog, which the user cannot cancel. */
    public void showWaitDialog() {
        // Does nothing once the screen is finishing or destroyed, when a dialog can no longer be
        // shown on it.
        if (!isValid()) {
            return;
        }
        // Made once and reused, so repeated calls show the same dialog rather than stacking new
        // ones.
        if (mWaitDialog == null) {
            mWaitDialog = new XQProgressDialog(this);
            mWaitDialog.setCancelable(false);
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only when the activity handles orientation changes itself; otherwise the screen
        // is recreated and onCreate sets isPort anew.
        isPort = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Messages sent through mHandler arrive here on the main thread. */
    public void handleMessage(Message msg) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages and closing the dialog here keeps neither from reaching a
        // destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        if (mPresenter != null) {
            // onDestroy is sent before detachView so the presenter can still reach the screen
            // while it cleans up.
            mPresenter.onDestroy();
            mPresenter.detachView();
        }
    }

    /** Hands messages to the screen while it is still referenced. */
    private static class ScreenHandler extends Handler {
        private final WeakReference<BaseImiActivity> mActivity;

        ScreenHandler(BaseImiActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseImiActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
