/*
 * Image view that, once a listener is set, hands every touch to it and consumes the event. The
 * listener gets view-local coordinates, the masked action and the view's current width. Without a
 * listener, touches go to the normal ImageView handling.
 */
package com.fentaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A panorama picture that reports where it is touched (x, y, the action and its width), so a
 * spot on it can be chosen.
 */
public class PhotoCropView extends AppCompatImageView {

    public interface IMotionEventListener {
        void onMotionEventPosition(float x, float y, int action, int displayWidth);
    }

    private IMotionEventListener mMotionEventListener;

    public PhotoCropView(Context context) {
        super(context);
    }

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMotionEventListener(IMotionEventListener listener) {
        mMotionEventListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMotionEventListener != null) {
            // Returning true claims the whole gesture, so the later MOVE and UP events keep
            // arriving here. getActionMasked strips the pointer index, so multi-touch actions
            // compare equal to the plain ACTION_ constants.
            mMotionEventListener.onMotionEventPosition(event.getX(), event.getY(), event.getActionMasked(), getWidth());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
