/*
 * Binds cloud-storage status entries into a card layout that is collapsed to at most three rows
 * unless the caller asks for all of them. getItemCount applies that cap using the showAllDevice
 * flag, which is set in the constructor and replaced by refurbishData together with the list.
 * convert resets every optional view to a default visibility and then picks a layout per entry: a
 * free-trial offer with its own button, a not-purchased notice, an expired date line, or an active
 * date line with the plan name. Icons come from the shared model catalog by model string.
 */
package com.veldevan.imihome.adapter.cloud;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.listener.IAdapterEditListener;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.cloud.HomeCloudStateBean;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;

import java.util.Collections;
import java.util.List;

public class CloudDeviceAdapterV2 extends ComRecyclerAdapter<HomeCloudStateBean> implements IAdapterEditListener, View.OnClickListener {

    /**
     * Only read by getItemCount, so changing it has no visible effect until the adapter is
     * notified.
     */
    private boolean showAllDevice;

    public CloudDeviceAdapterV2(Context context, List<HomeCloudStateBean> list, boolean showAllDevice) {
        super(context, list);
        this.showAllDevice = showAllDevice;
    }


    @Override
    public int getItemCount() {
        if (list == null) return 0;
        // With 5 entries, false gives 3 rows and true gives 5, while lists of 3 or fewer always
        // show in full.
        return list.size() <= 3 ? list.size() : showAllDevice ? list.size() : 3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * The flag is stored even when the list is null, but only a non-null list triggers
     * notifyDataSetChanged, so a null list leaves the new flag waiting for the next refresh.
     */
    public void refurbishData(List<HomeCloudStateBean> list, boolean showAllDevice) {
        this.showAllDevice = showAllDevice;
        if (list != null) {
            // The wrapper is a synchronized view backed by the caller's list, so later changes the
            // caller makes to that list still reach this adapter.
            this.list = Collections.synchronizedList(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void convert(BaseRecyclerHolder holder, HomeCloudStateBean roomInfo, int position, boolean isEdit) {

        String model = roomInfo.getDeviceInfo().getModel();
        ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(model);
        String modelUrl = modelInfosBean.getModelIcon();

        Log.d("CloudDeviceAdapter", "convert: " + roomInfo.getDeviceInfo().getName() + " " + roomInfo.getDeviceInfo().getNickName());
        String title = roomInfo.getDeviceInfo().getNickName();
        TextView itemTitle = (TextView) holder.getView(R.id.settings_item_title);
        TextView itemSubTitle = (TextView) holder.getView(R.id.settings_item_sub_title);
        TextView item3Title = (TextView) holder.getView(R.id.settings_item_3th_title);
        TextView item4Title = (TextView) holder.getView(R.id.settings_info_title);
        TextView free = (TextView) holder.getView(R.id.settings_info_free_cloud);
        // Rows are recycled, so these visibility defaults must be reapplied before the branches
        // below hide or show pieces for this entry.
        itemSubTitle.setVisibility(View.VISIBLE);
        item3Title.setVisibility(View.VISIBLE);
        holder.getView(R.id.settings_item_arrow).setVisibility(View.VISIBLE);
        item4Title.setVisibility(View.GONE);
        free.setVisibility(View.GONE);

        itemTitle.setText(title);
        CloudStateInfos cloudStateInfoResult = roomInfo.getCloudStateInfoResult();
        if (cloudStateInfoResult != null) {
            // The free-trial case wins over every state value. The arrow and third line are hidden
            // and the free button is shown instead.
            if (cloudStateInfoResult.isAble()) {
                holder.getView(R.id.settings_item_arrow).setVisibility(View.GONE);
                itemSubTitle.setText(context.getResources().getString(R.string.imi_cloud_free_experience));
                itemSubTitle.setTextColor(context.getResources().getColor(R.color.newColorAccent));
                item3Title.setVisibility(View.GONE);
                free.setVisibility(View.VISIBLE);
                // The button forwards to the base adapter's itemClick with this holder and
                // position, so the host sees it like any other item click.
                free.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured here is the one from this bind, so it stays
                        // correct only until the row is rebound.
                        itemClick(holder, v, position);
                    }
                });
            } else {
                // State 0 swaps both text lines for the info title. Because the defaults above
                // restore them, a recycled row that was in this state shows the lines again.
                if (cloudStateInfoResult.getState() == 0) {
                    holder.getView(R.id.settings_info_title).setVisibility(View.VISIBLE);
                    itemSubTitle.setVisibility(View.GONE);
                    item3Title.setVisibility(View.GONE);
                } else if (cloudStateInfoResult.getState() == 2) {
                    // Expiry is in milliseconds and formatted as a date. For example, an expiry at
                    // midnight UTC starting the second day of 2024 would read 2024-01-02 in a UTC
                    // time zone, prefixed by the expiry label.
                    String cloudStatus = context.getResources().getString(R.string.imi_expored_date_to) + TimeUtils.millis2String(cloudStateInfoResult.getExpireTime(), "yyyy-MM-dd");
                    itemSubTitle.setText(cloudStatus);
                    itemSubTitle.setTextColor(context.getResources().getColor(R.color.settings_subtitle_text_color_v2));
                    String cloudStatus2 = context.getResources().getString(R.string.imi_cloud_storage_expired);
                    item3Title.setText(cloudStatus2);
                } else {
                    // Any state other than 0 and 2 is treated as active. The date line matches the
                    // expired case and only the third line differs.
                    String cloudStatus = context.getResources().getString(R.string.imi_expored_date_to) + TimeUtils.millis2String(cloudStateInfoResult.getExpireTime(), "yyyy-MM-dd");
                    itemSubTitle.setText(cloudStatus);
                    itemSubTitle.setTextColor(context.getResources().getColor(R.color.settings_subtitle_text_color_v2));
                    item3Title.setText(cloudStateInfoResult.getPlanName() + context.getResources().getString(R.string.cloud_state_use));
                }
            }
        } else {
            itemSubTitle.setText(context.getResources().getString(R.string.get_dataing_text));
            itemSubTitle.setText("");
        }
        ImageView settingsItemView = (ImageView) holder.getView(R.id.settings_icon);
        ImageUtils.getInstance().display(settingsItemView, modelUrl,
                R.drawable.device_bg_default, R.drawable.device_bg_default);
    }


    @Override
    public void enterEditMode(boolean isEdit) {

    }

    @Override
    public int getItemClickID(int position) {
        return R.id.list_device_cloud;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        // Every view id looked up in convert has to exist in this layout, or the casts there fail.
        return R.layout.imi_item_cloud_device;
    }
}
