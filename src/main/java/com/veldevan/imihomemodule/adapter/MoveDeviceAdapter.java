/*
 * Binds a list of rooms to selectable rows, where one room is picked as the target. toggleCurrent
 * leaves only the room at the tapped position flagged current and redraws, getCurrent reads that
 * choice back, and convert styles every row from the room's current and default flags. The
 * isCurrent flag on each RoomBean is the only selection state, and it is shared between these
 * methods.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihomemodule.R;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.List;

/**
 * description ： 移动设备房间数据适配器，用于设置房间列表item在控件，定义样式〈br〉
 */
public class MoveDeviceAdapter extends ComRecyclerAdapter<RoomBean> {
    private static final String TAG = "MoveDeviceAdapter";

    public MoveDeviceAdapter(Context context, List<RoomBean> list) {
        super(context, list);
    }

    /**
     * Returns the first room whose isCurrent flag is set, or null when the list is null, empty, or
     * has no flagged room; if several rooms are flagged, the earliest one wins.
     */
    public RoomBean getCurrent() {
        if (list != null) {
            for (RoomBean roomBean : list) {
                if (roomBean.isCurrent) {
                    return roomBean;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_move_device;
    }

    /**
     * Sets isCurrent on the row at position and clears it on every other row. A position outside
     * 0..size-1 clears all flags, so getCurrent then returns null. The whole list is redrawn
     * because any row's check state may have changed.
     */
    public void toggleCurrent(int position) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (position == i) {
                    list.get(i).isCurrent = true;
                } else {
                    list.get(i).isCurrent = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void convert(BaseRecyclerHolder holder, RoomBean item, int position, boolean isScrolling) {
        ImageView iv_default = holder.getView(R.id.iv_default);
        TextView tv_room_name = holder.getView(R.id.tv_room_name);
        TextView tv_device_count = holder.getView(R.id.tv_device_count);
        CheckBox settings_item_select = holder.getView(R.id.settings_item_select);
        // GONE rather than INVISIBLE, so non-default rows keep no empty space for the marker.
        if (item.defaulted) {
            iv_default.setVisibility(View.VISIBLE);
        } else {
            iv_default.setVisibility(View.GONE);
        }
        tv_room_name.setText(item.name);
        // The count is turned into a string before it goes into the localized format, e.g.
        // deviceCnt 3 becomes "3".
        tv_device_count.setText(String.format(context.getResources().getString(R.string.imi_home_room_device_count), String.valueOf(item.deviceCnt)));
        // The box is not clickable, so its checked state follows only isCurrent and not taps on
        // the box itself.
        settings_item_select.setClickable(false);
        // Both branches set the check state, visibility and colors, because a recycled holder
        // keeps whatever the previous room left in it.
        if (item.isCurrent) {
            settings_item_select.setChecked(true);
            settings_item_select.setVisibility(View.VISIBLE);
            tv_room_name.setTextColor(context.getResources().getColor(R.color.new_main_color));
            tv_device_count.setTextColor(context.getResources().getColor(R.color.new_main_color));
        } else {
            settings_item_select.setChecked(false);
            settings_item_select.setVisibility(View.GONE);
            tv_room_name.setTextColor(context.getResources().getColor(R.color.settings_title_text_color_v2));
            tv_device_count.setTextColor(context.getResources().getColor(R.color.settings_subtitle_text_color_v2));
        }
    }

}
