/*
 * Runs a one-shot alpha fade on a view: a fade-in makes the view visible before the animation
 * starts, and a fade-out leaves it visible until the animation ends and then sets it to GONE.
 */
package com.fentaria.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in or out.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /**
     * Shows the view with a fade-in, or fades it out and hides it (GONE) at the end.
     */
    public static void showAndHiddenAnimation(final View view, AnimationState state, long duration) {
        if (view == null) {
            return;
        }
        final boolean show = state == AnimationState.STATE_SHOW;
        AlphaAnimation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        // The alpha returns to normal after the fade, so the end state rests on visibility alone:
        // VISIBLE for a show, GONE for a hide.
        animation.setFillAfter(false);
        // Drops any fade still attached to the view before the new one starts.
        view.clearAnimation();
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
        view.startAnimation(animation);
    }
}
