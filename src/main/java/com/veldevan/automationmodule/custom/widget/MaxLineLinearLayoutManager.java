/*
 * LinearLayoutManager that caps a RecyclerView's size at a set number of items along its
 * orientation. Up to the cap, normal auto-measure applies. Above it, auto-measure is turned off
 * and onMeasure sizes the view as the first item times the cap, leaving the remaining items to
 * scroll.
 */
package com.veldevan.automationmodule.custom.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MaxLineLinearLayoutManager extends LinearLayoutManager {

    private int mMaxItemCount = 0;

    public MaxLineLinearLayoutManager(Context context, int maxItemCount) {
        super(context);
        mMaxItemCount = maxItemCount;
    }

    public MaxLineLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int maxItemCount) {
        super(context, orientation, reverseLayout);
        mMaxItemCount = maxItemCount;
    }

    public int getMaxItemCount() {
        return mMaxItemCount;
    }

    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Returning false makes RecyclerView take the size that onMeasure below sets.
        if (getItemCount() <= mMaxItemCount) {
            return super.isAutoMeasureEnabled();
        }
        return false;
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        if (getItemCount() > mMaxItemCount && getItemCount() != 0) {
            // Position 0 is measured as the sample and then recycled so layout can reuse it; every
            // item is taken to be that size.
            View view = recycler.getViewForPosition(0);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            removeAndRecycleView(view, recycler);
            int widthMode = View.MeasureSpec.getMode(widthSpec);
            int heightMode = View.MeasureSpec.getMode(heightSpec);
            if (getOrientation() == HORIZONTAL) {
                if (heightMode == View.MeasureSpec.EXACTLY) {
                    height = View.MeasureSpec.getSize(heightSpec);
                }
                width = width * mMaxItemCount;
            } else {
                if (widthMode == View.MeasureSpec.EXACTLY) {
                    width = View.MeasureSpec.getSize(widthSpec);
                }
                // For example, vertical with 10 items, cap 3 and a 48px first item gives a height
                // of 144px. The width is the exact spec when given, otherwise the item's own
                // width.
                height = height * mMaxItemCount;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
