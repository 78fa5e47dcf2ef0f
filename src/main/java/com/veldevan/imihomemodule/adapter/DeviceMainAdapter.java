/*
 * Binds the home device list, choosing a row layout per device type and reusing one layout helper
 * per view type. Camera, doorbell and door rows use helpers whose callbacks route back through
 * this adapter to the registered OnListListener. A play request records the playing device and
 * redraws every row. On each bind, the playing device and the player container go to the row's
 * helper through a shared option map, and changePlayerContainer and resetPosition move or clear
 * them.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.adapter.IItemLayout;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.adapter.visibility.scroll.ItemsProvider;
import com.veldevan.comm.listener.IAdapterEditListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.deviceitem.AbstractDevItemLayout;
import com.veldevan.imihomemodule.deviceitem.ItemCamera;
import com.veldevan.imihomemodule.deviceitem.ItemGateWayCamera;
import com.veldevan.imihomemodule.deviceitem.ItemOtherDevice;
import com.veldevan.imihomemodulebase.listener.OnListListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页主界面设备列表
 */
public class DeviceMainAdapter extends ComRecyclerAdapter<DeviceInfo>
        implements IAdapterEditListener, View.OnClickListener, ItemsProvider {

    public static final String TAG = "DeviceMainAdapter";
    /**
     * Caches one helper per view type, filled lazily by getLayoutConvert, so getItemLayoutID,
     * convert and getListItem all use the same instance for a type.
     */
    private final Map<Integer, IItemLayout> mItemLayoutHashMap = new HashMap<>();
    private ViewGroup mPlayerView;
    private DeviceInfo mPlayingDeviceInfo = null;

    /**
     * A single option map is reused for every bind, and each convert overwrites both keys before
     * handing it to the row's helper.
     */
    private final Map<String, Object> mInfo = new HashMap<>();

    public DeviceMainAdapter(Context context, List<DeviceInfo> list) {
        super(context, list);
    }

    /**
     * Returns the cached helper or creates one. Gateway cameras get ItemGateWayCamera, camera,
     * doorbell and door types get ItemCamera with forwarding callbacks, and every other type,
     * including Other, gets ItemOtherDevice.
     */
    private IItemLayout getLayoutConvert(int viewType) {
        AbstractDevItemLayout itemLayout = (AbstractDevItemLayout) mItemLayoutHashMap.get(viewType);
        if (viewType == DeviceType.GATEWAY_CAMERA.ordinal()) {
            if (itemLayout == null) {
                itemLayout = new ItemGateWayCamera(context);
                mItemLayoutHashMap.put(viewType, itemLayout);
            }
        } else if (viewType == DeviceType.CAMERA.ordinal() || viewType == DeviceType.DOORBELL.ordinal() || viewType == DeviceType.DOOR.ordinal()) {
            if (itemLayout == null) {
                itemLayout = new ItemCamera(context);
                // Callbacks are attached only when the helper is created, and each one forwards to
                // whatever listener this adapter holds when it fires.
                itemLayout.setOnListListener(new OnListListener() {
                    @Override
                    public void enterItem(BaseRecyclerHolder recyclerHolder, DeviceInfo deviceInfo, int position) {
                        notifyEnterItem(recyclerHolder, deviceInfo, position);
                    }

                    @Override
                    public void delItem(BaseRecyclerHolder recyclerHolder, DeviceInfo deviceInfo, int position) {
                        notifyDelItem(recyclerHolder, deviceInfo, position);
                    }

                    @Override
                    public void deactivate(View view, int position, DeviceInfo deviceInfo) {
                        notifyDeactivate(view, position, deviceInfo);
                    }

                    @Override
                    public void playItem(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isAuto) {
                        // The device is recorded before the full redraw so that every row's next
                        // convert sees it through mInfo; the outer listener always receives isAuto
                        // false from this path.
                        mPlayingDeviceInfo = info;
                        notifyPlayItem(holder, info, position);
                        notifyDataSetChanged();
                    }
                });
            }
            mItemLayoutHashMap.put(viewType, itemLayout);
        } else {
            if (itemLayout == null) {
                itemLayout = new ItemOtherDevice(context);
                mItemLayoutHashMap.put(viewType, itemLayout);
            }
        }
        return itemLayout;
    }

    private OnListListener onListListener;

    private void notifyEnterItem(BaseRecyclerHolder recyclerHolder, DeviceInfo deviceInfo, int position) {
        if (onListListener != null) {
            onListListener.enterItem(recyclerHolder, deviceInfo, position);
        }
    }

    private void notifyDelItem(BaseRecyclerHolder recyclerHolder, DeviceInfo deviceInfo, int position) {
        if (onListListener != null) {
            onListListener.delItem(recyclerHolder, deviceInfo, position);
        }
    }

    private void notifyDeactivate(View view, int position, DeviceInfo deviceInfo) {
        if (onListListener != null) {
            onListListener.deactivate(view, position, deviceInfo);
        }
    }

    private void notifyPlayItem(BaseRecyclerHolder recyclerHolder, DeviceInfo deviceInfo, int position) {
        if (onListListener != null) {
            onListListener.playItem(recyclerHolder, deviceInfo, position, false);
        }
    }

    /**
     * Takes over the player view and rebinds only the playing device's row, so that row is
     * converted again with the new container in mInfo.
     */
    public void changePlayerContainer(ViewGroup playerView) {
        if (playerView == null) return;
        ViewGroup parentView = (ViewGroup) playerView.getParent();
        // The view has to leave its old parent before a row can add it, and this clears every
        // child of that parent, not only the player view.
        if (parentView != null) {
            parentView.removeAllViews();
        }
        mPlayerView = playerView;

        for (int i = 0; i < list.size(); i++) {
            DeviceInfo deviceInfo = list.get(i);
            // With nothing playing, the view is still stored but no row is refreshed.
            if (mPlayingDeviceInfo == null) {
                return;
            }
            // Rows are matched by device id rather than object identity. For ids [a, b, c] with b
            // playing, only position 1 is notified.
            if (TextUtils.equals(deviceInfo.getDeviceId(), mPlayingDeviceInfo.getDeviceId())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public DeviceInfo getItem() {
        return mPlayingDeviceInfo;
    }

    @Override
    public int getItemLayoutID(int itemType) {
        IItemLayout itemLayout = getLayoutConvert(itemType);
        return itemLayout.getLayout();
    }

    @Override
    public int getItemViewType(int position) {
        // Only Ali or locally connected devices keep their own type ordinal; all others fall to
        // Other and therefore to ItemOtherDevice.
        if (list.get(position).isAli() || list.get(position).getIsLocalConnect()) {
            return list.get(position).getDeviceType().ordinal();
        }
        return DeviceType.Other.ordinal();
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean isScrolling) {
        Log.i(TAG, "convert position: " + position);
        String deviceName = item.getNickName();
        // Offline devices show the nickname followed by a tab and the localized offline text.
        if (!item.isOnline) {
            deviceName += "\t" + context.getResources().getString(R.string.device_offline);
        }
        holder.setText(R.id.item_device_name, deviceName);
        View entranceRoot = holder.getView(R.id.enter_device_home_root);
        IItemLayout layoutConvert = getLayoutConvert(getItemViewType(position));

        // Both entries are rewritten on every bind, so after resetPosition the helpers receive
        // null for the playing device and the container.
        mInfo.put("Camera_playing_position_key", mPlayingDeviceInfo);
        mInfo.put("Camera_player_view_key", mPlayerView);

        layoutConvert.updateOption(mInfo);
        layoutConvert.convert(holder, item, position, isScrolling);

        if (null != entranceRoot) {
            // A click opens the device and a long press asks to delete it; both report the
            // position captured at bind time.
            entranceRoot.setOnClickListener(v -> notifyEnterItem(holder, item, position));
        }

        if (null != entranceRoot) {
            entranceRoot.setOnLongClickListener(v -> {
                notifyDelItem(holder, item, position);
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            });
        }
    }

    @Override
    public ListItem getListItem(int position) {
        // Negative positions are rejected before they reach list.get.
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
        // Counts every row, including those for which getListItem returns null.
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
     * Clears the playing device and requests a redraw, then drops the container, so rows rebound
     * after this call get null for both.
     */
    public void resetPosition() {
        this.mPlayingDeviceInfo = null;
        notifyDataSetChanged();
        resetPlayerContainer();
    }

    public void resetPlayerContainer() {
        this.mPlayerView = null;
    }

}
