/*
 * Binds a list of DeviceInfo items through ComRecyclerAdapter, which takes the context and data
 * list, and also keeps an mPlayingPosition index that starts at -1.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;

import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.model.DeviceInfo;

import java.util.List;

public class DeviceSubAdapter extends ComRecyclerAdapter<DeviceInfo> {

    private int mPlayingPosition = -1;

    public DeviceSubAdapter(Context context, List<DeviceInfo> datas) {
        super(context, datas);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return 0;
    }

    @Override
    public void convert(com.veldevan.comm.adapter.BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean isScrolling) {

    }
}
