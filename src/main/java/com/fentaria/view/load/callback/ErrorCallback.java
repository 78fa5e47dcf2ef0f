/*
 * Supplies only the error layout to LoadSir; taps use the Callback's inherited handling.
 */
package com.fentaria.view.load.callback;

import com.kingja.loadsir.callback.Callback;
import com.xiaomi.common.R;

/**
 * The page state for a failed load; tapping it loads again.
 */
public class ErrorCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_load_error;
    }
}
