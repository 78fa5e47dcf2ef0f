/*
 * Binds a device row by loading the device's icon URL into plug_device_icon. It keeps the last
 * bound position, and the playing device from updateOption, only to report them when the row is
 * deactivated.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;

import java.util.Map;

public class ItemOtherDevice extends AbstractDevItemLayout {
    private static final String TAG = "ItemCamera";
    /**
     * Set only by updateOption from Camera_playing_position_key; it is null until then and is
     * passed as it stands to notifyDeactivate.
     */
    private DeviceInfo mPlayingDevInfo = null; // 正在播放的设备信息
    private int mPosition;

    public ItemOtherDevice(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_other;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isItemEditMode) {
        mPosition = position;

        ImageView plugDeviceIcon = holder.getView(R.id.plug_device_icon);
        // Uses the same transition name as the camera rows, for shared-element transitions from
        // this icon.
        ViewCompat.setTransitionName(plugDeviceIcon, "share_element_picture");
        ImageUtils.getInstance().display(plugDeviceIcon, info.getIconUrl());


    }

    @Override
    public void deactivate(View currentView, int lastActiveViewPosition) {
        Log.i(TAG, "deactivate: mPosition " + mPosition);
        notifyDeactivate(currentView, mPosition, mPlayingDevInfo);
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        Log.i(TAG, "setActive: newActiveViewPosition " + newActiveViewPosition);
    }

    @Override
    public void updateOption(Map<String, Object> selectData) {
        mPlayingDevInfo = (DeviceInfo) selectData.get("Camera_playing_position_key");
    }
}
