/*
 * Lays out a five-item, two-span grid at a fixed 400 × 1000 with GridItemDecoration(10), then
 * reads back the offsets the decoration gives four of the children. Item 0 spans both columns,
 * items 1 and 2 form the next row, and item 3 starts the row after that.
 */
package com.fentaria.view.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device grid of the home page: cells keep equal widths with the gap shared between
 * columns, rows after the first are set apart, and a full-width title gets no side gaps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridItemDecorationTest {

    @Test
    public void gapsAreSharedBetweenColumnsAndRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        final CustomGLayoutManager manager = new CustomGLayoutManager(activity, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes both spans and acts as the full-width title.
                return position == 0 ? 2 : 1;
            }
        });
        list.setLayoutManager(manager);
        list.addItemDecoration(new GridItemDecoration(10));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                // With 100 px cells, the title and two rows fit in 1000 px, so every item is laid
                // out and child index equals adapter position.
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // Measured and laid out by hand, so the children exist before their offsets are read.
        activity.setContentView(list, new FrameLayout.LayoutParams(400, 1000));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);

        Rect title = new Rect();
        Rect left = new Rect();
        Rect right = new Rect();
        Rect secondRowLeft = new Rect();
        // Fills the rect with the offsets all decorations give the child, as left, top, right and
        // bottom.
        manager.calculateItemDecorationsForChild(list.getChildAt(0), title);
        manager.calculateItemDecorationsForChild(list.getChildAt(1), left);
        manager.calculateItemDecorationsForChild(list.getChildAt(2), right);
        manager.calculateItemDecorationsForChild(list.getChildAt(3), secondRowLeft);

        // The title gets no offsets on any side.
        assertEquals(new Rect(0, 0, 0, 0), title);
        // The left column gets 5 on its right, half of the 10 px gap.
        assertEquals(new Rect(0, 10, 5, 0), left);
        // The right column gets the other half on its left, so the halves meet as a 10 px gap and
        // each 200 px column shrinks to a 195 px cell.
        assertEquals(new Rect(5, 10, 0, 0), right);
        // Every row below the title is pushed down by 10, and the next left cell repeats the same
        // offsets.
        assertEquals(new Rect(0, 10, 5, 0), secondRowLeft);
    }
}
