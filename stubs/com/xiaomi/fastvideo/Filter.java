/*
 * Stand-in for com.xiaomi.fastvideo (native GL video renderer library): a picture filter.
 */
package com.xiaomi.fastvideo;

import android.content.Context;

public class Filter {
    protected final Context context;

    public Filter(Context context) {
        this.context = context;
    }
}
