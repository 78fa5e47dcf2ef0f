/*
 * Shows a guide as a full-screen MaskView added to the activity's decor view, with one child per
 * Component in builder order. At layout, the mask finds the target's window position relative to
 * itself, pads it, and places each child around that rectangle. At draw, it dims everything and
 * clears the padded target shape through a software layer. Tapping the mask dismisses it, and the
 * builder's visibility listener is told after each show and dismiss.
 */
package com.fentaria.view.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide laid over an activity: the screen darkened except around the target view, with the
 * hints placed beside it. A tap anywhere closes it.
 */
public class Guide {
    private final GuideBuilder mBuilder;
    private MaskView mMask;

    /**
     * The guide keeps the builder itself and reads its fields at show, layout and draw time.
     */
    Guide(GuideBuilder builder) {
        mBuilder = builder;
    }

    public void show(Activity activity) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mMask = new MaskView(activity);
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Added to the decor view, so the mask lies over the activity's whole view tree.
        decor.addView(mMask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mBuilder.components) {
            // Children are added in components order, and onLayout relies on child i matching
            // component i.
            mMask.addView(component.getView(inflater), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mBuilder.onVisibilityChangedListener != null) {
            mBuilder.onVisibilityChangedListener.onShown();
        }
    }

    public void dismiss() {
        // Returns here if the guide was never shown or is already removed, so a second dismiss
        // call does nothing.
        if (mMask == null || mMask.getParent() == null) {
            return;
        }
        ((ViewGroup) mMask.getParent()).removeView(mMask);
        mMask = null;
        if (mBuilder.onVisibilityChangedListener != null) {
            mBuilder.onVisibilityChangedListener.onDismiss();
        }
    }

    private class MaskView extends FrameLayout {
        private final Paint mDim = new Paint();
        private final Paint mClear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mTarget = new RectF();

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            // Drawing into its own software layer lets the CLEAR paint make this layer's pixels
            // transparent, so the activity shows through the hole.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Alpha is clamped to 0..255, so 300 becomes 255, which is fully opaque black.
            mDim.setColor(Color.argb(Math.max(0, Math.min(255, mBuilder.alpha)), 0, 0, 0));
            mClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        private float dp(int value) {
            return value * getResources().getDisplayMetrics().density;
        }

        /**
         * Both locations are window-relative, so subtracting the mask's own gives the target in
         * mask coordinates, then the padding grows every side. A 100x40 target at (50, 200), mask
         * at (0, 0) and 4dp padding at density 2 give (42, 192, 158, 248).
         */
        private void findTarget() {
            mTarget.setEmpty();
            View target = mBuilder.targetView;
            if (target == null) {
                // With no target, the rectangle stays empty at the origin. The whole screen stays
                // dimmed, and hints are placed relative to that empty rectangle.
                return;
            }
            int[] at = new int[2];
            int[] own = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(own);
            float pad = dp(mBuilder.highTargetPadding);
            mTarget.set(at[0] - own[0] - pad, at[1] - own[1] - pad,
                    at[0] - own[0] + target.getWidth() + pad, at[1] - own[1] + target.getHeight() + pad);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            findTarget();
            // Children keep their measured size. Bounding by both counts skips any child that has
            // no component.
            for (int i = 0; i < getChildCount() && i < mBuilder.components.size(); i++) {
                View child = getChildAt(i);
                Component component = mBuilder.components.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                float x;
                float y;
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        // Left and top anchors put the hint's far edge against the target, so the
                        // hint sits fully outside it.
                        x = mTarget.left - w;
                        y = fit(component, mTarget.top, mTarget.bottom, h);
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = mTarget.right;
                        y = fit(component, mTarget.top, mTarget.bottom, h);
                        break;
                    case Component.ANCHOR_TOP:
                        x = fit(component, mTarget.left, mTarget.right, w);
                        y = mTarget.top - h;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        x = fit(component, mTarget.left, mTarget.right, w);
                        y = mTarget.bottom;
                        break;
                    default:
                        x = fit(component, mTarget.left, mTarget.right, w);
                        y = fit(component, mTarget.top, mTarget.bottom, h);
                        break;
                }
                // Offsets are in dp and applied after anchoring, so an xOffset of 10 at density 3
                // shifts the hint 30 px right.
                int childLeft = (int) (x + dp(component.getXOffset()));
                int childTop = (int) (y + dp(component.getYOffset()));
                child.layout(childLeft, childTop, childLeft + w, childTop + h);
            }
        }

        /**
         * Places a span of the given size within start..end: at the start, at the end, or
         * centered. With start 100, end 300 and size 50, these give 100, 250 or 175.
         */
        private float fit(Component component, float start, float end, int size) {
            switch (component.getFitPosition()) {
                case Component.FIT_START:
                    return start;
                case Component.FIT_END:
                    return end - size;
                default:
                    return (start + end - size) / 2f;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Dims the full view first, and the clear shapes below then erase from it.
            canvas.drawRect(0, 0, getWidth(), getHeight(), mDim);
            if (mTarget.isEmpty()) {
                return;
            }
            // Style 0 is a sharp rectangle and style 2 a circle. Any other value is a rounded
            // rectangle with highTargetCorner dp corners.
            switch (mBuilder.highTargetGraphStyle) {
                case 0:
                    canvas.drawRect(mTarget, mClear);
                    break;
                case 2:
                    // The circle's diameter is the larger side, so for 116x56 the radius is 58 and
                    // the circle spills past the short sides.
                    canvas.drawCircle(mTarget.centerX(), mTarget.centerY(),
                            Math.max(mTarget.width(), mTarget.height()) / 2f, mClear);
                    break;
                default:
                    float corner = dp(mBuilder.highTargetCorner);
                    canvas.drawRoundRect(mTarget, corner, corner, mClear);
                    break;
            }
        }
    }
}
