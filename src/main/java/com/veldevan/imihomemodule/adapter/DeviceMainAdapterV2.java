/*
 * Binds the home device list in a selectable form, with one ItemCommonDevice helper per view type.
 * Convert fills the room name, nickname, icon, online state and a new-binding marker. For cameras,
 * subset devices and doorbells it also shows battery and sleep status parsed from the device model
 * JSON. In select mode, read from EditComRecyclerAdapter, status views are hidden, each row's
 * checkbox is shown and row clicks toggle selection; otherwise a click is passed to the registered
 * OnListListener.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.EditComRecyclerAdapter;
import com.veldevan.comm.adapter.IItemLayout;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.adapter.visibility.scroll.ItemsProvider;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.listener.IAdapterEditListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.deviceitem.AbstractDevItemLayout;
import com.veldevan.imihomemodule.deviceitem.ItemBleDevice;
import com.veldevan.imihomemodule.deviceitem.ItemCamera;
import com.veldevan.imihomemodule.deviceitem.ItemCommonDevice;
import com.veldevan.imihomemodulebase.listener.OnListListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页主界面设备列表
 */
public class DeviceMainAdapterV2 extends EditComRecyclerAdapter<DeviceInfo>
        implements IAdapterEditListener, View.OnClickListener, ItemsProvider {

    public static final String TAG = "DeviceMainAdapterV2";
    private final Map<Integer, IItemLayout> mItemLayoutHashMap = new HashMap<>();
    private OnListListener onListListener;
    /**
     * Preferences read on every bind to find the stored text of newly bound device ids.
     */
    private final SharedPreferences mSharedPreferences;

    public DeviceMainAdapterV2(Context context, List<DeviceInfo> list) {
        super(context, list);
        mSharedPreferences = context.getSharedPreferences("IMI_sp_key_Name", Context.MODE_PRIVATE);
    }

    /**
     * Every view type lazily gets its own ItemCommonDevice instance, which is then reused for
     * layout lookup, checkbox lookup and binding.
     */
    private IItemLayout getLayoutConvert(int viewType) {
        AbstractDevItemLayout itemLayout = (AbstractDevItemLayout) mItemLayoutHashMap.get(viewType);

        if (itemLayout == null) {
            itemLayout = new ItemCommonDevice(context);
            mItemLayoutHashMap.put(viewType, itemLayout);
        }
        return itemLayout;
    }

    private void notifyEnterItem(BaseRecyclerHolder recyclerHolder, DeviceInfo deviceInfo, int position) {
        if (onListListener != null) {
            onListListener.enterItem(recyclerHolder, deviceInfo, position);
        }
    }

    /**
     * Gives the base class the row's checkbox through the same helper that convert uses.
     */
    @Override
    public CheckBox getCheckBox(int position,BaseRecyclerHolder holder) {
        IItemLayout layoutConvert = getLayoutConvert(getItemViewType(position));
        return ((AbstractDevItemLayout)layoutConvert).getCheckBox(position,holder);
    }

    @Override
    public int getItemLayoutID(int itemType) {
        IItemLayout itemLayout = getLayoutConvert(itemType);
        return itemLayout.getLayout();
    }

    @Override
    public int getItemViewType(int position) {
        // Only Ali devices keep their own type ordinal; all others share Other and so share one
        // helper.
        if (list.get(position).isAli()) {
            return list.get(position).getDeviceType().ordinal();
        }
        return DeviceType.Other.ordinal();
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean isScrolling) {
        super.convert(holder, item, position,isScrolling);
        Log.i(TAG, "convert position: " + position);

        AbstractDevItemLayout layoutConvert = (AbstractDevItemLayout) getLayoutConvert(getItemViewType(position));

        //房间名称
        String roomName = "";
        // The room label falls back to the shared-device text for shared devices and to an empty
        // string otherwise, and the view is made visible in every case.
        if (!TextUtils.isEmpty(item.getRoomName())) {
            roomName = item.getRoomName();
        } else {
            if (item.isShare) {
                //分享
                roomName = context.getResources().getString(R.string.imi_app_share_device);
            }
        }
        holder.getView(R.id.item_device_room_name).setVisibility(View.VISIBLE);
        holder.setText(R.id.item_device_room_name, roomName);
        String deviceName = item.getNickName();
        holder.setText(R.id.item_device_name, deviceName);

        ImageView imageView = holder.getView(R.id.plug_device_icon);
        ImageUtils.getInstance().display(imageView, item.getIconUrl());
        TextView tvStatus = (TextView) holder.getView(R.id.item_tv_device_status);
        ImageView ivStatus = (ImageView) holder.getView(R.id.item_iv_device_status);
        // Defaults: online rows show the online dot and offline rows show the offline tip.
        // renderStatusView and select mode may replace these below.
        tvStatus.setVisibility(item.isOnline ? View.GONE : View.VISIBLE);
        ivStatus.setVisibility(item.isOnline ? View.VISIBLE : View.GONE);
        ivStatus.setImageResource(R.drawable.main_device_online_point);
        tvStatus.setTextColor(context.getResources().getColor(R.color.imi_item_text_color_offline));
        tvStatus.setText(R.string.device_offline_tip);
        View entranceRoot = holder.getView(R.id.enter_device_home_root);
        // Offline rows are dimmed to 60 percent opacity.
        entranceRoot.setAlpha(item.isOnline ? 1.0f : 0.6f);

        // The helper binds after these defaults and before the marker, status and selection steps,
        // so those later steps can still change the views it sets.
        layoutConvert.convert(holder, item, position, isScrolling);

        //新绑定设备标记
        String spString = mSharedPreferences
                .getString("sp_key_room_device_new_bind", "");
        // This is a plain substring test, so the marker shows whenever the device id appears
        // anywhere in the stored text.
        if (spString.contains(item.getDeviceId())){
            holder.getView(R.id.item_iv_device_new).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.item_iv_device_new).setVisibility(View.GONE);
        }
        //获取电量和休眠状态
        if (DeviceType.CAMERA == item.getDeviceType() || item.isSubset() || DeviceType.DOORBELL == item.getDeviceType()) {
            // Only cameras, subset devices and doorbells get battery and sleep rendering; other
            // rows keep the defaults set above.
            renderStatusView(item, holder.getView(R.id.root_device_item));
        }
        //多选状态
        if (isSelectMode()) {
            // Select mode hides both status views, hides the door status area for BLE rows and
            // shows the checkbox. renderStatusView also returns early in this mode, so it does not
            // show them again.
            tvStatus.setVisibility(View.GONE);
            ivStatus.setVisibility(View.GONE);
            if (layoutConvert instanceof ItemBleDevice) {
                holder.getView(R.id.item_door_status_wrap).setVisibility(View.GONE);
            }
            CheckBox checkBox = layoutConvert.getCheckBox(position,holder);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            CheckBox checkBox = layoutConvert.getCheckBox(position,holder);
            checkBox.setVisibility(View.GONE);
        }

        // The same listener either toggles selection or opens the device, decided when the click
        // happens rather than at bind time.
        entranceRoot.setOnClickListener(v -> {
            if (isSelectMode()) {
                selectToggle(item,position);
            }else {
                notifyEnterItem(holder, item, position);
            }
        });

    }


    @Override
    public int getItemClickID(int position) {
        return R.id.enter_device_home_root;
    }

    @Override
    public ListItem getListItem(int position) {
        if (position < 0) {
            Log.i(TAG, "getListItem position < 0: ");
            return null;
        }
        int itemViewType = getItemViewType(position);
        // A holder is returned only when the row is currently laid out and its helper is an
        // ItemCamera; otherwise the result is null.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        IItemLayout layoutConvert = getLayoutConvert(itemViewType);
        if (viewHolder instanceof ListItem && layoutConvert instanceof ItemCamera) {
            return (ListItem) viewHolder;
        }
        return null;
    }

    @Override
    public int listItemSize() {
        return getItemCount();
    }

    @Override
    public void enterEditMode(boolean isEditable) {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void refurbishData(List<DeviceInfo> list) {
        super.refurbishData(list);
    }

    public void setOnListListener(OnListListener onListListener) {
        this.onListListener = onListListener;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Only redraws, since this adapter keeps no playing state to clear.
     */
    public void resetPosition() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing list without any notify call, so rows change only after a later redraw.
     */
    public void setData(List<DeviceInfo> data) {
        this.list = data;
    }

    /**
     * 获取电量和休眠状态
     */
    private void renderStatusView(DeviceInfo item, View rootView) {
        // Any parse or view failure is caught and printed, which leaves the defaults that convert
        // set.
        try {


            // Parsing runs before the root and select-mode checks, so a model that is not valid
            // JSON is reported even when nothing would be drawn.
            JSONObject deviceModel = new JSONObject(item.deviceModel);
            JSONObject batteryObj = deviceModel.optJSONObject("BatteryLevel");
            JSONObject statusObj = deviceModel.optJSONObject("BatteryStatus2");
            JSONObject sleepObj = deviceModel.optJSONObject("SleepStatus");
            // Precedence after this check: offline first, then sleep, then the battery text, then
            // the battery-status icon.
            if (rootView == null || isSelectMode()) {
                return;
            }
            TextView tvStatus = (TextView) rootView.findViewById(R.id.item_tv_device_status);
            ImageView ivStatus = (ImageView) rootView.findViewById(R.id.item_iv_device_status);
            if (!item.isOnline) {
                ivStatus.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                return;
            }
            // optInt without a default yields 0 when "value" is missing, so a SleepStatus object
            // with no value also shows the sleep icon.
            if (sleepObj != null && sleepObj.optInt("value") == 0) {
                //睡眠状态显示的光敏图标
                ivStatus.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
                ivStatus.setImageResource(R.drawable.main_device_sleep_point);
                return;
            }
            // -1 marks a missing battery level, and it still counts as at most 20 for both the
            // colour choice and the icon choice below.
            int value = -1;
            //设备正常状态,显示电量
            if (batteryObj != null) {
                value = batteryObj.optInt("value", -1);
                if (value >= 0) {
                    ivStatus.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(value + "%");
                }
                // A level of 15 gives "15%" in the danger colour and 80 gives "80%" in the enabled
                // colour. A missing level leaves the text unchanged but still sets the danger
                // colour.
                if (value <= 20) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.imi_item_text_color_danger));
                } else {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.imi_item_text_color_enable));
                }
            }
            // Status values 0, 1 or 2 show the icon beside the text. With level 15 and status 1,
            // both "15%" and the danger icon are visible; with level 80 and status 5, only the
            // text shows.
            if (statusObj != null &&
                    (statusObj.optInt("value", -1) == 0
                            || statusObj.optInt("value", -1) == 1
                            || statusObj.optInt("value", -1) == 2)) {
                if (value <= 20) {
                    ivStatus.setImageResource(R.drawable.imi_app_device_power_danger);
                } else {
                    ivStatus.setImageResource(R.drawable.imi_app_device_power_full);
                }
                ivStatus.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
