/*
 * Shows each room as a settings row titled with the room name. Tapping a row forwards the holder,
 * the clicked widget and the row position to the base adapter's itemClick.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihomemodule.R;
import com.veldevan.link.telvelia.model.RoomBean;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemViewV2;

import java.util.List;

/**
 * description ：添加房间数据适配器，用于设置添加房间列表item在控件，定义样式〈br〉
 */
public class RoomAddAdapter extends ComRecyclerAdapter<RoomBean> {
    private static final String TAG = "RoomAddAdapter";

    public RoomAddAdapter(Context context, List<RoomBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_add_room;
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, RoomBean item, final int position, boolean isScrolling) {
        SettingsItemViewV2 list_room = holder.getView(R.id.list_room);
        list_room.setTitle(item.name);
        // The listener is on the row widget itself, so that widget is the view passed on. The
        // position is captured at bind time, so it is the index the row had when it was last
        // bound.
        list_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(holder,v,position);
            }
        });
    }
}
