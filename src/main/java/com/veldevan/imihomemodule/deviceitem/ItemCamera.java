/*
 * Binds a camera row in the device list and lets one shared live player view move between rows.
 * updateOption receives the device being played and the player view. convert then compares each
 * bound row's device id with that device: the matching row gets the player in its container, and
 * every other row shows the preview picture and play button. Tapping play only reports the row
 * through notifyPlayItem; the row switches to the player once updateOption supplies that device
 * and the list rebinds. Sub-devices and doorbells also get a battery icon drawn from a JSON
 * string.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.utils.CameraPlayerUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***************
 * 摄像头Item布局
 */
public class ItemCamera extends AbstractDevItemLayout {
    private static final String TAG = "ItemCamera";
    private final ArrayMap<String, JSONObject> POWER = new ArrayMap<>();
    /**
     * Overwritten by every convert call, so it holds the most recently bound position, which the
     * class-level deactivate reports.
     */
    private int mPosition;
    private ViewGroup mPlayerView;
    private DeviceInfo mPlayingDevInfo = null; // 正在播放的设备信息

    public ItemCamera(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_camera;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isItemEditMode) {
        mPosition = position;
        // The per-row ListItem captures this bind's info and position, so its deactivate reports
        // the row that left the screen rather than relying on mPosition.
        holder.setListItem(new ListItem() {
            @Override
            public void deactivate(View currentView, int lastActiveViewPosition) {
                Log.i(TAG, "convert deactivate: " + info.getNickName() + " mPosition " + lastActiveViewPosition + " position " + position);
                notifyDeactivate(currentView, position, info);
            }

            @Override
            public void setActive(View newActiveView, int newActiveViewPosition) {
                Log.i(TAG, "convert setActive: " + info.getNickName());
            }
        });

        //设备离线蒙层
        holder.getView(R.id.camera_device_offline_image).setVisibility(info.getOnline() ? View.GONE : View.VISIBLE);

        //播放按钮
        ImageView ivStartPlay = holder.getView(R.id.start_play_icon);
        ViewCompat.setTransitionName(ivStartPlay, "share_element_picture");
        //播放视图容器
        ViewGroup playerContainer = holder.getView(R.id.player_container);

        //显示图片
        ImageView deviceIcon = holder.getView(R.id.item_device_img);
        ViewCompat.setTransitionName(deviceIcon, "share_element_picture");
        String picturePath = CameraPlayerUtils.getPreviewPath(info.getModel(), info.getDeviceId());
        if (!TextUtils.isEmpty(picturePath)) {
            File file = new File(picturePath);
            // The signature includes the file's last-modified time, so Glide treats a rewritten
            // preview file at the same path as a new image instead of serving it from cache.
            ImageLoaderOptions.Builder builder = new ImageLoaderOptions.Builder(deviceIcon, picturePath)
                    .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                    .isCrossFade(true);
            ImageUtils.getInstance().display(builder.build());
        }

        ImageView iv_battery = holder.getView(R.id.diy_battery_view);

        // Only sub-devices and doorbells get a battery icon; other cameras hide it so a recycled
        // row shows no stale icon.
        if (info.isSubset() || DeviceType.DOORBELL == info.getDeviceType()) {
            renderBatteryView(info.deviceModel, info.isOnline, iv_battery);
        } else {
            iv_battery.setVisibility(View.GONE);
        }
        Log.i(TAG, "convert: isSubset" + info.isSubset());


        //显示播放器
        if (mPlayingDevInfo != null && TextUtils.equals(mPlayingDevInfo.getDeviceId(), info.getDeviceId())) {
            //显示播放界面
            deviceIcon.setVisibility(View.GONE); //播放时不显示
            ivStartPlay.setVisibility(View.GONE);
            //播放视图容器没有子视图的话
            if (mPlayerView != null && playerContainer.getChildAt(0) == null) {
                ViewGroup viewGroup = (ViewGroup) mPlayerView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                playerContainer.addView(mPlayerView);
            }
        } else {
            //隐藏播放界面
            playerContainer.removeAllViews();
            deviceIcon.setVisibility(View.VISIBLE); //不播放时显示图片
            ivStartPlay.setVisibility(View.VISIBLE);
        }

        ivStartPlay.setOnClickListener(v -> {
            //启动播放
            notifyPlayItem(holder, info, position);
        });


    }

