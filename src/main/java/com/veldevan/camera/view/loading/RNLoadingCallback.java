/*
 * A LoadSir callback state that shows the layout_rn_bundle_loading layout and returns true from
 * its reload-event hook.
 */
package com.veldevan.camera.view.loading;

import android.content.Context;
import android.view.View;

import com.veldevan.camera.R;
import com.kingja.loadsir.callback.Callback;

public class RNLoadingCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_rn_bundle_loading;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
