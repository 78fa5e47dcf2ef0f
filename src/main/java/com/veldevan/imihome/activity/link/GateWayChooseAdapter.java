/*
 * Binds gateway DeviceInfo entries to item_subdevice_choose rows and reports row taps by position.
 * Each row is a settings-style item titled with the device nickname. Offline devices get the
 * offline tip appended, are disabled and drawn at 0.8 alpha. Online devices are enabled at full
 * opacity. What a tap does is left to the AdapterOnClickListener given by the caller.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

class GateWayChooseAdapter extends ComRecyclerAdapter<DeviceInfo> {
    private AdapterOnClickListener clickListener;

    public GateWayChooseAdapter(Context context, List<DeviceInfo> mList, AdapterOnClickListener listener) {
        super(context, mList);
        clickListener = listener;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final DeviceInfo deviceInfo, final int position, boolean isNet) {
        SettingsItemView item = (SettingsItemView) holder.getView(R.id.sub_device_item);
        if (!deviceInfo.isOnline) {
            item.setTitle(deviceInfo.getNickName() + "\t(" + context.getResources().getString(R.string.device_offline_tip) + "）");
            item.setEnabled(false);
            item.setAlpha(0.8f);
        } else {
            item.setTitle(deviceInfo.getNickName());
            item.setEnabled(true);
            item.setAlpha(1.0f);
        }
        item.seLineViewVisibility(View.GONE);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was bound; the caller uses it to
                // look up the device in its own list.
                clickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getItemLayoutID(int position) {
        return R.layout.item_subdevice_choose;
    }

    public interface AdapterOnClickListener {
        void onClick(View v, int pos);
    }
}
