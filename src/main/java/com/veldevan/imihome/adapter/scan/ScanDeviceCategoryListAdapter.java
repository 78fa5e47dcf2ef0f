/*
 * Lists individual scanned devices, with each row showing the model icon and name from the shared
 * model catalog and the device address below it. Addresses without colons are reformatted into
 * colon-separated pairs, and addresses that already contain a colon are shown unchanged.
 */
package com.veldevan.imihome.adapter.scan;

import android.content.Context;
import android.widget.ImageView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.List;

public class ScanDeviceCategoryListAdapter extends ComRecyclerAdapter<DeviceInfo> {
    public ScanDeviceCategoryListAdapter(Context context, List<DeviceInfo> list) {
        super(context, list);
    }

    @Override
    public void convert(BaseRecyclerHolder baseRecyclerHolder, DeviceInfo deviceInfo, int i, boolean b) {
        ImageView deviceIcon = (ImageView) baseRecyclerHolder.getView(R.id.device_scan_icon);
        ILModels.ModelInfosBean model = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.getModel());
        ImageUtils.getInstance().display(deviceIcon, model.getModelIcon(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        baseRecyclerHolder.setText(R.id.tv_item_title, model.getName());
        String address = deviceInfo.getAddress();
        // The address is assumed non-null here, because contains is called on it directly.
        if (!address.contains(":")) {
            // insert a colon after every two characters, except at the end
            address = address.replaceAll(".{2}(?=.)", "$0:");
        }
        baseRecyclerHolder.setText(R.id.tv_item_sub_title, address);
    }

    @Override
    public int getItemLayoutID(int i) {
        return R.layout.item_view_scan_device_category_list;
    }
}
