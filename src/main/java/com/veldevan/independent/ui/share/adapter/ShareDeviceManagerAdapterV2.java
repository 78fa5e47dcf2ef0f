/*
 * Binds one row per device in the cloud's share list, showing only an icon and a name. When the
 * bean holds a local DeviceInfo, its icon and name are used; otherwise the row shows the default
 * icon and the name the cloud sent.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;

import java.util.List;

/**
 * 我分享的设备 adapter for the cloud's list: a device not matched to the local list shows the
 * name the cloud gave.
 */
public class ShareDeviceManagerAdapterV2 extends ComRecyclerAdapter<ShareInfoBeanV2> {

    public ShareDeviceManagerAdapterV2(Context context, List<ShareInfoBeanV2> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_device_manager_list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ShareInfoBeanV2 bean, int position, boolean isScrolling) {
        ImageView iconView = (ImageView) holder.getView(R.id.settings_icon);
        TextView titleView = (TextView) holder.getView(R.id.settings_item_title);
        // This list has no user names, so the subtitle is hidden, like the switch and state text
        // of the shared layout.
        holder.getView(R.id.settings_item_sub_title).setVisibility(View.GONE);
        holder.getView(R.id.settings_item_switch_btn).setVisibility(View.GONE);
        holder.getView(R.id.settings_item_state_text).setVisibility(View.GONE);
        DeviceInfo deviceInfo = bean.getDeviceInfo();
        if (deviceInfo != null) {
            ImageUtils.getInstance().display(iconView, deviceInfo.getIconUrl(), R.drawable.device_bg_default, R.drawable.device_bg_default);
            titleView.setText(deviceInfo.getName());
        } else {
            // The default image is set explicitly because a recycled row may still show the
            // previous device's icon.
            iconView.setImageResource(R.drawable.device_bg_default);
            titleView.setText(bean.getDeviceName());
        }
    }
}
