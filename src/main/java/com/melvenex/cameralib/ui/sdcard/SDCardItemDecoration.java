/*
 * Sets gaps around items in a three-column grid, based on a unit of 2 dp converted to pixels. Each
 * item gets a vertical gap of 2 units, the first row a top gap of 7 units, and outer columns an
 * edge gap of 7 units. With density 3, space is 6: top 42 on row one and 12 after, left 42 in
 * column one.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.BaseApplication;

public class SDCardItemDecoration  extends RecyclerView.ItemDecoration {

    private int space = 0;

    public SDCardItemDecoration() {
        space = (int) (2 * BaseApplication.getAppContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int left = 0;
        int top = space*2;
        int right;
        int bottom = space*2;
        if (position < 0) {
            return;
        }
        // 第一行顶部留出更大的间距
        if (position + 1 <= 3) {
            top = space * 7;
        }

        // position + 1 modulo 3 picks the column: 1 is the left column, 2 the middle, 0 the right.
        if ((position + 1) % 3 == 1) {
            left = space * 7;
            right = space;
        } else if ((position + 1) % 3 == 2) {
            right = space;
        } else {
            right = 7 * space;
        }
        outRect.set(left, top, right, bottom);
    }
}
