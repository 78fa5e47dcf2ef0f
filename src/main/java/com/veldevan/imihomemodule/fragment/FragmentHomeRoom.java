/*
 * Shows the devices of one room as a two-column grid, with one camera preview panel above it, and
 * lets the user select devices to delete, rename, move or share. A reload starts in refreshData,
 * which fetches the room's devices and copies them into mListDeviceInfo through dealDeviceList.
 * dealDeviceList then posts message 1001, so handleMessage calls refurbishData to pick the camera
 * to preview and to rebuild the panel and grid. After each fetch that returns devices,
 * getDeviceModel collects a properties string per device into DEVICE_MODEL and runs dealDeviceList
 * again once every device has an entry. Edit mode is driven by HomeEditHelper, and playback goes
 * through the shared ListDevVideoView, whose view is moved into mPlayerContainer while playing.
 */
package com.veldevan.imihomemodule.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ScreenUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.adapter.DeviceRoomAdapter;
import com.veldevan.imihomemodule.adapter.HomeEditHelper;
import com.veldevan.imihomemodule.adapter.OnRoomListListener;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.veldevan.independent.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.ui.share.CommShareDeviceActivityV2;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.sdk.ImiSDKManager;
import com.google.android.material.appbar.AppBarLayout;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.telvelia.attach.edit.IAdapterEditModeListener;
import com.telvelia.attach.edit.IQuantityChangeListener;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * dealDeviceList calls clear on mListDeviceInfo, which is null until initFragmentNeed creates it,
 * so initFragmentNeed has to run before any fetch result arrives.
 */