    /**
     * Asks the host API for the model's properties, caches the parsed object in POWER and redraws
     * the icon from the model string. A failed call hides the icon, and unparseable JSON is only
     * printed.
     */
    private void renderBatteryIcon(String deviceModel, boolean isOnline, ImageView iv_battery) {
        ImiSDKManager.getInstance().getHostApi().getProperties(deviceModel, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess: result " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    POWER.put(deviceModel, object);
                    renderBatteryView(deviceModel, isOnline, iv_battery);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.i(TAG, "onFailed: result errorInfo  " + msg);
                iv_battery.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Parses the given string itself as a JSON object with BatteryLevel and BatteryStatus2
     * entries, each holding an int value. Example: online with level 45 and status 3 shows
     * icon_battery3. Online with status 0, 1 or 2 shows icon_battery6 whatever the level. Offline,
     * or with no BatteryStatus2, the icon is set and then hidden. A parse error is logged and
     * leaves the view unchanged.
     */
    private void renderBatteryView(String model, boolean isOnline, ImageView iv_battery) {

        String jsonArrayString = model;
        if (TextUtils.isEmpty(jsonArrayString)) {
            iv_battery.setVisibility(View.GONE);
            return;
        }


        try {
            JSONObject jsonObject = new JSONObject(jsonArrayString);
            JSONObject bp = jsonObject.optJSONObject("BatteryLevel");
            int value = 0;
            if (bp != null) {
                // A missing level reads as -1 and leaves visibility untouched. Without a
                // BatteryLevel object the value stays 0, which maps to the lowest icon.
                value = bp.optInt("value", -1);
                if (value >= 0) {
                    iv_battery.setVisibility(View.VISIBLE);
                }
            }

            JSONObject bs = jsonObject.optJSONObject("BatteryStatus2");
            if (bs != null && isOnline) {
                int batteryStatus = bs.optInt("value", -1);
                if (batteryStatus == 0 || batteryStatus == 1 || batteryStatus == 2) {
                    iv_battery.setVisibility(View.VISIBLE);
                    iv_battery.setImageResource(R.drawable.icon_battery6);
                } else {
                    showBatteryElectric(iv_battery, value);
                }

            } else {
                showBatteryElectric(iv_battery, value);
                iv_battery.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Ilog.e(TAG, "renderBatteryView : " + e.getMessage());
        }
    }

    /**
     * Buckets the percentage in steps of 20 using integer division: 0–19 gives icon_battery1,
     * 20–39 icon_battery2, 40–59 icon_battery3, 60–99 icon_battery4, and 100 or more
     * icon_battery5. Values from -1 to -19 truncate to 0 and also show icon_battery1.
     */
    private void showBatteryElectric(ImageView iv_battery, int percent) {
        //电量
        int level =  percent / 20;
        switch (level) {
            case 0:
                iv_battery.setImageResource(R.drawable.icon_battery1);
                break;
            case 1:
                iv_battery.setImageResource(R.drawable.icon_battery2);
                break;
            case 2:
                iv_battery.setImageResource(R.drawable.icon_battery3);
                break;
            case 3:
            case 4:
                iv_battery.setImageResource(R.drawable.icon_battery4);
                break;
            default:
                iv_battery.setImageResource(R.drawable.icon_battery5);
                break;
        }

    }

    /**
     * Reports mPosition and mPlayingDevInfo as they currently stand, not values captured from a
     * particular row.
     */
    @Override
    public void deactivate(View currentView, int lastActiveViewPosition) {
        Log.i(TAG, "deactivate: mPosition " + mPosition);
        notifyDeactivate(currentView, mPosition, mPlayingDevInfo);
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        Log.i(TAG, "setActive: newActiveViewPosition " + newActiveViewPosition);
    }

    @Override
    public void updateOption(Map<String, Object> selectData) {
        // A missing playing-device key sets mPlayingDevInfo to null, so every row rebinds with its
        // preview and play button.
        mPlayingDevInfo = (DeviceInfo) selectData.get("Camera_playing_position_key");
        mPlayerView = (ViewGroup) selectData.get("Camera_player_view_key");
    }
}
