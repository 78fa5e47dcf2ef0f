/*
 * A LoadSir loading state that shows a frame-by-frame drawable animation. onAttach looks up the
 * ImageView in its layout, loads an AnimationDrawable into it and starts it, and onDetach stops
 * that drawable.
 */
package app.loading;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.veldevan.rn.R;
import com.kingja.loadsir.callback.Callback;

public class DrawableLoadingCallback extends Callback {
    public ImageView imageView;
    public AnimationDrawable animationDrawable;

    @Override
    public int onCreateView() {
        return R.layout.lib_rn_bundle_animatev2;
    }

    @Override
    public void onViewCreate(Context context, View view) {
        super.onViewCreate(context, view);
    }


    @Override
    public void onAttach(Context context, View view) {
        imageView = (ImageView) view.findViewById(R.id.view_animate);
        // Loaded anew on every attach and stored in the field, so onDetach stops the drawable from
        // the most recent attach. The cast throws ClassCastException if the resource is not an
        // AnimationDrawable.
        animationDrawable = (AnimationDrawable) ResourcesCompat.getDrawable(
                context.getResources(), R.drawable.page_loading_anim, null);
        imageView.setImageDrawable(animationDrawable);
        if (!animationDrawable.isRunning()) {
            // 判断可绘制动画是否已经开始
            animationDrawable.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("HomeApplication", "onDetach: ");
        // imageView stays null until onAttach has run, and onAttach sets it together with
        // animationDrawable.
        if (imageView != null) {
            animationDrawable.stop();
        }
    }
}
