/*
 * Lists rooms on the management page in one of two modes, held in isManage. Browse mode shows an
 * enter arrow, and manage mode shows delete and drag-sort controls. The reserved ids "roomForImi"
 * and "roomForShareDevice" get none of these in either mode. Delete taps go to itemClick, and
 * touching the sort handle starts a drag on the base adapter's mItemTouchHelper when one is set.
 * removeItem deletes a row by roomId.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihomemodule.R;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.List;

/**
 * description ： 房间管理页面数据适配器，用于设置房间列表item在控件，定义样式〈br〉
 */
public class RoomManagerAdapter extends ComRecyclerAdapter<RoomBean> {
    private static final String TAG = "RoomManagerAdapter";
    /**
     * Starts in browse mode.
     */
    private boolean isManage = false;

    public RoomManagerAdapter(Context context, List<RoomBean> list) {
        super(context, list);
    }

    public boolean isManage() {
        return isManage;
    }

    /**
     * Changes the mode without redrawing, unlike openItemMenu and closeItemMenu. Rows already on
     * screen keep their old controls until they are bound again.
     */
    public void setIsManage(boolean isManage) {
        this.isManage = isManage;
    }

    public void openItemMenu() {
        this.isManage = true;
        notifyDataSetChanged();
    }

    public void closeItemMenu() {
        this.isManage = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_room_manager;
    }

    /**
     * Linear search for the first room with a matching roomId. If none matches, pos stays -1 and
     * that value is what reaches delete.
     */
    public void removeItem(String roomId) {
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).roomId.equals(roomId)) {
                pos = i;
                break;
            }
        }
        delete(pos);
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, RoomBean item, final int position, boolean isScrolling) {
        TextView tv_room_name = holder.getView(R.id.tv_room_name);
        TextView tvDeviceCount = holder.getView(R.id.tv_device_count);
        tv_room_name.setText(item.name);
        tvDeviceCount.setText(String.format(context.getResources().getString(R.string.imi_home_room_device_count),
                String.valueOf(item.deviceCnt)));
        holder.getView(R.id.iv_default).setVisibility(item.defaulted ? View.VISIBLE : View.GONE);
        // The arrow appears only in browse mode and only for ordinary rooms.
        holder.getView(R.id.iv_enter).setVisibility((!isManage && !"roomForImi".equals(item.roomId)
                && !"roomForShareDevice".equals(item.roomId))? View.VISIBLE : View.GONE);
        if (isManage && !"roomForImi".equals(item.roomId)
                && !"roomForShareDevice".equals(item.roomId)) {
            holder.getView(R.id.rl_delete_room).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_sort).setVisibility(View.VISIBLE);
            // position is captured at bind time, so the tap reports the index the row had when it
            // was last bound.
            holder.getView(R.id.iv_delete_room).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(holder, v, position);
                }
            });
            holder.getView(R.id.iv_sort).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // The drag starts on the first touch-down, with no long press. Returning true
                    // consumes that event, and every other action returns false. If no touch
                    // helper is set, nothing happens.
                    if (action == MotionEvent.ACTION_DOWN && mItemTouchHelper != null) {
                        mItemTouchHelper.startDrag(holder);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // The controls are hidden explicitly because a recycled holder may previously have
            // shown a managed row.
            holder.getView(R.id.rl_delete_room).setVisibility(View.GONE);
            holder.getView(R.id.iv_sort).setVisibility(View.GONE);
        }
    }

}
