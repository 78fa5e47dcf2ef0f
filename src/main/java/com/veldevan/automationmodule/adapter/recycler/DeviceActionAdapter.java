/*
 * Lists supported device capabilities, one row per bean showing its automation name, using the
 * same row layout as ActionAdapter. The first row hides its divider line, and convert attaches no
 * listeners.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SupportCapacityBean;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

public class DeviceActionAdapter extends ComRecyclerAdapter<SupportCapacityBean> {

    public DeviceActionAdapter(Context context, List<SupportCapacityBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.device_action_item;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SupportCapacityBean item, int position, boolean isScrolling) {

        if (position == 0) {
            holder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
        }
        TextView titleTv = holder.itemView.findViewById(R.id.title_tv);
        titleTv.setText(item.getAutomationName());
    }
}
