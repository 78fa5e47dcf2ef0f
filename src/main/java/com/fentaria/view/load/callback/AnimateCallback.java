/*
 * Gives LoadSir the loading layout and, each time this state is attached, starts the rotate
 * animation on its ring view. onReloadEvent returns true, so a tap is consumed instead of starting
 * a reload.
 */
package com.fentaria.view.load.callback;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.kingja.loadsir.callback.Callback;
import com.xiaomi.common.R;

/**
 * The page state while loading: a turning ring. Taps do nothing while it loads.
 */
public class AnimateCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_load_animate;
    }

    @Override
    public void onAttach(Context context, View view) {
        view.findViewById(R.id.load_animate_ring).startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_circle_rotate));
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
