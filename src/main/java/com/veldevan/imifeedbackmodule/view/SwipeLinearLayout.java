/*
 * Slides its content horizontally to reveal or hide a menu by animating the view's own scroll
 * offset with an OverScroller. openMenu and closeMenu take the scroll distance from the first
 * child's left margin and start the scroller, and computeScroll applies each step during drawing.
 * The isOpen flag turns repeated open or close calls into no-ops, so the two must alternate to
 * animate.
 */
package com.veldevan.imifeedbackmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SwipeLinearLayout extends LinearLayout {

    private static final String TAG = "SwipeLinearLayout";
    private final OverScroller mScroller;
    /**
     * Set before the animation starts, so a second call while an animation is running is ignored.
     */
    private boolean isOpen = false;

    public SwipeLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwipeLinearLayout(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLinearLayout(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation ends; invalidating after each step
        // requests the next frame, which calls this method again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    public void openMenu() {
        // The default duration is 800 milliseconds.
        openMenu(800);
    }

    public void openMenu(int duration) {
        if (isOpen) {
            return;
        }
        isOpen = true;

        // Requires at least one child whose layout params are LinearLayout.LayoutParams; the width
        // is read only for the log line.
        View firstChild = getChildAt(0);
        int firstChildWidth = firstChild.getWidth();
        LinearLayout.LayoutParams layoutParams =
                (LayoutParams) firstChild.getLayoutParams();
        int leftMargin = layoutParams.leftMargin;

        Log.e(TAG, "openMenu: " + leftMargin + "  " + firstChildWidth);

        // With leftMargin 200 and scrollX 0 the view scrolls from 0 to 200 over the duration; a
        // negative margin such as -150 scrolls from 0 to -150, moving the content to the right.
        if (leftMargin >= 0) {
            mScroller.startScroll(
                    getScrollX(),
                    0,
                    leftMargin,
                    0,
                    duration);
        } else {
            mScroller.startScroll(
                    0,
                    0,
                    leftMargin,
                    0,
                    duration);
        }

        invalidate();
    }

    public void closeMenu() {
        closeMenu(800);
    }

    public void closeMenu(int duration) {
        if (!isOpen) {
            return;
        }
        isOpen = false;

        View firstChild = getChildAt(0);
        int firstChildWidth = firstChild.getWidth();
        LinearLayout.LayoutParams layoutParams =
                (LayoutParams) firstChild.getLayoutParams();
        int leftMargin = layoutParams.leftMargin;

        Log.e(TAG, "closeMenu: " + leftMargin + " " + firstChildWidth);


        // Both branches scroll from leftMargin back to 0, for example 200 to 0 or -150 to 0, which
        // undoes what openMenu did.
        if (leftMargin >= 0) {
            mScroller.startScroll(
                    leftMargin,
                    0,
                    -leftMargin,
                    0,
                    duration);
        } else {
            mScroller.startScroll(
                    leftMargin,
                    0,
                    -leftMargin,
                    0,
                    duration);
        }

        invalidate();
    }

}
