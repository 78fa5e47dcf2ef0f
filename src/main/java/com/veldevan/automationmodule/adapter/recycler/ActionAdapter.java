/*
 * Lists popup menu items by their key text and highlights at most one row: the row whose position
 * equals selectPosition is drawn in the main color and every other row in gray. The first row
 * hides its divider line.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.fentaria.view.CommonBottomPopupWindow;

import java.util.List;

public class ActionAdapter extends ComRecyclerAdapter<CommonBottomPopupWindow.ItemBean<Integer>> {
    /**
     * -1 matches no position, so nothing is highlighted until a position is set.
     */
    private int selectPosition = -1;

    public ActionAdapter(Context context, List<CommonBottomPopupWindow.ItemBean<Integer>> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.device_action_item;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Only stores the value; the colors change when rows are bound again, so the caller must
     * refresh the list for the highlight to move.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, CommonBottomPopupWindow.ItemBean<Integer> item, int position, boolean isScrolling) {

        if (position == 0) {
            holder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
        }
        TextView titleTv = holder.itemView.findViewById(R.id.title_tv);
        titleTv.setText(item.key);

        if (getSelectPosition() == position) {
            titleTv.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            titleTv.setTextColor(context.getResources().getColor(R.color.gray_color));
        }
    }
}
