/*
 * Binds a door-lock device row: it shows a status area and two event icons, and wires each one to
 * a different screen for the row's device. The lock-event and alarm pages open through the host
 * API's startDevicePage with a pooled bundle carrying key_start_core_rn from the device. The
 * second icon records the device as current before opening the local album.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;

public class ItemBleDevice extends AbstractDevItemLayout {

    private static final String TAG = "ItemBleDevice";

    public ItemBleDevice(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_door_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isItemEditMode) {

        // All three views are set visible on every bind, so a recycled row never keeps them
        // hidden.
        holder.getView(R.id.item_door_status_wrap).setVisibility(View.VISIBLE);
        holder.getView(R.id.item_iv_door_event_1).setVisibility(View.VISIBLE);
        holder.getView(R.id.item_iv_door_event_2).setVisibility(View.VISIBLE);

        // Listeners are replaced on each bind, so a click uses the DeviceInfo and holder from the
        // row's latest bind.
        holder.getView(R.id.item_door_status_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = BundlePool.obtain();
                bundle.putBoolean("key_start_core_rn", info.isUseRn());
                IndependentHelper.getImiHostApi().startDevicePage(mContext, info.getDeviceId(), ICommApi.PlugPage.LOCKEVENT, bundle,
                        holder.getView(R.id.root_device_item));

            }
        });

        holder.getView(R.id.item_iv_door_event_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = BundlePool.obtain();
                bundle.putBoolean("key_start_core_rn", info.isUseRn());
                IndependentHelper.getImiHostApi().startDevicePage(mContext, info.getDeviceId(), ICommApi.PlugPage.ALARM, bundle, holder.getView(R.id.root_device_item));

            }
        });

        holder.getView(R.id.item_iv_door_event_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext != null) {
                    // The current device is set first so that the album screen opened next can
                    // read it from the host API. REORDER_TO_FRONT brings an existing album
                    // activity forward instead of stacking a new one.
                    IndependentHelper.getImiHostApi().setCurrentDeviceInfo(info);
                    Intent intent = AlbumActivityCamera.createIntent(mContext);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mContext.startActivity(intent);
                }

            }
        });

    }


}
