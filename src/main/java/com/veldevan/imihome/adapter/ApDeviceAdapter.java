/*
 * Shows a list of ApDeviceInfo entries in a recycler, one item_ap_device row per entry, with
 * ComRecyclerAdapter handling holders and data.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;

import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.imihome.R;

import java.util.List;

public class ApDeviceAdapter extends ComRecyclerAdapter<ApDeviceInfo> {
    public ApDeviceAdapter(Context context, List<ApDeviceInfo> datas) {
        super(context, datas);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_ap_device;
    }

    @Override
    public void convert(com.veldevan.comm.adapter.BaseRecyclerHolder holder, ApDeviceInfo apDeviceInfo, int position, boolean isScrolling) {
        // Each row shows only the text from getApInfo, in its tv_ap_info view.
        holder.setText(R.id.tv_ap_info,apDeviceInfo.getApInfo());
    }
}
