/*
 * A GridLayoutManager subclass whose constructors and measuring overrides all hand their arguments
 * straight to the superclass, so layout and sizing behave exactly as in GridLayoutManager.
 */
package com.fentaria.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ImiGridLayoutManager extends GridLayoutManager {
    public ImiGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ImiGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ImiGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Measuring is delegated unchanged; GridLayoutManager then reports the size through one of the
     * two setMeasuredDimension overloads below.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    /**
     * Gets the bounds enclosing the laid-out children plus the parent's specs; passed through
     * without adjustment.
     */
    @Override
    public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
        super.setMeasuredDimension(childrenBounds, wSpec, hSpec);
    }

    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        super.setMeasuredDimension(widthSize, heightSize);
    }

}
