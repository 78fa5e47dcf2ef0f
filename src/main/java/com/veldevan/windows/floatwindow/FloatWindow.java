/*
 * Shows one overlay view above other apps through WindowManager. with() starts a Builder on the
 * application context, the setters collect the view and position, and build() removes any earlier
 * window before adding the new one. The shown view and its WindowManager live in static fields so
 * that destroy() can remove the window from anywhere. They are set only after a successful addView
 * and are cleared by destroy.
 */
package com.veldevan.windows.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗：把一个 View 加到 WindowManager 上，同一时间只有一个。
 * <p>
 * setY(type, ratio): type 1 means a fraction of the screen height (ratio 0.3 puts it 30% down).
 */
public class FloatWindow {

    private static final String TAG = "FloatWindow";

    /** setY/setX 的取值方式：屏幕高（宽）的比例 */
    public static final int SCREEN_RATIO = 1;

    private static View sView;
    private static WindowManager sWindowManager;

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /**
     * 移除悬浮窗
     */
    public static void destroy() {
        if (sView != null && sWindowManager != null) {
            try {
                // removeView throws IllegalArgumentException when the view is no longer attached.
                // That is logged, and the fields are still cleared below.
                sWindowManager.removeView(sView);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "destroy: " + e);
            }
        }
        sView = null;
        sWindowManager = null;
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int x;
        private int y;
        private boolean desktopShow;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int type, float ratio) {
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // Any other type takes ratio as a pixel count, truncated. On a 2000-pixel-high screen,
            // setY(SCREEN_RATIO, 0.3f) gives 600 and setY(0, 120.7f) gives 120.
            this.y = type == SCREEN_RATIO ? (int) (height * ratio) : (int) ratio;
            return this;
        }

        public Builder setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            // Removing the previous window first keeps at most one on screen.
            destroy();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // From API 26, apps show overlays with TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_PHONE.
            lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            lp.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input keeps going to the window behind.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // With START|TOP gravity, x and y are pixel offsets from the top-left corner of the
            // screen.
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.x = x;
            lp.y = y;
            try {
                wm.addView(view, lp);
                sView = view;
                sWindowManager = wm;
            } catch (RuntimeException e) {
                // Without the overlay permission the window cannot be shown; nothing is kept.
                Log.w(TAG, "build: " + e + " desktopShow " + desktopShow);
            }
        }
    }
}
