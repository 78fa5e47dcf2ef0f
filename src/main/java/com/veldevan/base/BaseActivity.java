/*
 * Gives screens a fixed start-up order and a main-thread handler. onCreate reads the starting
 * intent first, then sets the layout and runs the view, listener and data hooks, each an empty
 * default that subclasses override as needed. handler and mHandler name the same object; its
 * messages reach handleMessage only while the screen is still referenced, and onDestroy drops any
 * still pending.
 */
package com.veldevan.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Base of the automation screens. onCreate runs handleIntent with the starting intent, sets the
 * layout of getLayoutId, then initView, initListener and initData. Messages sent through the
 * screen's handler (named both handler and mHandler) come back to handleMessage.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
    protected Handler handler = new ScreenHandler(this);
    protected Handler mHandler = handler;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent runs before setContentView, so it may read extras but must not look up
        // views yet.
        handleIntent(getIntent());
        setContentView(getLayoutId());
        initView();
        initListener();
        initData();
    }

    public void handleIntent(Intent intent) {
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    /** Messages sent through the handler arrive here on the main thread. */
    public void handleMessage(Message msg) {
    }

    public Activity activity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so none reaches the screen
        // after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /** Hands messages to the screen while it is still referenced. */
    private static class ScreenHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a finished screen in memory; once the
         * screen is collected, its messages are dropped.
         */
        private final WeakReference<BaseActivity> mActivity;

        ScreenHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
