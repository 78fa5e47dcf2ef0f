/*
 * Binds each cloud-storage status entry into one settings row, showing the device nickname as the
 * title and a subscription summary as the subtitle. convert reads the device model, looks up its
 * icon URL in the shared model catalog from the server config singleton, and loads that icon into
 * the row. The subtitle is built from the entry's cloud state object when it is present, and a
 * loading text is shown while it is still null. Click and edit hooks are present but do nothing
 * beyond returning the row's click id and layout.
 */
package com.veldevan.imihome.adapter.cloud;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.listener.IAdapterEditListener;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.cloud.HomeCloudStateBean;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

public class CloudDeviceAdapter extends ComRecyclerAdapter<HomeCloudStateBean> implements IAdapterEditListener, View.OnClickListener {

    public CloudDeviceAdapter(Context context, List<HomeCloudStateBean> list) {
        super(context, list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void convert(BaseRecyclerHolder holder, HomeCloudStateBean roomInfo, int position, boolean isEdit) {
        SettingsItemView settingsItemView = (SettingsItemView) holder.getView(R.id.list_device_cloud);

        String model = roomInfo.getDeviceInfo().getModel();
        // The catalog entry is looked up by model string and used only for the icon URL at the end
        // of the method.
        ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(model);
        String modelUrl = modelInfosBean.getModelIcon();

        Log.d("CloudDeviceAdapter", "convert: " + roomInfo.getDeviceInfo().getName() + " " + roomInfo.getDeviceInfo().getNickName());
        settingsItemView.setTitle(roomInfo.getDeviceInfo().getNickName());
        CloudStateInfos cloudStateInfoResult = roomInfo.getCloudStateInfoResult();
        if (cloudStateInfoResult != null) {
            // Any vip type other than MONTH_VIP falls to the yearly label, so an unknown type
            // shows as yearly.
            String cloudType = cloudStateInfoResult.getVipType() == CloudStateInfos.MONTH_VIP ?
                    context.getResources().getString(R.string.cloud_vip_mounth) : context.getResources().getString(R.string.cloud_vip_year);
            // State 0 is not purchased, 2 is expired, and every other value, including unexpected
            // ones, is treated as in use. The pieces are joined with no separator, so plan
            // "Basic", the monthly label and the in-use label become one string.
            if (cloudStateInfoResult.getState() == 0) {
                settingsItemView.setSubTitle(context.getResources().getString(R.string.cloud_state_no_purchase));
            } else if (cloudStateInfoResult.getState() == 2) {
                String cloudStatus = context.getResources().getString(R.string.cloud_state_expired);
                settingsItemView.setSubTitle(cloudStateInfoResult.getPlanName() + cloudType + cloudStatus);
            } else {
                String cloudStatus = context.getResources().getString(R.string.cloud_state_use);
                settingsItemView.setSubTitle(cloudStateInfoResult.getPlanName() + cloudType + cloudStatus);
            }
        } else {
            // No state has arrived yet for this device, so a loading message stands in until the
            // list is rebound.
            settingsItemView.setSubTitle(context.getResources().getString(R.string.get_dataing_text));
        }
        // The icon view is made visible on each bind before the image request, with the default
        // device drawable used as both placeholder and error image.
        settingsItemView.getIconView().setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(settingsItemView.getIconView(), modelUrl,
                R.drawable.device_bg_default, R.drawable.device_bg_default);
    }


    @Override
    public void enterEditMode(boolean isEdit) {

    }

    @Override
    public int getItemClickID(int position) {
        // The base adapter uses this id to decide which view in the row delivers item clicks.
        return R.id.list_device_cloud;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_device_cloud;
    }
}
