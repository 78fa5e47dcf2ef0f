/*
 * Passes the context and column count straight to GridLayoutManager and changes nothing else about
 * the layout.
 */
package com.fentaria.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of the app's device and picture lists.
 */
public class CustomGLayoutManager extends GridLayoutManager {

    public CustomGLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
