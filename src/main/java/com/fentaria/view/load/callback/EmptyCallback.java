/*
 * Supplies only the empty layout; tap handling stays as inherited from LoadSir's Callback, unlike
 * the loading state.
 */
package com.fentaria.view.load.callback;

import com.kingja.loadsir.callback.Callback;
import com.xiaomi.common.R;

/**
 * The page state for a list with nothing in it; tapping it loads again.
 */
public class EmptyCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_load_empty;
    }
}
