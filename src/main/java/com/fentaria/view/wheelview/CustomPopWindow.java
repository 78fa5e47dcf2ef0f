/*
 * Wraps a PopupWindow built from a builder's settings and dims the host activity while it shows.
 * Each show call sets the activity window's alpha to the builder's value before showing. The
 * dismiss listener set in the constructor puts alpha back to 1 however the popup closes. Dimming
 * only happens when the context is an Activity.
 */
package com.fentaria.view.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup of the builder's view. While it shows, an activity behind it is dimmed to the
 * builder's background alpha, and brought back when the popup goes.
 */
public class CustomPopWindow {
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    /**
     * Read on every show, so one instance dims the same way each time.
     */
    private final float mBgAlpha;

    private CustomPopWindow(PopupWindowBuilder builder) {
        mContext = builder.context;
        mBgAlpha = builder.bgAlpha;
        mPopupWindow = new PopupWindow(builder.view, builder.width, builder.height);
        mPopupWindow.setFocusable(builder.focusable);
        mPopupWindow.setOutsideTouchable(builder.outsideTouchable);
        // Gives the popup a background drawable, which PopupWindow needs on older platform
        // versions for outside taps and back to dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 0 keeps the platform's default popup animation.
        if (builder.animationStyle != 0) {
            mPopupWindow.setAnimationStyle(builder.animationStyle);
        }
        // Replacing this listener through getPopupWindow would leave the activity dimmed after
        // dismissal.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        // Dims before showing; e.g. setBGAlpha(0.5f) leaves the activity at half alpha until
        // dismiss resets it to 1.
        setWindowAlpha(mBgAlpha);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        setWindowAlpha(mBgAlpha);
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() {
        // A popup that is not showing is left alone, so repeat calls do nothing.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setWindowAlpha(float alpha) {
        // Non-activity contexts and alphas outside (0, 1] are ignored, so 0 cannot hide the
        // activity and 1 restores it.
        if (!(mContext instanceof Activity) || alpha <= 0f || alpha > 1f) {
            return;
        }
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Defaults: wrap-content size, focusable, dismissed by outside touch, no dimming and the
     * default animation.
     */
    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean focusable = true;
        private boolean outsideTouchable = true;
        private float bgAlpha = 1f;
        private int animationStyle;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        /** How bright the activity behind stays while the popup shows (1 = not dimmed). */
        public PopupWindowBuilder setBGAlpha(float alpha) {
            this.bgAlpha = alpha;
            return this;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
