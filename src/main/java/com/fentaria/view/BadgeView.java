/*
 * Styles itself in the constructor as a white-on-red label whose params place it at the top end of
 * a FrameLayout; setTargetView attaches it beside a target, and setBadgeCount drives its text and
 * visibility.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count badge laid over the top right corner of a target view; hidden while the count is
 * 0 or less.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int pad = dp(4);
        setPadding(pad, 0, pad, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        GradientDrawable background = new GradientDrawable();
        // A 16 dp minimum with an 8 dp radius makes a one-digit badge a circle that stretches into
        // a pill for longer counts.
        background.setCornerRadius(dp(8));
        background.setColor(Color.RED);
        setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        setLayoutParams(params);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** Margins (dp) from the corner of the target. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(dp(left), dp(top), dp(right), dp(bottom));
            setLayoutParams(lp);
        }
    }

    /**
     * Lays the badge over the target: into the target's frame when it already sits in one,
     * else the target is wrapped in a new frame holding both.
     */
    public void setTargetView(View target) {
        ViewParent current = getParent();
        // Detaching first lets a badge move to another target, since a view can have only one
        // parent.
        if (current instanceof ViewGroup) {
            ((ViewGroup) current).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A second call for the same target finds the frame as parent and adds the badge to it, so
        // no second frame is made.
        if (parent instanceof FrameLayout) {
            // Added as the last child so it draws above the target; its END and TOP gravity places
            // it at the corner of the frame, not of the target.
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // The target must leave its parent before the frame can take it; the frame then takes the
        // target's index and layout params, so the surrounding layout is unchanged.
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this);
        parent.addView(frame, index, targetParams);
    }
}
