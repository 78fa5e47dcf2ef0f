/*
 * Shows one room's devices in a two-column grid and lets the user edit them. A RecyclerView is fed
 * by a ConcatAdapter that holds a banner adapter, a camera-entrance adapter and a device adapter,
 * in that order. A refresh fetches the room's devices and, separately, the banners. dealDeviceList
 * prepares the device list and posts message 1001, and handleMessage turns that into a redraw
 * through refurbishData. A long press enters edit mode through HomeEditHelper, whose buttons
 * rename, move, share or delete the selected devices and then reload the list.
 */
package com.veldevan.imihomemodule.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.router.app.AppRouterKey;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ScreenUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.adapter.CameraEntranceAdapter;
import com.veldevan.imihomemodule.adapter.DeviceMainAdapterV2;
import com.veldevan.imihomemodule.adapter.HomeEditHelper;
import com.veldevan.imihomemodule.adapter.RoomBannerAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.imihomemodulebase.listener.OnListListener;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.ui.share.CommShareDeviceActivityV2;
import com.veldevan.independent.utils.AdvertiseUtils;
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
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentHomeAll extends BaseRoomFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = FragmentHomeAll.class.getSimpleName();
    private RecyclerView mDeviceRecyclerView;
    private XQProgressDialog mXQProgressDialog;
    /**
     * Created once, by the first createDeviceItemView call. The edit-mode button callbacks read
     * the selection from it; those buttons only appear after edit mode is entered from this
     * adapter's own listeners.
     */
    DeviceMainAdapterV2 mPlugAdapter;
    /**
     * Null until the first refurbishData. Child adapters are appended in a fixed order (banner,
     * camera entrance, devices), and the span lookup depends on that order when it decides which
     * grid positions fill a whole row.
     */
    private ConcatAdapter mConcatAdapter;
    private CustomGLayoutManager mCustomGLayoutManager;
    private RoomBannerAdapter mRoomBannerAdapter;
    private CameraEntranceAdapter mCameraEntranceAdapter;
    /**
     * The same list object is handed to the banner adapter. getRoomAllBanners clears and refills
     * it in place, and refurbishData empties it once banners are switched off.
     */
    private List<AdvertiseInfo> mAdvertiseInfo;
    private View mDefaultView;
    /**
     * Replaced with a fresh copy on every dealDeviceList pass. Successful deletes remove entries
     * from whichever list is current when their callback arrives.
     */
    List<DeviceInfo> mListDeviceInfo; //列表数据
    private HomeEditHelper mHomeEditHelper; // 编辑模式view
    private View mTopRoot, mBottomRoot;
    /**
     * Turns false after any banner is clicked and never turns true again in this instance, so
     * later redraws keep the banner list empty.
     */
    private boolean isShowBanners = true;
    private View addDeviceDefault;

    /**
     * Registered in initFragmentNeed and unregistered in onDestroy; none of the actions it
     * receives changes any state in this class.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_app_version_info_update":
                    break;
                case "action_device_list_success":
                    break;
            }
        }
    };

    /**
     * Maps device id to the properties response, or to null when none was fetched. getDeviceModel
     * fills it and dealDeviceList reads it, and the map's size matching the list size is what
     * marks a fetch round as complete.
     */
    private final Map<String, String> DEVICE_MODEL = new HashMap<>();//存放获取到的所有物模型标识符,限制云端绑定的设备
    /**
     * Handed to HomeEditHelper.enterEditMode. Each action re-reads the current selection and does
     * nothing when it is empty. Move and share leave edit mode straight after launching their
     * page, while rename and delete leave it only once their work finishes.
     */
    private final HomeEditHelper.onBusinessClickListener onBusinessClickListener = new HomeEditHelper.onBusinessClickListener() {
        @Override
        public void onClickTop() {

        }

        @Override
        public void onClickRename() {
            // Rename works on the first selected device only, even when several are selected.
            ArrayList selectItems = mPlugAdapter.getSelectItems();
            if (selectItems.isEmpty()) return;
            DeviceInfo deviceInfo = (DeviceInfo) selectItems.get(0);
            doReNameDevice(deviceInfo);
        }

        @Override
        public void onClickMove() {
            ArrayList selectItems = mPlugAdapter.getSelectItems();
            if (selectItems.isEmpty()) return;
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_device_deviceinfo_list", selectItems);

            /**
             * key_device_deviceinfo_list ：设备列表
             */
            Router.getInstance().toUrl(activity(), "link://room/pages/toMoveRoom", bundle);

            exitEditMode();
        }

        @Override
        public void onClickShare() {
            // Like rename, share acts on the first selected device only.
            ArrayList selectItems = mPlugAdapter.getSelectItems();
            if (selectItems.isEmpty()) return;
            DeviceInfo deviceInfo = (DeviceInfo) selectItems.get(0);
            Intent intent = CommShareDeviceActivityV2.createIntent(activity(), deviceInfo);
            startActivity(intent);
            exitEditMode();
        }

        @Override
        public void onClickDel() {
            ArrayList<DeviceInfo> selectItems = mPlugAdapter.getSelectItems();
            if (selectItems.isEmpty()) return;
            showDelDeviceDialog(selectItems);
        }
    };

    /**
     * Stores the room under "key_room_info", which handleBundle reads back into the inherited
     * roomBean.
     */
    public static FragmentHomeAll create(RoomBean roomBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_room_info", roomBean);
        FragmentHomeAll homeAllFragment = new FragmentHomeAll();
        homeAllFragment.setArguments(bundle);
        return homeAllFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_fragment_main;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // roomBean stays null if the bundle lacks the key, and getDeviceList then returns without
        // fetching anything.
        roomBean = bundle.getParcelable("key_room_info");
    }

    @Override
    public void initFragmentNeed() {
        // The matching unregister is in onDestroy, and both use the activity's
        // LocalBroadcastManager.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_login_success");
        filter.addAction("ACTION_app_version_info_update");
        filter.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, filter);

        // Both lists start out empty, not null, so the banner callback and the first redraw can
        // use them right away.
        mAdvertiseInfo = new ArrayList<>();
        mListDeviceInfo = new ArrayList<>();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1001:
                refurbishData();
                break;
            case -1003:
                exitEditMode();
                break;
            case -1002:
                ToastUtil.showMessage(activity(), R.string.launcher_login_invalid_accessToken);
                break;
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mHomeEditHelper = new HomeEditHelper(getActivity());
        // Both views are looked up on the host activity rather than on this fragment's layout.
        // They are the top and bottom bars that enterEditMode is given.
        mTopRoot = activity().findViewById(R.id.root_top);
        mBottomRoot = activity().findViewById(R.id.root_bottom);
        mDeviceRecyclerView = (RecyclerView) findView(R.id.device_list);
        // This must run before setListener, since addDeviceDefault is assigned only by
        // initEmptyView.
        initEmptyView();
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_more).setOnClickListener(this);
        addDeviceDefault.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the empty-state add button does anything here; a click on title_bar_more reaches
        // this method but matches no branch.
        int i = view.getId();
        if (R.id.add_device_btn_default == i) {
            // Both location permissions are added with the flag set to true. On Android 12 (API S)
            // and later the three Bluetooth permissions are added with the flag set to false.
            FanPermissionUtils permissionUtils = FanPermissionUtils.with(activity())
                    .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION, true)
                    .addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionUtils.addPermissions(Manifest.permission.BLUETOOTH_CONNECT, false)
                        .addPermissions(Manifest.permission.BLUETOOTH_SCAN, false)
                        .addPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, false);
            }
            permissionUtils.setPermissionsCheckListener(new FanPermissionListener() {
                @Override
                public void permissionRequestSuccess() {
                    AppRouterKey.toAlAddDevice(activity());
                }

                @Override
                public void permissionRequestFail(String[] denyPermission, String[] neverAskAgainPermission, String[] grantPermission) {
                    // On a failed request, the add-device page opens only when both location
                    // permissions are in the denied list. For example, if only BLUETOOTH_SCAN is
                    // denied, the check is false and a toast is shown instead.
                    boolean isPermissionDenied = Arrays.asList(denyPermission).contains(Manifest.permission.ACCESS_FINE_LOCATION) && Arrays.asList(denyPermission).contains(Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (isPermissionDenied) {
                        AppRouterKey.toAlAddDevice(activity());
                    } else {
                        ToastUtil.showMessage(activity(), R.string.local_permission_denied);
                    }
                }
            }).createConfig().setAskDialogTips(getResources().getString(R.string.imi_check_premission_tips)).buildConfig().startCheckPermission();

        }
    }

    @Override
    public boolean onBackPressed() {
        Ilog.d("FragmentHomeAll", "onBackPressed: isPort" + isPort + " this " + this);
        // While devices can be selected, Back leaves edit mode and consumes the event rather than
        // leaving the fragment.
        if (mHomeEditHelper.isSelectMode()) {
            mHomeEditHelper.exitEditMode();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * The first call creates the adapter and appends it to the ConcatAdapter; later calls only
     * pass the new list to the existing adapter. Clicking any banner sets isShowBanners to false
     * and redraws, which clears the banner list.
     */
    private void createBannerView(final List<AdvertiseInfo> advertiseInfo) {
        if (mRoomBannerAdapter == null) {
            mRoomBannerAdapter = new RoomBannerAdapter(activity(), advertiseInfo);
            mConcatAdapter.addAdapter(mRoomBannerAdapter);
            mRoomBannerAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    isShowBanners = false;
                    refurbishData();
                }
            });
        } else {
            mRoomBannerAdapter.refurbishData(advertiseInfo);
        }
    }

    private void createCameraEntrance() {
        // The camera-entrance adapter gets a one-element list holding the count of live-display
        // devices.
        ArrayList<Integer> mCameraEntranceData = new ArrayList<>();
        mCameraEntranceData.add(mCameraCount);
        if (mCameraEntranceAdapter == null) {
            mCameraEntranceAdapter = new CameraEntranceAdapter(activity(), mCameraEntranceData);
            mConcatAdapter.addAdapter(mCameraEntranceAdapter);
            mCameraEntranceAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // The camera list page stays closed while edit mode is on.
                    if (mHomeEditHelper.isSelectMode()) return;
                    Router.getInstance().toUrl(activity(), "link://room/pages/toCameraList", null);
                }
            });
        } else {
            mCameraEntranceAdapter.refurbishData(mCameraEntranceData);
        }
    }

    /**
     * On the first call it creates the device adapter with the current list and attaches all of
     * its listeners. Later calls just pass in the newest list.
     */
    private void createDeviceItemView() {
        if (mPlugAdapter == null) {
            mPlugAdapter = new DeviceMainAdapterV2(activity(), mListDeviceInfo);
            mConcatAdapter.addAdapter(mPlugAdapter);
            mPlugAdapter.setQuantityChangeListener(new IQuantityChangeListener() {
                @Override
                public void onQuantityChange(int selectNum) {
                    // Runs on every selection change. HomeEditHelper gets the new count first;
                    // this listener then only switches buttons off and never back on. For example,
                    // with three devices selected and one of them shared, shareNum is 1, so
                    // rename, share and move are all disabled.
                    mHomeEditHelper.onQuantityChange(selectNum);
                    int shareNum = 0;
                    ArrayList selectItems = mPlugAdapter.getSelectItems();
                    for (Iterator iterator = selectItems.iterator(); iterator.hasNext(); ) {
                        DeviceInfo next = (DeviceInfo) iterator.next();
                        if (next.isShare) shareNum++;
                    }
                    if (shareNum > 0) {//如果有分享的设备，不能重命名、分享、移动设备
                        mHomeEditHelper.mRename.setEnable(false);
                        mHomeEditHelper.mShare.setEnable(false);
                        mHomeEditHelper.mMove.setEnable(false);
                    }
                    //局域网环境下不允许移动、分享设备
                    if (RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()))) {
                        mHomeEditHelper.mShare.setEnable(false);
                        mHomeEditHelper.mMove.setEnable(false);
                    }
                }
            });

            mPlugAdapter.setOnItemLongClickListener(new ComRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                    // Enters edit mode, then selects the pressed device if its position is inside
                    // the adapter's list. Returning false leaves the long press unconsumed.
                    mHomeEditHelper.enterEditMode(mTopRoot, mBottomRoot, mPlugAdapter, mIAdapterEditModeListener, onBusinessClickListener);
                    if (mPlugAdapter.list != null && mPlugAdapter.list.size() > position)
                        mPlugAdapter.selectToggle(mPlugAdapter.list.get(position), position, true);
                    return false;
                }
            });

            mPlugAdapter.setOnListListener(new OnListListener() {
                @Override
                public void delItem(BaseRecyclerHolder holder, DeviceInfo item, int position) {
                    // This path enters edit mode without selecting any device.
                    mHomeEditHelper.enterEditMode(mTopRoot, mBottomRoot, mPlugAdapter, mIAdapterEditModeListener, onBusinessClickListener);
                }

                @Override
                public void deactivate(View v, int position, DeviceInfo deviceInfo) {
                }

                @Override
                public void playItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean isNotMute) {
                }

                @Override
                public void enterItem(BaseRecyclerHolder holder, DeviceInfo item, int position) {
                    // Negative positions, such as RecyclerView's -1 for no position, are ignored.
                    if (position < 0) return;
                    gotoDevice(item);
                }
            });
        } else {
            mPlugAdapter.refurbishData(mListDeviceInfo);
        }
    }

    /**
     * Item dragging is turned off whatever the mode is. The broadcast carries key_enable as the
     * opposite of mode, so scrolling is disabled on entering edit mode and enabled on leaving it.
     */
    private final IAdapterEditModeListener mIAdapterEditModeListener = new IAdapterEditModeListener() {
        @Override
        public void enterEditMode(boolean mode) {
            mPlugAdapter.setItemTouchHelperEnable(false);
            Intent intent = new Intent("action_set_scroll_enable");
            intent.putExtra("key_enable", !mode);
            LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
        }
    };

    /**
     * Resets deleteCount and asks for confirmation. When more than one device is selected, the
     * count is written into the message. Locally connected devices are removed from the local pool
     * and finish at once. Each remote device's callback increments deleteCount, and the callback
     * that makes it equal the selection size runs the finishing steps. For example, with two
     * remote devices, if the first succeeds (count 1) and the second fails (count 2), onFailed
     * does the finishing.
     */
    private void showDelDeviceDialog(List<DeviceInfo> deviceInfo) {
        deleteCount = 0;
        MLAlertDialog.Builder mlAlertDialog = new MLAlertDialog.Builder(activity());
        mlAlertDialog.setMessage(deviceInfo.size() > 1 ? String.format(getResources().getString(R.string.imi_hint_delete_multi_device), String.valueOf(deviceInfo.size())) : getResources().getString(R.string.imi_hint_delete_device));
        mlAlertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                }
        );
        mlAlertDialog.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            // The dialog cannot be cancelled, so it stays up until onDeviceRemove or the final
            // failure callback closes it.
            showXqProgressDialog(getResources().getString(R.string.wait_text));
            for (DeviceInfo info : deviceInfo) {
                if (info.getIsLocalConnect()) {
                    ILLocalDevicePool.getInstance().removeLocalDevice(info);
                    onDeviceRemove();
                    continue;
                }
                IndependentHelper.getCommDeviceManager().removeDevice(info, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        // Failures count toward deleteCount too, so a batch still finishes when
                        // some removals fail.
                        deleteCount++;
                        Log.e(TAG, "onFailed: removeDevice deleteCount-- " + deleteCount + "  deviceId-- " + info.getDeviceId());
                        ToastUtil.showMessage(activity(), e.getInfo());
                        if (deleteCount == deviceInfo.size()) {
                            cancelXqProgressDialog();
                            mHandler.obtainMessage(-1003).sendToTarget();
                            Log.e(TAG, "onFailed: " + mListDeviceInfo.size());
                            mPlugAdapter.refurbishData(mListDeviceInfo);
                            getDeviceList();
                            Intent intent = new Intent("action_delete_device");
                            LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
                        }

                    }

                    @Override
                    public void onSuccess(String model) {
                        //删除本地msg表对应的消息
                        BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).delete(new HomeMsgBean(info.getDeviceId()));
                        boolean remove = false;
                        remove = mListDeviceInfo.remove(info);
                        deleteCount++;
                        Log.e(TAG, "onSuccess: removeDevice deleteCount-- " + deleteCount + "  remove--" + remove + "  deviceId-- " + info.getDeviceId());
                        if (deleteCount == deviceInfo.size()) onDeviceRemove();
                    }
                });
            }
        });
        mlAlertDialog.show();
    }

    /**
     * Asks for page 1 of the room's devices with a page size of 20. Either outcome broadcasts
     * action_page_refresh_finish. On success, the list is shown straight away with whatever
     * DEVICE_MODEL holds, and the models are fetched after that. A refresh off the local network
     * with a non-empty list therefore runs dealDeviceList twice.
     */
    final void getDeviceList() {
        if (roomBean == null) return;
        IMIUserRoomManager.getInstance().getRoomDevice(roomBean.roomId, 1, 20, new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(new Intent("action_page_refresh_finish"));
                RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getInfo());
            }

            @Override
            public void onSuccess(List<DeviceInfo> list) {
                boolean isLocal = RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()));
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(new Intent("action_page_refresh_finish"));
                dealDeviceList(list);
                // When the list is empty or the phone is on a local-network SSID, no properties
                // are fetched and DEVICE_MODEL keeps its old entries.
                if (list.isEmpty() || isLocal) return;
                getDeviceModel(list);
            }
        });
    }

    /**
     * Gives every device exactly one DEVICE_MODEL entry. Cameras, subset devices, doors and
     * doorbells that are not connected locally get their properties fetched; all other devices get
     * null right away. The entry that brings the map's size up to the list size triggers
     * dealDeviceList, either inside the loop or in a callback. For example, if A is plain, B is a
     * remote camera and C is plain, the loop leaves two entries, and B's callback adds the third
     * and triggers the pass.
     */
    private void getDeviceModel(List<DeviceInfo> list) {
        // Old entries are cleared first, or a leftover from an earlier round could make the size
        // check pass too early.
        DEVICE_MODEL.clear();//需要实时调用，需要先清空缓存
        for (int i = 0; i < list.size(); i++) {
            DeviceType deviceType = list.get(i).getDeviceType();
            if (DeviceType.CAMERA == deviceType || list.get(i).isSubset() || DeviceType.DOOR == deviceType || DeviceType.DOORBELL == deviceType) {

                if (list.get(i).getIsLocalConnect()) {//如果是局域网连接的子设备、无需调用获取物模型接口
                    DEVICE_MODEL.put(list.get(i).getDeviceId(), null);

                    if (DEVICE_MODEL.size() == list.size()) {
                        dealDeviceList(list);
                    }
                    continue;
                }
                // The callback needs a copy of i that does not change, because i keeps changing as
                // the loop goes on.
                int position = i;
                ImiSDKManager.getInstance().getHostApi().getProperties(list.get(i).getDeviceId(), new ImiCallback<String>() {

                    @Override
                    public void onFailed(int error, String errorInfo) {
                        // On failure a null is stored anyway, so the count still reaches the list
                        // size and the list is still redrawn.
                        DEVICE_MODEL.put(list.get(position).getDeviceId(), null);

                        if (DEVICE_MODEL.size() == list.size()) {
                            dealDeviceList(list);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        DEVICE_MODEL.put(list.get(position).getDeviceId(), response);

                        if (DEVICE_MODEL.size() == list.size()) {
                            dealDeviceList(list);
                        }
                    }
                });
            } else {
                DEVICE_MODEL.put(list.get(i).getDeviceId(), null);
                if (DEVICE_MODEL.size() == list.size()) {
                    dealDeviceList(list);
                }
            }
        }
    }

    private void dealDeviceList(List<DeviceInfo> list) {
        // A new list: the adapter keeps showing the old one until the redraw (1001) hands this on.
        mListDeviceInfo = list != null ? new ArrayList<>(list) : new ArrayList<>();
        // The camera count is rebuilt from scratch on each pass. The list copy is shallow, so the
        // DeviceInfo objects changed below are the ones the caller holds.
        mCameraCount = 0;
        boolean isLocal = RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()));
        for (int i = 0; i < mListDeviceInfo.size(); i++) {
            DeviceInfo deviceInfo = mListDeviceInfo.get(i);
            // Devices with no entry in DEVICE_MODEL, including every device while the map is
            // empty, get a null model.
            deviceInfo.deviceModel = DEVICE_MODEL.get(deviceInfo.getDeviceId());

            if (DeviceInfo.DisplayType.LIVE == mListDeviceInfo.get(i).getDisplay()) {
                mCameraCount++;
            }
            // Off the local network, locally connected devices are marked offline, and the device
            // manager is given that state.
            if (!isLocal && deviceInfo.getIsLocalConnect()) {//如果不是局域网的环境下、需要手动处理局域网连接的设备在线状态
                deviceInfo.isOnline = false;
                //更新设备在线状态
                IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
            }
        }
        // On a local-network SSID the camera entrance always shows zero, whatever the loop
        // counted.
        if (RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication())))
            mCameraCount = 0;
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * The first call sets up the ConcatAdapter, a two-column layout manager, a 5 dp item spacing
     * and the adapter binding. Every call then refreshes the three child adapters and switches the
     * empty view on or off.
     */
    private void refurbishData() {
        if (mConcatAdapter == null) {
            mConcatAdapter = new ConcatAdapter();
            mCustomGLayoutManager = new CustomGLayoutManager(activity(), 2);
            mCustomGLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Both header adapters are always created further down in this same method,
                    // before the layout first asks for a span size, so neither is null here.
                    int bannerCount = mRoomBannerAdapter.getItemCount();
                    int cameraCount = mCameraEntranceAdapter.getItemCount();
                    // Only positions 0 and 1 can fill a whole row. For example, with a non-empty
                    // banner and a non-empty camera entrance, positions 0 and 1 take both columns
                    // and the devices start at position 2. With only the camera entrance
                    // non-empty, position 0 takes both columns and position 1 is a device in one
                    // column.
                    if (position == 0 && (bannerCount > 0 || cameraCount > 0)) {
                        return 2;
                    } else if (position == 1 && bannerCount > 0 && cameraCount > 0) {
                        return 2;
                    }
                    return 1;
                }
            });
            mDeviceRecyclerView.setLayoutManager(mCustomGLayoutManager);
            mDeviceRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 5)));
            mDeviceRecyclerView.setAdapter(mConcatAdapter);
        }
        if (!isShowBanners) mAdvertiseInfo.clear(); //不显示广告时移除广告item
        createBannerView(mAdvertiseInfo);
        createCameraEntrance();
        createDeviceItemView();
        mConcatAdapter.notifyDataSetChanged();

        // The empty-state card shows exactly when the device list is empty.
        if (mListDeviceInfo == null || mListDeviceInfo.isEmpty()) {
            mDefaultView.setVisibility(View.VISIBLE);
        } else {
            mDefaultView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts remote removal callbacks, both successes and failures, for the current delete batch;
     * showDelDeviceDialog sets it back to 0.
     */
    int deleteCount = 0;

    /**
     * Closes the progress dialog, leaves edit mode through the handler, gives the adapter the
     * current list, reloads from the server and broadcasts action_delete_device.
     */
    final void onDeviceRemove() {
        cancelXqProgressDialog();
        mHandler.obtainMessage(-1003).sendToTarget();
        mPlugAdapter.refurbishData(mListDeviceInfo);
        getDeviceList();
        Intent intent = new Intent("action_delete_device");
        LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
    }

    /**
     * Updates the in-memory device and the device manager first. Then it reloads the room list and
     * leaves edit mode.
     */
    final void onRenameDevice(String nickName, DeviceInfo info) {
        info.setName(nickName);
        IndependentHelper.getCommDeviceManager().updateDev(info);
        getDeviceList();
        mHandler.obtainMessage(-1003).sendToTarget();
    }

    /**
     * The input starts with the current nickname. Empty input is ignored silently, and text that
     * RegexUtils.matcherText flags brings up the illegal-nickname toast. Locally connected devices
     * are renamed only in the local pool and in memory. Other devices go through the server, where
     * error code 30000 shows the illegal-nickname toast and any other error shows a generic
     * failure.
     */
    private void doReNameDevice(DeviceInfo info) {
        final MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.device_rename);
        builder.setEmojiCheckOpen(false);
        builder.setInputView(info.getNickName(), true);
        builder.setNegativeButton(com.veldevan.independent.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(com.veldevan.independent.R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nickName = builder.getInputView().getText().toString();
                if (TextUtils.isEmpty(nickName)) return;
                if (RegexUtils.matcherText(nickName)) {
                    ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                    return;
                }
                if (info.getIsLocalConnect()) {
                    renameLocalDeviceName(info, nickName);
                    onRenameDevice(nickName, info);
                    return;
                }
                IndependentHelper.getCommDeviceManager().renameDevice(info.getDeviceId(), nickName, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException e) {
                        if (e.getCode() == 30000) {
                            ToastUtil.showMessage(activity(), com.veldevan.independent.R.string.illegal_nickname);
                        } else {
                            ToastUtil.showMessage(activity(), com.veldevan.independent.R.string.comm_change_failed);
                        }
                    }

                    @Override
                    public void onSuccess(String model) {
                        if (TextUtils.isEmpty(nickName)) return;
                        onRenameDevice(nickName, info);
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * Only the pool's copy of the device is changed, and only if the pool holds that id. The
     * caller's DeviceInfo is updated afterwards in onRenameDevice.
     */
    final void renameLocalDeviceName(DeviceInfo deviceInfo, String nickName) {
        DeviceInfo localDevice = ILLocalDevicePool.getInstance().getLocalDevice(deviceInfo.getDeviceId());
        if (localDevice != null) {
            localDevice.setNickName(nickName);
            ILLocalDevicePool.getInstance().updateDeviceToLocal(localDevice);
        }
    }

    /**
     * Starts two independent requests, one for devices and one for banners; each one ends by
     * posting a redraw.
     */
    @Override
    public void refreshData() {
        getDeviceList();
        getRoomAllBanners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible to the user, both lists are fetched again.
        if (isVisibleToUser) {
            refreshData();
        }
    }

    private void destroy() {
        // The adapter exists only after the first redraw, so the null check covers a fragment
        // destroyed before any data arrived.
        if (mPlugAdapter != null) mPlugAdapter.resetPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();

        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

    private void exitEditMode() {
        // The guard makes this a no-op outside edit mode, so the -1003 message is harmless when
        // sent twice.
        if (mHomeEditHelper.isSelectMode()) {
            mHomeEditHelper.exitEditMode();
        }
    }

    private void gotoDevice(DeviceInfo item) {
        // With no view passed in, the device page is started with a null view.
        gotoDevice(item, null);
    }

    private void gotoDevice(final DeviceInfo info, View v) {
        gotoDeviceClick(info, v);
    }

    private void gotoDeviceClick(DeviceInfo info, View v) {
        // The device loses its newly-bound mark before its page opens. The bundle comes from
        // BundlePool and carries the device's isUseRn flag under "key_start_core_rn".
        IMIUserRoomManager.removeNewBind(info.getDeviceId());
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("key_start_core_rn", info.isUseRn());
        IndependentHelper.getImiHostApi().startDevicePage(activity(), info.getDeviceId(), ICommApi.PlugPage.LAUNCHER, bundle, v);
    }

    private void getRoomAllBanners() {
        // Fetches advertisements for the "home_banner" slot. A failure is only logged.
        AdvertiseUtils.getInstance().getAdvertise("home_banner", new ImiCallback<List<AdvertiseInfo>>() {

            @Override
            public void onFailed(int error, String errorInfo) {
                Log.d(TAG, "onFailed error=" + error + ",errorInfo=" + errorInfo);
            }

            @Override
            public void onSuccess(List<AdvertiseInfo> response) {
                // A null response leaves the current banners in place, but the redraw below is
                // posted anyway.
                if (response != null) {
                    mAdvertiseInfo.clear();
                    mAdvertiseInfo.addAll(response);
                }
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });

    }

    /**
     * Written by dealDeviceList and read by createCameraEntrance at the next redraw.
     */
    private int mCameraCount;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * Finds the empty-state card and its add button, then sizes the card to half the usable width.
     * For example, on a 1080 px screen at density 3, 14 dp is 42 px and 10 dp is 30 px, so the
     * width is (1080 - 84 - 30) / 2 = 483 px. The cast assumes the card sits inside a
     * RelativeLayout.
     */
    private void initEmptyView() {
        mDefaultView = findView(R.id.device_default);
        addDeviceDefault = findView(R.id.add_device_btn_default);
        int screenWidth = ScreenUtils.getScreenWidth(activity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDefaultView.getLayoutParams();
        layoutParams.setMargins(DensityUtil.dip2px(activity(), 14), DensityUtil.dip2px(activity(), 5), 0, DensityUtil.dip2px(activity(), 10));
        layoutParams.width = (screenWidth - DensityUtil.dip2px(activity(), 14) * 2 - DensityUtil.dip2px(activity(), 10)) / 2;
        mDefaultView.setLayoutParams(layoutParams);
    }

    final void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            // The field is set to null after cancel, so repeat calls do nothing.
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private void showXqProgressDialog(String message) {
        // The dialog is shown only while the fragment is added and attached.
        if (unAddedOrDetached()) return;
        // Any open dialog is cancelled first, so only one progress dialog exists at a time.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

}
