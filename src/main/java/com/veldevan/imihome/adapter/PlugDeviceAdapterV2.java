/*
 * Displays the device list with one row per device, showing its nickname, its model icon and two
 * status badges. The icon URL is looked up by model in the server model configuration on every
 * bind. The default device drawable is passed for both fallback image arguments.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.listener.IAdapterEditListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.List;

/**
 * 设备列表adapter
 */
public class PlugDeviceAdapterV2 extends ComRecyclerAdapter<DeviceInfo> implements IAdapterEditListener, View.OnClickListener {

    public PlugDeviceAdapterV2(Context context, List<DeviceInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean isScrolling) {
        View offline = holder.getView(R.id.plug_device_offline_icon);
        // The offline badge is the inverse of isOnline: hidden for online devices and shown
        // otherwise.
        if (item.isOnline){
            //在线
            offline.setVisibility(View.GONE);
        }else{
            //离线
            offline.setVisibility(View.VISIBLE);
        }
        View share = holder.getView(R.id.plug_device_share_icon);
        // The share badge follows isShare directly and is shown only for shared devices.
        if (item.isShare){
            //已共享
            share.setVisibility(View.VISIBLE);
        }else {
            //未共享
            share.setVisibility(View.GONE);
        }
        ImageView img = (ImageView) holder.getView(R.id.plug_device_icon);
        String nickName = item.getNickName();
        ILModels mModels = IMIServerConfigApi.getInstance().getIMIModels();
        // The device's model key selects the model info bean that supplies the icon URL.
        ILModels.ModelInfosBean model = mModels.getModel(item.getModel());
        ImageUtils.getInstance().display(img, model.getModelIcon(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        holder.setText(R.id.plug_device_name,nickName);
    }

    @Override
    public void enterEditMode(boolean isEditMode) {
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public int getItemLayoutID(int p) {
        return R.layout.item_plug_device_show_v2;
    }
}
