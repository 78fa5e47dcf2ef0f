/*
 * Binds a list of DeviceInfo to recycler rows, choosing a row layout helper per device type and
 * tracking which live-view device is playing. getItemViewType turns each row into a DeviceType
 * ordinal, and getLayoutConvert lazily creates and caches one helper per ordinal. That cached
 * helper supplies the layout id, the checkbox and the type-specific binding. convert fills the
 * shared row fields, then runs the helper, then applies the "new" badge, the door record text, the
 * play/pause icon and the select-mode visibility on top. mPlayingDeviceInfo and mIsPlaying are
 * shared by playPosition, resetPosition, stopPosition, getItem and the status-icon click handler
 * that convert installs; that handler reports to the OnRoomListListener set through
 * setOnListListener.
 */
package com.veldevan.imihomemodule.adapter;

import android.annotation.SuppressLint;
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
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.deviceitem.AbstractDevItemLayout;
import com.veldevan.imihomemodule.deviceitem.ItemBleDevice;
import com.veldevan.imihomemodule.deviceitem.ItemCamera;
import com.veldevan.imihomemodule.deviceitem.ItemCommonDevice;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceRoomAdapter extends EditComRecyclerAdapter<DeviceInfo> implements IAdapterEditListener, View.OnClickListener, ItemsProvider {

    public static final String TAG = "DeviceRoomAdapter";

    private OnRoomListListener onListListener;

    /**
     * Helpers keyed by view-type ordinal; each is created on its first lookup in getLayoutConvert,
     * reused for every later row of that type and never removed.
     */
    private final Map<Integer, IItemLayout> mItemLayoutHashMap = new HashMap<>();

    /**
     * The device the play/pause icon refers to; stopPosition keeps it, while resetPosition clears
     * it to null.
     */
    private DeviceInfo mPlayingDeviceInfo = null;
    private final SharedPreferences mSharedPreferences;
    private boolean mIsPlaying = false;

    public DeviceRoomAdapter(Context context, List<DeviceInfo> datas) {
        super(context, datas);

        // Preference store read on every bind for the ids of newly bound devices.
        mSharedPreferences = context.getSharedPreferences("IMI_sp_key_Name", Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void refurbishData(List<DeviceInfo> list) {
        super.refurbishData(list);
    }

    @Override
    public void enterEditMode(boolean enter) {
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void playPosition(DeviceInfo deviceInfo) {
        // A null device means no device is selected for playback, so it is handled as a full
        // reset.
        if (deviceInfo == null) {
            resetPosition();
        } else {
            mIsPlaying = true;
            mPlayingDeviceInfo = deviceInfo;
            // A full rebind is used so that both the previously playing row and the new one redraw
            // their icons.
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void resetPosition() {
        mIsPlaying = false;
        mPlayingDeviceInfo = null;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void stopPosition() {
        // Unlike resetPosition, the device is kept, so getItem still returns it and the click
        // handler still treats it as the current one.
        mIsPlaying = false;
        notifyDataSetChanged();
    }


    @Override
    public CheckBox getCheckBox(int position, BaseRecyclerHolder holder) {
        int type = getItemViewType(position);
        // The cast holds because getLayoutConvert only ever caches ItemBleDevice or
        // ItemCommonDevice instances, both stored as AbstractDevItemLayout.
        return ((AbstractDevItemLayout) getLayoutConvert(type)).getCheckBox(position, holder);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return getLayoutConvert(viewType).getLayout();
    }

    @Override
    public int getItemClickID(int position) {
        // Every position uses the same clickable view id; convert also puts its own click listener
        // on that view.
        return R.id.enter_device_home_root;
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-Ali device shares the Other ordinal whatever its real type, so it gets the
        // common layout. The DOOR, DOORBELL and CAMERA checks in convert read getDeviceType
        // directly, not this view type.
        if (!list.get(position).isAli()) {
            return DeviceType.Other.ordinal();
        }
        return list.get(position).getDeviceType().ordinal();
    }

    /**
     * Example: a view type equal to DOOR's ordinal gets an ItemBleDevice. Any other ordinal,
     * including Other, gets an ItemCommonDevice. The result is stored, so later calls for that
     * type return the same object.
     */
    private IItemLayout getLayoutConvert(int viewType) {
        AbstractDevItemLayout ADevLayoutConvert = (AbstractDevItemLayout) mItemLayoutHashMap.get(viewType);
        if (viewType == DeviceType.DOOR.ordinal()) {
            if (ADevLayoutConvert == null) {
                ADevLayoutConvert = new ItemBleDevice(context);
                mItemLayoutHashMap.put(viewType, ADevLayoutConvert);
            }
        } else {
            if (ADevLayoutConvert == null) {
                ADevLayoutConvert = new ItemCommonDevice(context);
                mItemLayoutHashMap.put(viewType, ADevLayoutConvert);
            }
        }
        return ADevLayoutConvert;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean needSetHolderPosition) {
        super.convert(holder, deviceInfo, position, needSetHolderPosition);
        Log.i(TAG, "convert position: " + position);
        // The same helper that supplied this row's layout id, so its views match the inflated
        // layout.
        AbstractDevItemLayout ADevLayoutConvert = (AbstractDevItemLayout) getLayoutConvert(getItemViewType(position));

        String name = deviceInfo.getNickName();
        holder.setText(R.id.item_device_name, name);
        ImageView iconImageView = holder.getView(R.id.plug_device_icon);

        String deviceIcon = deviceInfo.getIconUrl();
        ImageUtils.getInstance().display(iconImageView, deviceIcon);

        TextView textView = holder.getView(R.id.item_tv_device_status);
        ImageView statusView = holder.getView(R.id.item_iv_device_status);

        // Online rows show the status dot and offline rows show the text. Both are set on every
        // bind because recycled holders keep the visibility from their previous row.
        textView.setVisibility(deviceInfo.isOnline ? View.GONE : View.VISIBLE);
        statusView.setVisibility(deviceInfo.isOnline ? View.VISIBLE : View.GONE);
        // Default icon; LIVE rows replace it below with play or pause.
        statusView.setImageResource(R.drawable.main_device_online_point);

        // The text is always the offline tip, since it is only visible for offline rows.
        textView.setTextColor(context.getResources().getColor(R.color.imi_item_text_color_offline));
        String offlineString = context.getString(R.string.device_offline_tip);
        textView.setText(offlineString);
        View itemView = holder.getView(R.id.enter_device_home_root);
        // Offline rows are dimmed to 60% opacity, online rows restored to full, for the same
        // recycling reason.
        itemView.setAlpha(deviceInfo.isOnline ? 1.0f : 0.6f);

        // Runs after the shared fields and before the badge, door, live and select-mode steps, so
        // those later steps override anything it sets on the same views.
        ADevLayoutConvert.convert(holder, deviceInfo, position, needSetHolderPosition);

        // The stored value is one string of ids, and the match is a substring test of this device
        // id against it.
        String newBindDeviceIds = mSharedPreferences.getString("sp_key_room_device_new_bind", "");
        // Both branches set visibility so a recycled holder never keeps a badge from its previous
        // device.
        if (newBindDeviceIds.contains(deviceInfo.getDeviceId())) {
            holder.getView(R.id.item_iv_device_new).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.item_iv_device_new).setVisibility(View.GONE);
        }

        if (DeviceType.DOOR == deviceInfo.getDeviceType()) {
            renderDoorView(deviceInfo, holder.getView(R.id.root_device_item));
        }

        // Only LIVE rows get a play/pause icon and click handler. Example: with device X playing
        // and mIsPlaying true, X shows pause and every other LIVE row shows play. After
        // stopPosition, X shows play too.
        if (DeviceInfo.DisplayType.LIVE == deviceInfo.getDisplay()) {
            if (mPlayingDeviceInfo != null && TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), deviceInfo.getDeviceId())) {
                if (TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), deviceInfo.getDeviceId()) && !mIsPlaying) {
                    statusView.setImageResource(R.drawable.imi_app_icon_device_play);
                } else if (TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), deviceInfo.getDeviceId()) && mIsPlaying) {
                    statusView.setImageResource(R.drawable.imi_app_icon_device_pause);
                }
            } else {
                statusView.setImageResource(R.drawable.imi_app_icon_device_play);
            }
            // A new listener is set on each bind, capturing this bind's device, holder and
            // position.
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LIVE rows of any other device type ignore the click.
                    if (DeviceType.DOORBELL == deviceInfo.getDeviceType() || DeviceType.CAMERA == deviceInfo.getDeviceType() || DeviceType.DOOR == deviceInfo.getDeviceType()) {
                        // The decision reads the shared player's real state, not mIsPlaying.
                        // Example: tapping the current device while the player runs sets
                        // mIsPlaying false and sends stopItem. Tapping it while stopped, or
                        // tapping any other device, makes that device current and sends playItem.
                        boolean isPlaying = ListDevVideoView.get().isPlaying();
                        if (mPlayingDeviceInfo != null && TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), deviceInfo.getDeviceId())) {
                            if (TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), deviceInfo.getDeviceId()) && isPlaying) {
                                mPlayingDeviceInfo = deviceInfo;
                                mIsPlaying = false;
                                // The handler does not rebind the list, so icons only change when
                                // something later calls playPosition, stopPosition, resetPosition
                                // or otherwise rebinds.
                                notifyStopItem(holder, deviceInfo, position);
                            } else if (TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), deviceInfo.getDeviceId()) && !isPlaying) {
                                mPlayingDeviceInfo = deviceInfo;
                                mIsPlaying = true;
                                notifyPlayItem(holder, deviceInfo, position);
                            }
                        } else {
                            mPlayingDeviceInfo = deviceInfo;
                            mIsPlaying = true;
                            notifyPlayItem(holder, deviceInfo, position);
                        }
                    }
                }
            });
        }

        // Select mode hides the status text, the dot or play icon and, for ItemBleDevice rows
        // only, the door widgets, and shows the checkbox. Outside select mode the checkbox is
        // hidden explicitly so recycled rows don't keep it.
        if (isSelectMode()) {
            textView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            if (ADevLayoutConvert instanceof ItemBleDevice) {
                holder.getView(R.id.item_door_status_wrap).setVisibility(View.GONE);
                holder.getView(R.id.item_iv_door_event_1).setVisibility(View.GONE);
                holder.getView(R.id.item_iv_door_event_2).setVisibility(View.GONE);
            }
            ADevLayoutConvert.getCheckBox(position, holder).setVisibility(View.VISIBLE);
        } else {
            ADevLayoutConvert.getCheckBox(position, holder).setVisibility(View.GONE);
        }

        // One row click does one of two things: in select mode it toggles this device's selection,
        // otherwise it reports enterItem to the listener.
        itemView.setOnClickListener(v -> {
            if (isSelectMode()) {
                selectToggle(deviceInfo, position);
            } else {
                notifyEnterItem(holder, deviceInfo, position);
            }
        });
    }

    /**
     * 门禁设备数据展示
     */
    private void renderDoorView(DeviceInfo deviceInfo, View parent) {
        // Any failure from here on, including a deviceModel that isn't valid JSON, is caught and
        // printed. In that case the row keeps whatever text it had.
        JSONObject model = null;
        try {
            model = new JSONObject(deviceInfo.deviceModel);
            JSONObject obj = model.optJSONObject("UnlockRecordList");
            if (parent == null) {
                return;
            }

            // In select mode the text is not touched at all, since convert hides the door views
            // then.
            if (isSelectMode()) {
                return;
            }

            TextView mDoorStatusInfoTv = parent.findViewById(R.id.item_device_door_status);
            // The text is reset to "no record" before any record checks, so a row without records
            // never shows a previous row's text.
            mDoorStatusInfoTv.setText(R.string.imi_door_is_no_record);
            if (obj == null) {
                return;
            }
            JSONArray value = obj.optJSONArray("value");
            // A missing or empty record array leaves the "no record" text.
            if (value == null || value.opt(0) == null) {
                return;
            }
            // Only the first entry of the array is shown.
            JSONObject item = value.optJSONObject(0);
            long openTimeStamp = item.optLong("OpenTime");
            int openType = item.optInt("OpenType");
            String userName = item.optString("UserName");
            String date = TimeUtils.millis2String(openTimeStamp);
            String openTypeDesc = "";
            // Codes 11 and 12, 13 and 14, 17 and 20, 18 and 21, and 19 and 22 share a text. Any
            // code not listed, such as 0, leaves the description empty.
            switch (openType) {
                case 1:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_fp_lock);
                    break;
                case 2:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_once_pwd_lock);
                    break;
                case 3:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_double_pwd_lock);
                    break;
                case 4:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_fp_pwd_lock);
                    break;
                case 5:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_double_fp_lock);
                    break;
                case 6:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_app_lock);
                    break;
                case 7:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_open_lock);
                    break;
                case 8:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_close_lock);
                    break;
                case 9:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_close_lock_out);
                    break;
                case 10:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_nfc_lock);
                    break;
                case 11:
                case 12:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_nfc_fp_lock);
                    break;
                case 13:
                case 14:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_nfc_pwd_lock);
                    break;
                case 15:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_double_nfc_lock);
                    break;
                case 16:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_face_lock);
                    break;
                case 17:
                case 20:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_face_fp_lock);
                    break;
                case 18:
                case 21:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_face_pwd_lock);
                    break;
                case 19:
                case 22:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_face_nfc_lock);
                    break;
                case 23:
                    openTypeDesc = context.getResources().getString(R.string.imi_door_is_no_user_double_face_lock);
                    break;

            }
            // Example: time 1000, user "A" and code 6 give the formatted time, a space, "A", a
            // space and the app-unlock text.
            mDoorStatusInfoTv.setText(date + " " + userName + " " + openTypeDesc);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int listItemSize() {
        return getItemCount();
    }

    @Override
    public ListItem getListItem(int index) {
        // Negative indexes from the scroll tracker return null rather than reaching the list.
        if (index < 0) {
            Log.i(TAG, "getListItem position < 0: ");
            return null;
        }
        int itemViewType = getItemViewType(index);


        // findViewHolderForAdapterPosition returns null for rows not currently laid out, so only
        // visible rows can qualify.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        // A holder is returned only if it is a ListItem and its type's helper is an ItemCamera;
        // otherwise the caller gets null.
        if (viewHolder instanceof ListItem && getLayoutConvert(itemViewType) instanceof ItemCamera) {
            return (ListItem) viewHolder;
        } else {
            return null;
        }
    }

    /**
     * Returns the current playback device: null before any play and after resetPosition, and still
     * set after stopPosition.
     */
    public DeviceInfo getItem() {
        return mPlayingDeviceInfo;
    }

    public void setOnListListener(OnRoomListListener onListListener) {
        this.onListListener = onListListener;
    }


    /**
     * Each notify method does nothing when no listener is set; the click handler has already
     * changed the shared state by then.
     */
    private void notifyStopItem(BaseRecyclerHolder holder, final DeviceInfo deviceInfo, int index) {
        if (onListListener != null) {
            onListListener.stopItem(holder, deviceInfo, index, false);
        }
    }

    private void notifyPlayItem(BaseRecyclerHolder holder, final DeviceInfo deviceInfo, int index) {
        if (onListListener != null) {
            onListListener.playItem(holder, deviceInfo, index, false);
        }
    }

    private void notifyEnterItem(BaseRecyclerHolder holder, final DeviceInfo deviceInfo, int index) {
        if (onListListener != null) {
            onListListener.enterItem(holder, deviceInfo, index);
        }
    }
}
