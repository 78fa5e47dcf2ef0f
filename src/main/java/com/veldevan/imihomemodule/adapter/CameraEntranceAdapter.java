/*
 * Shows a single entrance row with a camera count: the first list element decides whether the row
 * exists, and convert prints the bound item after a localized label in full-width brackets.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihomemodule.R;

import java.util.List;

public class CameraEntranceAdapter extends ComRecyclerAdapter<Integer> {

    public CameraEntranceAdapter(Context context, List<Integer> list) {
        super(context, list);
    }

    @Override
    public int getItemCount() {
        // Only the first element is read, so a list of [3] yields one row while [1] or [0] yields
        // none.
        return list.get(0) > 1 ? 1 : 0;
    }

    @Override
    public int getItemLayoutID(int itemType) {
        return R.layout.view_room_camera_entrance;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Integer item, int position, boolean isScrolling) {
        TextView tvCount = holder.getView(R.id.tv_camera_count);
        tvCount.setText(context.getResources().getString(R.string.imi_all_camera_device) + "（" + item + "）");
    }
}
