/*
 * A LoadSir loading state that spins one view of its layout in place. onAttach starts an endless
 * rotation on it and onDetach clears it.
 */
package app.loading;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.veldevan.rn.R;
import com.kingja.loadsir.callback.Callback;

public class RotateLoadingCallback extends Callback {
    public View animate;

    @Override
    public int onCreateView() {
        return R.layout.lib_rn_bundle_animate;
    }

    @Override
    public void onViewCreate(Context context, View view) {
        super.onViewCreate(context, view);
    }


    @Override
    public void onAttach(Context context, View view) {
        animate = view.findViewById(R.id.view_animate);

        // Turns from 0 to 359 degrees about the view's own centre (0.5 of its width and height),
        // one turn per 1000 ms at constant speed. It repeats Integer.MAX_VALUE times, so it runs
        // until cleared.
        Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animate.startAnimation(animation);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // animate stays null until onAttach runs, so a detach before any attach does nothing.
        if (animate != null) {

            animate.clearAnimation();
        }
    }
}
