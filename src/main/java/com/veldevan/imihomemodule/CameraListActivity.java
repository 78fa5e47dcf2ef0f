/*
 * Shows the user's cameras in a refreshable list in which one row at a time can play live video
 * through the shared player returned by ListDevVideoView.get(). getDeviceList fetches the cameras,
 * getDeviceModel gathers a model string for each device, and dealDeviceList marks local-only
 * devices offline when the Wi-Fi check fails. dealDeviceList then posts message 1001, and
 * handleMessage builds or refreshes the adapter; a failed fetch posts -1001 instead. Playback
 * starts from a row, stops on scroll-away, pause or a hidden controller, and follows orientation
 * changes between the row's container and the landscape container. mListDeviceInfo, DEVICE_MODEL
 * and mCurrentPlayDeviceInfo are shared by these paths.
 */
package com.veldevan.imihomemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.adapter.DeviceMainAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.imihomemodulebase.cover.ListControllerCover;
import com.veldevan.imihomemodulebase.listener.OnListListener;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.load.callback.AnimateCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraListActivity extends BaseImiActivity implements View.OnClickListener {
    private RecyclerView mDeviceRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private List<DeviceInfo> mListDeviceInfo;

    private DeviceMainAdapter mCameraAdapter;
    private DeviceInfo mCurrentPlayDeviceInfo;
    private LoadService mLoadService;
    private ViewGroup mLandContainer;
    private ImageView mLandPlayIcon;
    private ImageView mImageLand;

    /**
     * AnimateCallback is the default, so the registered content shows the loading state until
     * handleMessage calls showSuccess or switches to the empty or error callback.
     */
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimateCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimateCallback.class)
            .build();
    /**
     * Kept up to date by onScrolled and read when scrolling goes idle to decide whether the
     * playing row is still on screen.
     */
    private int visibleCount = 0;
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Maps device id to the model string from getProperties; the value is null for devices not
     * queried or whose query failed. Null values still count toward the map size, which
     * getDeviceModel uses to detect completion.
     */
    private final Map<String, String> DEVICE_MODEL = new HashMap<>();

    /**
     * 页面跳转
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CameraListActivity.class);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * 通知adapter播放器 焦点
     */
    private void changeAdapterPlayerContainer() {
        // Moves the shared player into the playing row; when the player has no video view yet, the
        // adapter is left unchanged.
        ViewGroup cameraVideoView = ListDevVideoView.get().getCameraVideoView();
        if (cameraVideoView != null) {
            mCameraAdapter.changePlayerContainer(cameraVideoView);
        }
    }

    /**
     * 通知LandContainer 播放器焦点
     */
    private void changeLandPlayerContainer() {
        // The adapter releases its row container before the player is attached to mLandContainer,
        // so the view is not claimed by both.
        mCameraAdapter.resetPlayerContainer();
        ListDevVideoView.get().changePlayerContainer(mLandContainer);
    }

    /**
     * 创建列表
     */
    private void createDeviceItemView() {
        // An empty list still reaches here through message 1001, so showSuccess in handleMessage
        // is immediately replaced by the empty page.
        if (mListDeviceInfo == null || mListDeviceInfo.isEmpty()) {
            mLoadService.showCallback(EmptyCallback.class);
            return;
        }
        // The adapter, layout manager, decoration and listeners are set up only once. Later
        // refreshes only pass the new list to refurbishData, so the spacing decoration and scroll
        // listeners are not stacked.
        if (mCameraAdapter == null) {
            mCameraAdapter = new DeviceMainAdapter(activity(), mListDeviceInfo);
            mLinearLayoutManager = new LinearLayoutManager(activity());
            mDeviceRecyclerView.setLayoutManager(mLinearLayoutManager);
            mDeviceRecyclerView.setAdapter(mCameraAdapter);
            mDeviceRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 8)));
            mDeviceRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    Log.i(TAG, "onChildViewDetachedFromWindow: " + view);
                }
            });
            mDeviceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Runs only when scrolling settles, so playback is not stopped while the user
                    // is still flinging past the playing row.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mCameraAdapter.getItemCount() > 0) {
                        // visibleCount is last minus first visible position, so it is one less
                        // than the number of visible rows. The loop therefore runs through the
                        // last visible child as well. If any checked row still holds the player
                        // view, playback continues.
                        for (int i = 0; i <= visibleCount && i < recyclerView.getChildCount(); i++) {
                            ViewGroup viewGroup = recyclerView.getChildAt(i).findViewById(R.id.player_container);
                            if (viewGroup != null) {
                                if (viewGroup.getChildCount() > 0) {
                                    return;
                                }
                            }
                        }
                        // Reached only when no checked row holds the player view, meaning the
                        // playing row has scrolled out of view.
                        if (ListDevVideoView.get().isPlaying()) {
                            Log.i(TAG, "onScrollStateChanged: ");
                            stopPlay();
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // If the layout manager is not linear, the visible counts keep their previous
                    // values.
                    LinearLayoutManager layoutManager = recyclerView.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) recyclerView.getLayoutManager() : null;
                    if (layoutManager != null) {
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        visibleCount = lastVisibleItem - firstVisibleItem;
                    }
                }
            });

            mCameraAdapter.setOnListListener(new OnListListener() {
                @Override
                public void enterItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
                    // A negative position, such as the -1 a holder reports when no longer bound,
                    // is ignored rather than opening a device.
                    if (position < 0) return;
                    // Returns null when that row is not laid out; the null view is passed on to
                    // startDevicePage.
                    View view = mLinearLayoutManager.findViewByPosition(position);
                    Log.d(TAG, "onItemClick position : " + position + "  mListDeviceInfo size item  " + info.toString());
                    gotoDevice(info, view);
                }

                @Override
                public void playItem(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean play) {
                    // The device is remembered so that stopPlay, the landscape replay icon and the
                    // go-to-device event all act on the same camera.
                    mCurrentPlayDeviceInfo = info;
                    ListDevVideoView.get().doPlayDevVideo(mCurrentPlayDeviceInfo);
                    // 通知adapter播放器焦点
                    changeAdapterPlayerContainer();
                }

                @Override
                public void delItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {

                }

                @Override
                public void deactivate(View view, int position, DeviceInfo info) {

                }
            });

            // 播放器事件回调
            setViewEventHandler();
        } else {
            mCameraAdapter.refurbishData(mListDeviceInfo);
        }
    }

    /**
     * 处理刷新列表数据
     */
    private void dealDeviceList() {
        // A null list is skipped, but message 1001 is still posted so the refresh indicator
        // finishes.
        if (mListDeviceInfo != null) {
            final String ssid = NetWorkUtils.getSSID(activity().getApplication());
            boolean isWifiSSID = RegexUtils.checkLocalSSID(ssid);
            for (int i = 0; i < mListDeviceInfo.size(); i++) {
                DeviceInfo deviceInfo = mListDeviceInfo.get(i);
                // Every entry is overwritten, so a device left out of DEVICE_MODEL ends with a
                // null deviceModel.
                deviceInfo.deviceModel = DEVICE_MODEL.get(deviceInfo.getDeviceId());
                // Only devices flagged as local connections are changed, and only when the SSID
                // check fails; the change is also pushed to the common device manager so other
                // views see the offline state.
                if (!isWifiSSID && deviceInfo.getIsLocalConnect()) {
                    //如果wifi不对并且是本地连接 那么改为离线
                    deviceInfo.isOnline = false;
                    IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
                }
            }
        }
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        IMIUserRoomManager.getInstance().getAllCamera(new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                // The message is posted before the tip is shown; handleMessage only shows the
                // error page when there is no list left to display.
                mHandler.obtainMessage(-1001).sendToTarget();
                RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getDisplayMsg());
            }

            @Override
            public void onSuccess(List<DeviceInfo> deviceInfoList) {
                // The new list replaces the old one before the model lookup, so callbacks still
                // pending from an earlier fetch see a different list and drop out.
                mListDeviceInfo = deviceInfoList;
                if (mListDeviceInfo == null || mListDeviceInfo.isEmpty()) {
                    // 没有摄像机
                    dealDeviceList();
                    return;
                }
                getDeviceModel();
            }
        });
    }

    private void getDeviceModel() {
        // Cleared before each fetch so entries left from an earlier list cannot make the size
        // check pass early. Requests from a previous fetch that answer late are ignored.
        DEVICE_MODEL.clear();
        final List<DeviceInfo> fetchList = mListDeviceInfo;
        for (int i = 0; i < mListDeviceInfo.size(); i++) {
            // Only sub-devices and doorbells need a remote property request; every other device
            // gets a null entry at once. Example: for three devices where only the second is a
            // doorbell, entries one and three are added in the loop (size 2). The doorbell's
            // callback adds the third entry, making size 3 equal the list size and triggering
            // dealDeviceList. If no device needs a request, the last loop step itself triggers it.
            if (mListDeviceInfo.get(i).isSubset() || DeviceType.DOORBELL == mListDeviceInfo.get(i).getDeviceType()) {
                final int position = i;
                ImiSDKManager.getInstance().getHostApi().getProperties(mListDeviceInfo.get(i).getDeviceId(), new ImiCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // The callback looks the device up by index in the list it was issued
                        // for, and is ignored once a newer fetch has replaced that list.
                        if (fetchList != mListDeviceInfo) return;
                        DEVICE_MODEL.put(fetchList.get(position).getDeviceId(), data);
                        if (DEVICE_MODEL.size() == mListDeviceInfo.size()) {
                            dealDeviceList();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        if (fetchList != mListDeviceInfo) return;
                        // A failed query still adds an entry, so a single failure cannot keep the
                        // list from being shown.
                        DEVICE_MODEL.put(fetchList.get(position).getDeviceId(), null);
                        if (DEVICE_MODEL.size() == mListDeviceInfo.size()) {
                            dealDeviceList();
                        }
                    }
                });
            } else {
                DEVICE_MODEL.put(mListDeviceInfo.get(i).getDeviceId(), null);
                if (DEVICE_MODEL.size() == mListDeviceInfo.size()) {
                    dealDeviceList();
                }
            }
        }
    }

    private void gotoDevice(DeviceInfo deviceInfo, View view) {
        gotoDeviceClick(deviceInfo, view);
    }

    private void gotoDeviceClick(DeviceInfo deviceInfo, View view) {
        // The new-bind mark is cleared when the device page is opened from this list.
        IMIUserRoomManager.removeNewBind(deviceInfo.getDeviceId());
        Bundle bundle = BundlePool.obtain();
        // Tells the device page whether to start in its RN mode, taken from the device's isUseRn
        // flag.
        bundle.putBoolean("key_start_core_rn", deviceInfo.isUseRn());
        IndependentHelper.getImiHostApi().startDevicePage(activity(), deviceInfo.getDeviceId(), ICommApi.PlugPage.LAUNCHER, bundle, view);
    }

    private void refurbishAdapter() {
        createDeviceItemView();
    }

    /**
     * ================播放器逻辑===================
     **/
    // 播放器 事件处理
    private void setViewEventHandler() {
        // Registered once, when the adapter is first created, and handles events for whichever
        // device is playing.
        ListDevVideoView.get().setViewEventHandler(new IReceiverEventListener() {

            @Override
            public void onReceiverEvent(int eventCode, @Nullable Bundle bundle) {
                // SCREEN_STATE toggles fullscreen. PLAY_STATE carries "arg1": when the controller
                // is hidden, playback stops. The bundle is dereferenced without a null check.
                if (eventCode == IReceiverEventListener.SCREEN_STATE) {
                    // 全屏切换
                    toggleScreen();
                } else if (eventCode == IReceiverEventListener.PLAY_STATE) {
                    boolean showController = bundle.getBoolean("arg1");
                    if (!showController) {
                        stopPlay();
                    }
                } else if (eventCode == ListControllerCover.EVENT_GO_TO_DEVICE) {
                    //进入设备
                    toggleScreen();
                    gotoDevice(mCurrentPlayDeviceInfo, null);
                }
            }
        });
    }

    /**
     * 显示横屏默认图
     */
    private void showLandDefaultImage() {
        if (mCurrentPlayDeviceInfo == null) {
            return;
        }
        // The preview path is built from the model and device id; using the file's last-modified
        // time in the Glide signature makes a rewritten preview bypass the cached image. For a
        // missing file, File.lastModified returns 0.
        String preViewPath = CameraPlayerUtils.getPreviewPath(mCurrentPlayDeviceInfo.getModel(), mCurrentPlayDeviceInfo.getDeviceId());
        File file = new File(preViewPath);
        ImageLoaderOptions imageLoaderOptions = new ImageLoaderOptions
                .Builder(mImageLand, preViewPath)
                .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                .isCrossFade(true)
                .build();
        ImageUtils.getInstance().display(imageLoaderOptions);
    }

    /**
     * 横屏UI
     */
    private void showLandPlayUI() {
        // In landscape the play icon and preview image cover the landscape container so the user
        // can restart playback; in portrait both are hidden.
        if (!isPort) {
            mLandPlayIcon.setVisibility(View.VISIBLE);
            mImageLand.setVisibility(View.VISIBLE);
        } else {
            mLandPlayIcon.setVisibility(View.GONE);
            mImageLand.setVisibility(View.GONE);
        }
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        // The overlay is shown before the asynchronous stop, so the landscape screen is not left
        // blank while the stop completes.
        showLandPlayUI();
        ListDevVideoView.get().stopPlay(bitmap -> {
            // In landscape the device is kept, so the replay icon can restart the same camera. In
            // portrait the row selection and current device are cleared instead.
            if (!isPort) {
                //横屏时显示默认图
                showLandDefaultImage();
            } else {
                //重置Position
                if (mCameraAdapter != null) {
                    mCameraAdapter.resetPosition();
                }
                mCurrentPlayDeviceInfo = null;
            }
            //重置Player
            ListDevVideoView.get().destroy();
        });
    }

    /**
     * 全屏切换
     */
    public void toggleScreen() {
        if (activity() == null) {
            return;
        }
        Ilog.i(TAG, " toggleScreen isPort " + isPort);
        // Only requests the opposite orientation; the fullscreen flags and player move are applied
        // in onConfigurationChanged.
        activity().setRequestedOrientation(isPort ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_list;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        TextView mTitleBarTitle = findViewById(R.id.title_bar_title);
        mTitleBarTitle.setText(R.string.camera_title_text);
        mDeviceRecyclerView = findViewById(R.id.recycler_view);
        mLandPlayIcon = activity().findViewById(R.id.start_play_icon_land);
        mImageLand = activity().findViewById(R.id.item_device_img_land);
        mLandContainer = activity().findViewById(R.id.player_container_landscape);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        // Replays the remembered device directly in the landscape container, after hiding the
        // overlay that showLandPlayUI put up.
        mLandPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageLand.setVisibility(View.GONE);
                mLandPlayIcon.setVisibility(View.GONE);
                ListDevVideoView.get().doPlayDevVideo(mCurrentPlayDeviceInfo);
                changeLandPlayerContainer();
            }
        });

        // Tapping the empty or error page re-fetches the list.
        mLoadService = mLoadSir.register(findView(R.id.view_content), new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                getDeviceList();
            }
        });
    }

    @Override
    public void initData() {
        getDeviceList();
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getDeviceList();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on each resume, so devices bound or changed on other pages
        // appear on return.
        getDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped on every pause, including when a device page is opened from the
        // list.
        stopPlay();
    }

    @Override
    public void onBackPressed() {
        Ilog.d(TAG, "onBackPressed: isPort" + isPort + " this " + this);
        // In landscape, back returns to portrait instead of closing the activity.
        if (!isPort) {
            toggleScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_bar_return == id) {
            // 返回按钮
            finish();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                // showSuccess runs before refurbishAdapter so that an empty list can still switch
                // the page to the empty callback.
                mLoadService.showSuccess();
                mRefreshLayout.finishRefresh();
                refurbishAdapter();
                break;
            case -1001:
                // On failure an already loaded list stays visible; the error page replaces content
                // only when there is nothing to show.
                if (mListDeviceInfo == null || mListDeviceInfo.isEmpty()) {
                    mLoadService.showCallback(ErrorCallback.class);
                }
                mRefreshLayout.finishRefresh();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity() == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the status bar for fullscreen video; portrait restores it.
            activity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Ilog.i(TAG, " onConfigurationChanged  .isPort " + isPort);
        // The landscape container is visible only in landscape. In portrait its overlay views are
        // hidden too, so they don't reappear on the next rotation.
        mLandContainer.setVisibility(isPort ? View.GONE : View.VISIBLE);
        if (isPort) {
            mLandPlayIcon.setVisibility(View.GONE);
            mImageLand.setVisibility(View.GONE);
        }

        // A playing stream follows the orientation into the matching container. When nothing is
        // playing, the adapter's playing position is cleared so no row keeps a stale selection.
        if (ListDevVideoView.get().isPlaying()) {
            if (isPort) {
                changeAdapterPlayerContainer();
            } else {
                changeLandPlayerContainer();
            }
        } else {
            if (mCameraAdapter != null) {
                mCameraAdapter.resetPosition();
            }
        }

        // Player components are told the screen mode changed so they can adjust their controls.
        ListDevVideoView.get().sendEventToComponent(CoverValue.FULL_SCREEN_CHANGE, BundlePool.obtain());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
