/*
 * LoadSir state that shows a full-page loading layout and starts a rotation animation on its ring
 * when attached.
 */
package com.fentaria.view.callback;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.kingja.loadsir.callback.Callback;
import com.xiaomi.common.R;

/**
 * The loading state of a whole page: a turning ring over the page's background. Taps do
 * nothing while it loads.
 */
public class AnimatePageCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_load_animate_page;
    }

    @Override
    public void onAttach(Context context, View view) {
        view.findViewById(R.id.load_animate_ring).startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_circle_rotate));
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        // Returning true means a tap on this state does not start a reload.
        return true;
    }
}
