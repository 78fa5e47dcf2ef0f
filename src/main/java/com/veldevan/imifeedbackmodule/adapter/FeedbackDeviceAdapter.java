/*
 * Binds each DeviceInfo to an item_device_faq_feedback row, showing the device name and an icon
 * found by its model. The icon URL comes from the model table held by IMIServerConfigApi, and
 * device_bg_default serves as both the placeholder and the error image.
 */
package com.veldevan.imifeedbackmodule.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.List;

public class FeedbackDeviceAdapter extends ComRecyclerAdapter<DeviceInfo> implements View.OnClickListener {


    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_device_faq_feedback;
    }

    public FeedbackDeviceAdapter(Context context, List<DeviceInfo> dates) {
        super(context, dates);
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, DeviceInfo item, final int position, boolean isScrolling) {
        final ImageView deviceIcon = holder.getView(R.id.plug_device_icon);
        holder.setText(R.id.plug_device_name, item.getName());
        // Looks up the model record by the device's model string; the icon URL is read from the
        // result directly, so every bound device's model needs an entry in that table.
        ILModels.ModelInfosBean modelInfo = IMIServerConfigApi.getInstance().getIMIModels().getModel(item.getModel());
        ImageUtils.getInstance().display(deviceIcon, modelInfo.getModelIcon(), R.drawable.device_bg_default, R.drawable.device_bg_default);

    }

    @Override
    public void onClick(View v) {

    }

}