public class FragmentHomeRoom extends BaseRoomFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = "FragmentHomeRoom";


    private View mDefaultView;
    private RecyclerView mDeviceRecyclerView;


    DeviceRoomAdapter mPlugAdapter;

    private CustomGLayoutManager mCustomGLayoutManager;
    private XQProgressDialog mXQProgressDialog;
    private ViewStub     mViewStab;
    private ImageView    mImageLand;
    private HomeEditHelper mHomeEditHelper;
    private ViewGroup    mPlayerContainer;//播放器的容器
    private ViewGroup    cameraView;
    private View         mTopRoot, mBottomRoot;
    /**
     * Device shown in the top camera panel; refurbishData chooses it, and it is null when the room
     * has no device with the LIVE display type.
     */
    private DeviceInfo   mCurrentPlayDeviceInfo;
    /**
     * Working list the grid displays; dealDeviceList refills it in place, successful deletes
     * shrink it, and the span lookup reads it.
     */
    List<DeviceInfo> mListDeviceInfo;

    /**
     * True from a startPlay that got past its checks until the next stopPlay; onPause, hiding and
     * long-press use it to stop playback only when something is playing.
     */
    private boolean isCameraPlaying;
    /**
     * Set once the ViewStub content is inflated, so refurbishData inflates it only on its first
     * run.
     */
    private boolean isInitDataLoaded;

    /**
     * Receives the actions registered in initFragmentNeed and is unregistered in onDestroy.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_app_version_info_update":
                case "action_device_list_success":
                    break;
            }
        }
    };

    /**
     * Maps a device id to the properties string returned by getProperties, or to null for devices
     * not queried or whose query failed; dealDeviceList copies each entry into the device's
     * deviceModel.
     */
    private final Map<String, String> DEVICE_MODEL = new HashMap<>();

    /**
     * Handlers for HomeEditHelper's action buttons; each reads the adapter's current selection and
     * returns at once when nothing is selected.
     */
    private final HomeEditHelper.onBusinessClickListener onBusinessClickListener = new HomeEditHelper.onBusinessClickListener() {
        @Override
        public void onClickDel() {
            //删除
            ArrayList<DeviceInfo> selectItems = mPlugAdapter.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }
            showDelDeviceDialog(selectItems);
        }

        @Override
        public void onClickRename() {
            ArrayList<DeviceInfo> selectItems = mPlugAdapter.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }
            // Rename acts on the first selected device only, whatever else is selected.
            DeviceInfo deviceInfo = selectItems.get(0);
            doReNameDevice(deviceInfo);
        }

        @Override
        public void onClickMove() {
            //移动
            ArrayList<DeviceInfo> selectItems = mPlugAdapter.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }
            //跳转到房间列表
            Bundle     bundle   = new Bundle();
            bundle.putParcelableArrayList("key_device_deviceinfo_list", selectItems);

            Router.getInstance().toUrl(activity(), "link://room/pages/toMoveRoom", bundle);
            // Move and share hand the selection to another page and leave edit mode straight away,
            // while delete leaves it only after every removal has reported back.
            exitEditMode();
        }

        @Override
        public void onClickShare() {
            //共享
            ArrayList<DeviceInfo> selectItems = mPlugAdapter.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }
            // Sharing opens for the first selected device only.
            Intent shareIntent = CommShareDeviceActivityV2.createIntent(activity(), selectItems.get(0));
            startActivity(shareIntent);
            exitEditMode();
        }

        @Override
        public void onClickTop() {
        }
    };


    /**
     * Nulls the field after cancelling, so repeat calls, such as from several delete callbacks, do
     * nothing.
     */
    final void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * While editing, item dragging is turned off and the host is told by a local broadcast whether
     * to allow scrolling; key_enable is the inverse of isEditMode, so leaving edit mode turns
     * scrolling back on.
     */
    private final IAdapterEditModeListener mIAdapterEditModeListener = new IAdapterEditModeListener() {
        @Override
        public void enterEditMode(boolean isEditMode) {
            mPlugAdapter.setItemTouchHelperEnable(false);
            Intent intent = new Intent("action_set_scroll_enable");
            intent.putExtra("key_enable", !isEditMode);
            LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
        }
    };

    /**
     * The room goes into the arguments under key_room_info, which handleBundle reads back into
     * roomBean; without a room, getDeviceList returns without fetching.
     */
    public static FragmentHomeRoom create(RoomBean roomInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_room_info", roomInfo);
        FragmentHomeRoom fragment = new FragmentHomeRoom();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the adapter, grid and listeners on the first call only; later calls just pass the
     * refreshed mListDeviceInfo to the adapter's refurbishData.
     */
    private void createDeviceItemView() {
        if (mPlugAdapter == null) {
            mPlugAdapter = new DeviceRoomAdapter(activity(), mListDeviceInfo);
            mCustomGLayoutManager = new CustomGLayoutManager(activity(), 2);
            mDeviceRecyclerView.setLayoutManager(mCustomGLayoutManager);
            mDeviceRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 5f)));
            // A DOOR device spans both columns of the two-column grid and every other device spans
            // one; a position outside the list, or any position while the list is empty, gets 0.
            mCustomGLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mListDeviceInfo != null && !mListDeviceInfo.isEmpty() && position < mListDeviceInfo.size()) {
                        DeviceInfo item = mListDeviceInfo.get(position);
                        if (DeviceType.DOOR == item.getDeviceType()) {
                            return 2;
                        }
                    } else {
                        return 0;
                    }
                    return 1;
                }
            });
            mDeviceRecyclerView.setAdapter(mPlugAdapter);

            // Runs on every selection change. If any selected device is shared, rename, share and
            // move are disabled, leaving delete; for example, three selected with one shared gives
            // share = 1, so those three buttons turn off.
            mPlugAdapter.setQuantityChangeListener(new IQuantityChangeListener() {
                @Override
                public void onQuantityChange(int quantity) {
                    mHomeEditHelper.onQuantityChange(quantity);
                    ArrayList<DeviceInfo> selectItems = mPlugAdapter.getSelectItems();
                    int share = 0;
                    for (DeviceInfo item : selectItems) {
                        if (item.isShare) {
                            share++;
                        }
                    }
                    if (share > 0) {
                        mHomeEditHelper.mRename.setEnable(false);
                        mHomeEditHelper.mShare.setEnable(false);
                        mHomeEditHelper.mMove.setEnable(false);
                    }
                }
            });
            mPlugAdapter.setOnItemLongClickListener(new ComRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                    //进入编辑模式
                    mHomeEditHelper.enterEditMode(mTopRoot, mBottomRoot, mPlugAdapter, mIAdapterEditModeListener, onBusinessClickListener);
                    // The bounds check covers a position beyond the adapter's current list; the
                    // long-pressed item is selected at once, so the user starts with one
                    // selection.
                    if (mPlugAdapter.list != null && mPlugAdapter.list.size() > position) {
                        //选中
                        mPlugAdapter.selectToggle(mPlugAdapter.list.get(position), position, true);
                    }

                    // Playback stops on entering edit mode, and the panel's play icon ignores taps
                    // while select mode is on; returning false leaves the long press unconsumed.
                    if (isCameraPlaying) {
                        stopPlay();
                    }
                    return false;
                }
            });
            mPlugAdapter.setOnListListener(new OnRoomListListener() {
                @Override
                public void delItem(BaseRecyclerHolder holder, DeviceInfo info, int adapterPosition) {
                    //进入编辑模式
                    mHomeEditHelper.enterEditMode(mTopRoot, mBottomRoot, mPlugAdapter, mIAdapterEditModeListener, onBusinessClickListener);
                }

                @Override
                public void enterItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
                    //进入设备
                    if (position < 0) {
                        return;
                    }
                    gotoDevice(info);
                }

                @Override
                public void playItem(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isAutoPlay) {
                    // A play request from the adapter first makes its device the panel device,
                    // then starts it.
                    mCurrentPlayDeviceInfo = info;
                    startPlay();
                }

                @Override
                public void stopItem(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isAutoPlay) {
                    stopPlay();
                }
            });
        } else {
            mPlugAdapter.refurbishData(mListDeviceInfo);
        }
    }

    /**
     * Rebuilds mListDeviceInfo from a fresh list, treating null as empty, stamps each device with
     * its DEVICE_MODEL entry, and posts 1001 so the redraw happens through the handler.
     */
    private void dealDeviceList(List<DeviceInfo> list) {
        mListDeviceInfo.clear();
        if (list != null) {
            mListDeviceInfo.addAll(list);
        }
        // Devices set up over the local network are marked offline, and the change is saved
        // through updateDev, whenever the current SSID fails checkLocalSSID.
        boolean isLocalNet = RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()));

        for (int i = 0; i < mListDeviceInfo.size(); i++) {
            DeviceInfo info = mListDeviceInfo.get(i);
            // On the first pass after a fetch the map still holds the previous round's entries,
            // because getDeviceModel clears and refills it only afterwards; a device with no entry
            // gets null.
            info.deviceModel = DEVICE_MODEL.get(info.getDeviceId());
            if (!isLocalNet && info.getIsLocalConnect()) {
                //不是局域网且为本地配网设备，设置不在线
                info.isOnline = false;
                IndependentHelper.getCommDeviceManager().updateDev(info);
            }
        }
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * Shows an input dialog pre-filled with the nickname. An empty entry is ignored silently, text
     * matched by RegexUtils.matcherText gets a toast, and anything else is sent to renameDevice.
     */
    private void doReNameDevice(final DeviceInfo deviceInfo) {
        final MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.device_rename);
        builder.setEmojiCheckOpen(false);
        builder.setInputView(deviceInfo.getNickName(), true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String name = builder.getInputView().getText().toString();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (RegexUtils.matcherText(name)) {
                    ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                    return;
                }

                IndependentHelper.getCommDeviceManager().renameDevice(deviceInfo.getDeviceId(), builder.getInputView().getText().toString(), new ILCallback<String>() {

                    @Override
                    public void onFailed(ILException e) {
                        // 假如昵称不合法
                        if (e.getCode() == 30000) {
                            ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                        } else {
                            ToastUtil.showMessage(activity(), R.string.comm_change_failed);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (TextUtils.isEmpty(name)) {
                            return;
                        }
                        // onRenameDevice updates the in-memory device, reloads the room and leaves
                        // edit mode.
                        onRenameDevice(name,deviceInfo);
                    }

                });
            }
        });
        builder.show();
    }

    /**
     * Asks the helper to leave only when select mode is on, so callers need not check first.
     */
    private void exitEditMode() {
        if (mHomeEditHelper.isSelectMode()) {
            mHomeEditHelper.exitEditMode();
        }
    }

    /**
     * Both outcomes broadcast action_page_refresh_finish, so listeners for the end of a refresh
     * hear it even on failure; on failure, RoomCodeTips receives the server code and message.
     */
    private void getDeviceList() {
        if (roomBean == null) {
            return;
        }
        IMIUserRoomManager.getInstance().getRoomDevice(roomBean.roomId, 1, 20, new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(new Intent("action_page_refresh_finish"));
                RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getInfo());
            }

            @Override
            public void onSuccess(List<DeviceInfo> deviceInfos) {
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(new Intent("action_page_refresh_finish"));
                // dealDeviceList runs first with whatever DEVICE_MODEL holds, so the grid updates
                // at once; getDeviceModel then redraws it again with fresh models.
                dealDeviceList(deviceInfos);
                if (deviceInfos != null && !deviceInfos.isEmpty()) {
                    getDeviceModel(deviceInfos);
                }
            }
        });
    }

    /**
     * Fills DEVICE_MODEL with one entry per device and calls dealDeviceList when the map size
     * reaches the list size, whichever put comes last, in the loop or in a callback. Only cameras,
     * sub-devices and doors not set up locally are queried through getProperties, and every other
     * device gets null at once. For example, [plug, remote camera, local door] gives two null
     * entries in the loop, and the camera's callback adds the third and triggers the refresh. The
     * size reaches the list size only if every device id is distinct.
     */
    private void getDeviceModel(List<DeviceInfo> deviceList) {
        DEVICE_MODEL.clear();
        for (int i = 0; i < deviceList.size(); i++) {
            if (DeviceType.CAMERA == deviceList.get(i).getDeviceType()
                    || deviceList.get(i).isSubset() // 是子设备
                    || DeviceType.DOOR == deviceList.get(i).getDeviceType()) {
                if (deviceList.get(i).getIsLocalConnect()) {
                    DEVICE_MODEL.put(deviceList.get(i).getDeviceId(), null);
                    // Same completion check as in the callbacks; when no device needs a remote
                    // query, the last put inside the loop triggers the refresh.
                    if (DEVICE_MODEL.size() == deviceList.size()) {
                        dealDeviceList(deviceList);
                    }
                    continue;
                }
                // The captured index lets the callback find its device after the loop has moved
                // on.
                final int index = i;
                ImiSDKManager.getInstance().getHostApi().getProperties(deviceList.get(i).getDeviceId(), new ImiCallback<String>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        // A failed query still counts toward completion, with a null model, so one
                        // failure does not hold back the refresh.
                        DEVICE_MODEL.put(deviceList.get(index).getDeviceId(), null);
                        if (DEVICE_MODEL.size() == deviceList.size()) {
                            dealDeviceList(deviceList);
                        }
                    }

                    @Override
                    public void onSuccess(String deviceProperties) {
                        DEVICE_MODEL.put(deviceList.get(index).getDeviceId(), deviceProperties);
                        if (DEVICE_MODEL.size() == deviceList.size()) {
                            dealDeviceList(deviceList);
                        }
                    }
                });
            } else {
                DEVICE_MODEL.put(deviceList.get(i).getDeviceId(), null);
                if (DEVICE_MODEL.size() == deviceList.size()) {
                    dealDeviceList(deviceList);
                }
            }
        }
    }

    private void gotoDevice(DeviceInfo deviceInfo) {
        gotoDevice(deviceInfo, null);
    }

    private void gotoDevice(final DeviceInfo item, View jumpAnimView) {
        gotoDeviceClick(item, jumpAnimView);
    }
    /**
     * Clears the device's new-bind marker before opening its launcher page; key_start_core_rn
     * carries the device's isUseRn flag in a bundle from BundlePool.
     */
    private void gotoDeviceClick(DeviceInfo item, View jumpAnimView) {
        IMIUserRoomManager.removeNewBind(item.getDeviceId());

        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("key_start_core_rn", item.isUseRn());
        IndependentHelper.getImiHostApi().startDevicePage(activity(), item.getDeviceId(), ICommApi.PlugPage.LAUNCHER, bundle, jumpAnimView);
    }

    /**
     * A ViewStub can be inflated only once, which is why refurbishData checks isInitDataLoaded
     * before calling this.
     */
    private void initContentView() {
        mViewStab.inflate();
        mDeviceRecyclerView = findView(com.veldevan.imihomemodule.R.id.device_list);
        mDefaultView = findView(com.veldevan.imihomemodule.R.id.device_default);
        initPlayerView();
        isInitDataLoaded = true;
    }

    private void initPlayerView() {
        cameraView = findView(com.veldevan.imihomemodule.R.id.view_device_camera);
        mPlayerContainer = cameraView.findViewById(com.veldevan.imihomemodule.R.id.player_container);

        View viewById = findView(com.veldevan.imihomemodule.R.id.video_player_layout);

        // 按屏幕宽度减去两侧边距设置播放器尺寸，比例 16:9
        viewById.post(new Runnable() {
            @Override
            public void run() {
                float left = activity().getResources().getDimension(com.veldevan.imihomemodule.R.dimen.activity_horizontal_margin_v2);
                ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
                // The margin is cast to int before it is doubled. For example, a screen width of
                // 1080 and a margin of 48.0 give a width of 1080 - 96 = 984 and a height of 984 *
                // 9 / 16 = 553 after integer division.
                layoutParams.width = (ScreenUtils.getScreenWidth(BaseApplication.getInstance()) - (int) left * 2);
                layoutParams.height = layoutParams.width * 9 / 16;
                viewById.setLayoutParams(layoutParams);
                Ilog.d(TAG, "initPlayerView " + " dimension:" + left + "  width:" + layoutParams.width + "  height:" + layoutParams.height);
            }
        });
        // Taps on the panel's play icon start playback except while select mode is on.
        cameraView.findViewById(com.veldevan.imihomemodule.R.id.start_play_icon).setOnClickListener(view -> {
            if (!mHomeEditHelper.isSelectMode()) {
                startPlay();
            }
        });
    }

    /**
     * Applies the new name to the in-memory device and the device manager, reloads the room, and
     * posts -1003 to leave edit mode.
     */
    final void onRenameDevice(String name,DeviceInfo deviceInfo) {
        deviceInfo.setName(name);
        IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
        refreshData();
        mHandler.obtainMessage(-1003).sendToTarget();
    }

    /**
     * Draws the panel for mCurrentPlayDeviceInfo. With no device it is hidden, and any playback is
     * stopped first; while playing, only the video shows; otherwise it shows the cached preview
     * with a play icon, plus an offline overlay when the device is not online.
     */
    private void refreshCameraView() {
        if (isCameraPlaying && mCurrentPlayDeviceInfo == null) {
            //停止播放 清除播放器中的View
            stopPlay();
        }
        if (mCurrentPlayDeviceInfo == null) {
            cameraView.setVisibility(View.GONE);
            return;
        }
        cameraView.setVisibility(View.VISIBLE);
        ImageView startPlayIcon = cameraView.findViewById(com.veldevan.imihomemodule.R.id.start_play_icon);
        ImageView itemDeviceImg = cameraView.findViewById(com.veldevan.imihomemodule.R.id.item_device_img);
        if (isCameraPlaying) {
            itemDeviceImg.setVisibility(View.GONE);
            startPlayIcon.setVisibility(View.GONE);
            return;
        }
        itemDeviceImg.setVisibility(View.VISIBLE);
        startPlayIcon.setVisibility(View.VISIBLE);
        cameraView.findViewById(com.veldevan.imihomemodule.R.id.camera_device_offline_image).setVisibility(mCurrentPlayDeviceInfo.getOnline() ? View.GONE : View.VISIBLE);
        String imagePath = CameraPlayerUtils.getPreviewPath(mCurrentPlayDeviceInfo.getModel(), mCurrentPlayDeviceInfo.getDeviceId());
        if (!TextUtils.isEmpty(imagePath)) {
            File imagefile = new File(imagePath);
            // The file's last-modified time is part of the cache signature, so a rewritten preview
            // at the same path loads afresh instead of from cache; the current drawable is the
            // placeholder, so the old frame stays until the new one loads.
            ImageLoaderOptions.Builder builder = new ImageLoaderOptions.Builder(itemDeviceImg, imagePath)
                    .signatureObjectKey(new MediaStoreSignature("image/jpeg", imagefile.lastModified(), 0))
                    .isCrossFade(true);
            builder.placeholder(itemDeviceImg.getDrawable());
            ImageUtils.getInstance().display(builder.build());
        }
    }

    /**
     * Set by refreshData; refurbishData logs the time elapsed since it.
     */
    long refreshStartTime = 0;

    /**
     * Inflates the content on the first call, then chooses the preview device. It keeps the
     * current one if its id is still in the list, taking the fresh object; otherwise it takes the
     * first device with LIVE display, and it clears the choice when no LIVE device exists. For
     * example, [plug, camA LIVE, camB LIVE] with camB current keeps camB; if camB is gone, camA is
     * chosen. The panel is redrawn before the grid is built or refreshed.
     */
    private void refurbishData() {
        if (!isInitDataLoaded) {
            initContentView();
        }
        if (mListDeviceInfo == null || mListDeviceInfo.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
            mCurrentPlayDeviceInfo = null;
        } else {
            mDefaultView.setVisibility(View.GONE);

            boolean sameDevice = false;
            int cameraPosition = -1;
            for (int i = 0; i < mListDeviceInfo.size(); i++) {
                DeviceInfo item = mListDeviceInfo.get(i);
                if (item == null) {
                    continue;
                }
                if (mCurrentPlayDeviceInfo != null && TextUtils.equals(mCurrentPlayDeviceInfo.getDeviceId(), item.getDeviceId())) {
                    mCurrentPlayDeviceInfo = item;
                    sameDevice = true;
                }
                if (DeviceInfo.DisplayType.LIVE == item.getDisplay() && cameraPosition < 0) {
                    cameraPosition = i;
                }
            }
            if (cameraPosition < 0) {
                mCurrentPlayDeviceInfo = null;
            } else if (!sameDevice) {
                mCurrentPlayDeviceInfo = mListDeviceInfo.get(cameraPosition);
            }
        }
        Log.d(TAG, "refurbishData: " + (System.currentTimeMillis() - refreshStartTime));
        refreshCameraView();
        createDeviceItemView();
    }

    /**
     * Writes the new nickname to the local device pool entry, if one exists for the id.
     */
    private void renameLocalDeviceName(DeviceInfo deviceInfo, String result) {
        DeviceInfo localDevice = ILLocalDevicePool.getInstance().getLocalDevice(deviceInfo.getDeviceId());
        if (localDevice != null) {
            localDevice.setNickName(result);
            ILLocalDevicePool.getInstance().updateDeviceToLocal(localDevice);
        }
    }

    /**
     * Count of removeDevice callbacks received, success or failure, for the current delete batch;
     * reset each time the dialog opens.
     */
    int deleteCount = 0;

    /**
     * After confirmation, issues one removeDevice per selected device without waiting. Each
     * callback increments deleteCount, and the one that makes it equal the batch size closes the
     * progress dialog, posts -1003, refreshes the adapter, reloads the room and broadcasts
     * action_delete_device. For example, three devices with two successes and one failure finish
     * on the third callback, in any order.
     */
    private void showDelDeviceDialog(final List<DeviceInfo> itemList) {
        deleteCount = 0;

        final MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        // With more than one device, the count is formatted into the message; a single device uses
        // the plain message.
        builder.setMessage(itemList.size() > 1 ? String.format(getResources().getString(com.veldevan.imihomemodule.R.string.imi_hint_delete_multi_device), String.valueOf(itemList.size())) : getResources().getString(com.veldevan.imihomemodule.R.string.imi_hint_delete_device));
        builder.setNegativeButton(com.veldevan.imihomemodule.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(com.veldevan.imihomemodule.R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            showXqProgressDialog(getResources().getString(com.veldevan.imihomemodule.R.string.wait_text));
            for (DeviceInfo item : itemList) {
                IndependentHelper.getCommDeviceManager().removeDevice(item, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        deleteCount++;
                        Ilog.d(TAG, "onFailed: removeDevice deleteCount-- " + deleteCount + "  deviceId-- " + item.getDeviceId());
                        ToastUtil.showMessage(activity(), e.getDisplayMsg());
                        if (deleteCount == itemList.size()) {
                            cancelXqProgressDialog();
                            mHandler.obtainMessage(-1003).sendToTarget();
                            mPlugAdapter.refurbishData(mListDeviceInfo);
                            refreshData();
                            Intent intent = new Intent("action_delete_device");
                            LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        Ilog.d(TAG, "onSuccess: removeDevice " + mListDeviceInfo);
                        // A removed device also loses its HomeMsgBean record and leaves
                        // mListDeviceInfo, so the adapter refresh no longer shows it; after a
                        // failure the device stays listed.
                        BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).delete(new HomeMsgBean(item.getDeviceId()));
                        boolean remove = mListDeviceInfo.remove(item);
                        Ilog.d(TAG, "onSuccess: removeDevice deleteCount-- " + deleteCount + "  remove--" + remove + "  deviceId-- " + item.getDeviceId());
                        deleteCount++;
                        if (deleteCount == itemList.size()) {
                            cancelXqProgressDialog();
                            mHandler.obtainMessage(-1003).sendToTarget();
                            mPlugAdapter.refurbishData(mListDeviceInfo);
                            refreshData();
                            Intent intent = new Intent("action_delete_device");
                            LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
                        }

                    }
                });
            }
        });
        builder.show();
    }

    /**
     * Tells the adapter the device first, even when it is null; playback then starts only for an
     * online device, after hiding the preview image, play icon and offline overlay.
     */
    public void startPlay() {
        if (mPlugAdapter != null) {
            mPlugAdapter.playPosition(mCurrentPlayDeviceInfo);
        }
        if (mCurrentPlayDeviceInfo == null) {
            return;
        }
        if (!mCurrentPlayDeviceInfo.getOnline()) {
            return;
        }
        cameraView.findViewById(com.veldevan.imihomemodule.R.id.start_play_icon).setVisibility(View.GONE);
        cameraView.findViewById(com.veldevan.imihomemodule.R.id.item_device_img).setVisibility(View.GONE);
        cameraView.findViewById(com.veldevan.imihomemodule.R.id.camera_device_offline_image).setVisibility(View.GONE);
        ListDevVideoView.get().doPlayDevVideo(mCurrentPlayDeviceInfo);

        // The shared video view may still sit in another container, and a view that has a parent
        // cannot be added elsewhere, so its old parent is emptied before the view joins
        // mPlayerContainer.
        ViewGroup cameraVideoView = ListDevVideoView.get().getCameraVideoView();
        if (cameraVideoView != null) {
            ViewGroup parent = (ViewGroup) cameraVideoView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            mPlayerContainer.addView(cameraVideoView);
        }
        isCameraPlaying = true;
    }

    /**
     * isCameraPlaying drops at once, while the player container is cleared and the player
     * destroyed only in the stopPlay callback.
     */
    public void stopPlay() {
        if (mPlugAdapter != null) {
            mPlugAdapter.stopPosition();
        }

        ListDevVideoView.get().stopPlay(bitmap -> {
            showLandDefaultImage();
            ListDevVideoView.get().destroy();
        });
        isCameraPlaying = false;
    }

    /**
     * Empties the player container and reloads the preview into both the panel image and the
     * host's mImageLand, again using the file's modification time in the cache signature.
     */
    private void showLandDefaultImage() {
        mPlayerContainer.removeAllViews();
        cameraView.findViewById(com.veldevan.imihomemodule.R.id.item_device_img).setVisibility(View.VISIBLE);
        cameraView.findViewById(com.veldevan.imihomemodule.R.id.start_play_icon).setVisibility(View.VISIBLE);
        if (mCurrentPlayDeviceInfo != null) {
            String imagePath = CameraPlayerUtils.getPreviewPath(mCurrentPlayDeviceInfo.getModel(), mCurrentPlayDeviceInfo.getDeviceId());
            File imagefile = new File(imagePath);
            ImageLoaderOptions.Builder builder = new ImageLoaderOptions.Builder(cameraView.findViewById(com.veldevan.imihomemodule.R.id.item_device_img), imagePath)
                    .signatureObjectKey(new MediaStoreSignature("image/jpeg", imagefile.lastModified(), 0))
                    .isCrossFade(true);
            ImageUtils.getInstance().display(builder.build());
            builder = new ImageLoaderOptions.Builder(mImageLand, imagePath)
                    .signatureObjectKey(new MediaStoreSignature("image/jpeg", imagefile.lastModified(), 0))
                    .isCrossFade(true);
            ImageUtils.getInstance().display(builder.build());
        }
    }

    /**
     * Returns without showing anything when unAddedOrDetached() is true. Any dialog still
     * showing is cancelled first, so at most one is held in mXQProgressDialog. The dialog cannot
     * be dismissed by the user.
     */
    private void showXqProgressDialog(String msg) {
        if (unAddedOrDetached()) {
            return;
        }
        //取消之前的
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public int getLayoutId() {
        return com.veldevan.imihomemodule.R.layout.container_fragment_room;
    }

    @Override
    public void initView() {
        // mTopRoot, mBottomRoot and mImageLand are looked up in the host activity, not in this
        // fragment's layout; HomeEditHelper receives the two roots when entering edit mode.
        mViewStab = findView(com.veldevan.imihomemodule.R.id.view_stub_room);
        mHomeEditHelper = new HomeEditHelper(getActivity());
        mTopRoot = activity().findViewById(com.veldevan.imihomemodule.R.id.root_top);
        mImageLand = activity().findViewById(com.veldevan.imihomemodule.R.id.item_device_img_land);
        mBottomRoot = activity().findViewById(com.veldevan.imihomemodule.R.id.root_bottom);

    }

    @Override
    public void initFragmentNeed() {
        // Registered with the activity's LocalBroadcastManager and removed in onDestroy; the
        // working device list is created here as well.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ACTION_login_success");
        mFilter.addAction("ACTION_app_version_info_update");
        mFilter.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, mFilter);
        mListDeviceInfo = new ArrayList<>();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void handleBundle(Bundle bundle) {
        roomBean = bundle.getParcelable("key_room_info");
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * Messages posted by dealDeviceList, renaming and deleting arrive here: 1001 redraws the room
     * and -1003 leaves edit mode.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                refurbishData();
                break;

            case -1003:
                exitEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isCameraPlaying) {
            stopPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Becoming visible reloads the room's devices; being hidden stops any playback.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshData();
        } else {
            if (isCameraPlaying) {
                stopPlay();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Ilog.d(TAG, "onBackPressed: isPort" + isPort + " this " + this);
        if (mHomeEditHelper.isSelectMode()) {
            mHomeEditHelper.exitEditMode();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void refreshData() {
        //获取设备列表 数据变化重新刷列表
        refreshStartTime = System.currentTimeMillis();
        getDeviceList();
    }

    @Override
    public void initData() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }
}
