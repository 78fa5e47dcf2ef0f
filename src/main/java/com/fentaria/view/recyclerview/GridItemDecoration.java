/*
 * Works out, for each child, side offsets from its column and span and a top offset from its row.
 */
package com.fentaria.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps (px) between the cells of a grid: the gap is shared between the columns so every
 * cell keeps the same width, and rows after the first are set apart by the gap. A cell that
 * spans the whole row gets no side gaps.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public GridItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Other layout managers, or views without grid params, get no offsets.
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)
                || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = manager.getSpanCount();
        int spanIndex = params.getSpanIndex();
        int spanSize = params.getSpanSize();
        int position = parent.getChildAdapterPosition(view);
        if (spanSize < spanCount) {
            // With space 12 and 3 columns, columns 0, 1 and 2 get left 0, 4, 8 and right 8, 4, 0,
            // so each cell loses 8 px in all.
            outRect.left = mSpace * spanIndex / spanCount;
            outRect.right = mSpace - mSpace * (spanIndex + spanSize) / spanCount;
        }
        // The span group is the row; a view with no adapter position, such as one being removed,
        // counts as the first row.
        int group = position < 0 ? 0 : manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        outRect.top = group > 0 ? mSpace : 0;
    }
}
