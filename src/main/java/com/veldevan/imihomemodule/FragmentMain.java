/*
 * Home screen fragment that shows the signed-in user's rooms as a tab strip over a pager of room
 * pages, with a header for the user name, weather and a per-room wallpaper. Room data comes from
 * getRoomList, which either builds one local room or queries the room service. The list is stored
 * in mRoomBeanList and then drawn by initRoomTab and initRoomPage, which also re-select
 * mCurrentPage. Local broadcasts and handler messages (1001, -1001, 1002, -1002) drive refresh
 * completion, login changes, scroll locking and device opening. The shared list video player is
 * moved between the room pages and a landscape container in the activity as the orientation
 * changes. Adding a device goes either through a QR scan plugin or through the permission-checked
 * manual bind flow.
 */
package com.veldevan.imihomemodule;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.commonapp.base.router.app.AppRouterKey;
import com.aliyun.iot.commonapp.base.router.homecn.CnHomeRouterKey;
import com.bumptech.glide.Glide;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihomemodule.adapter.RoomPageAdapter;
import com.veldevan.imihomemodule.fragment.BaseRoomFragment;
import com.veldevan.imihomemodule.fragment.FragmentHomeRoom;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.imihomemodulebase.cover.ListControllerCover;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.veldevan.imihomemodulebase.widget.HeaderView;
import com.veldevan.imihomemodulebase.widget.SelectBindModePop;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.weather.LocationToWeatherUtils;
import com.veldevan.independent.weather.WeatherInfo;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.media.player.CoverValue;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.third_base.country.CountryUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.CustomViewPager;
import com.fentaria.view.FullWidthImageView;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import zalritec.core.IScanPlugin;
import zalritec.core.ScanManager;

/**
 * 首页
 */
public class FragmentMain extends BaseImiFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private View mTitleBarMessage;
    private View mRedDotIv;
    private CustomViewPager mVpRoomContent;
    private RefreshLayout mSwipeRefreshLayout;
    private View mIvTabEdit;
    private MagicIndicator mRoomTabLayout;
    private FullWidthImageView mHomeWallpaper;
    private HeaderView floatHeaderView;
    private AppBarLayout mAppBarLayout;
    private CommonNavigator mCommonNavigator;
    private RoomPageAdapter mRoomPagerAdapter;
    /**
     * Rooms currently shown; the tab adapter reads it live, and the play, stop and refresh helpers
     * search it by roomId.
     */
    private List<RoomBean> mRoomBeanList;
    private static final String TAG = "FragmentMain";

    /**
     * Room whose page is selected; initRoomPage keeps it if its roomId still exists, and null
     * means "pick the default room".
     */
    private RoomBean mCurrentPage;
    /**
     * When false, the message button, room editing, tab clicks, pull-to-refresh and pager swiping
     * are all disabled (see setScrollEnable).
     */
    private boolean mPageScrollEnable = true;
    /**
     * Time of the last successful weather fetch; starting at 0 makes the first
     * showWeatherInfoByServer call always fetch.
     */
    private long mLastGetWeatherTime = 0;
    /**
     * 30 minutes in milliseconds (1000 × 60 × 30 = 1,800,000); within this window the cached
     * weather text is reused.
     */
    private final long GET_WEATHER_INFO_INTERVAL = 1000 * 60 * 30L;
    private XQProgressDialog mXQProgressDialog;
    private ImageView mTitleBarMore;
    /**
     * Static, so the last weather text outlives this fragment instance and can be shown again
     * without a new request.
     */
    private static String mWeatherInfoCurStr = "";
    private ImageView mLandPlayIcon;
    private ImageView mImageLand;
    private ViewGroup mLandContainer;
    private View llTabWrap;

    /**
     * Handles the local broadcasts registered in initFragmentNeed; registered actions without a
     * case here fall into default and are ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                //红点
                case "action_red_point_refurbish_home":
                    boolean showRedDot = intent.getBooleanExtra("intent_fragment_Home_page_red_isShow", false);
                    mRedDotIv.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
                    break;
                //删除设备后重新查询设备列表，再停止刷新
                case "action_delete_device":
                    getDeviceList();
                // The delete case has no break, so after starting the device query it also sends
                // 1001 to show the tabs and end the refresh.
                case "action_page_refresh_finish":
                    mHandler.obtainMessage(1001).sendToTarget();
                    break;
                //登录成功
                case "ACTION_login_success":
                    refurbishUserName();
                    // Clearing the selection makes initRoomPage choose the default room of the
                    // newly signed-in account instead of a stale roomId.
                    mCurrentPage = null;
                    getRoomList();
                    break;
                //设置是否可以滚动
                case "action_set_scroll_enable":
                    setScrollEnable(intent.getBooleanExtra("key_enable", true));
                    break;
                case "start_enter_device_id":
                    // Ends any pending refresh, then resolves the device by the did extra and
                    // opens its device page.
                    mHandler.obtainMessage(1001).sendToTarget();
                    String did = intent.getStringExtra("key_device_did");
                    DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
                    gotoDevice(deviceInfo);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }


    @Override
    protected void initData() {
        // Starts with the built-in wallpaper until a selected room supplies a background image.
        parseHeaderTheme(null);
        //注册扫码插件
        ScanManager.getInstance().registerPlugin("MainPageScannerPlugin", mAddDeviceScanPlugin);
        getRoomList();
    }

    @Override
    protected void initFragmentNeed() {
        // Every action here is delivered only through LocalBroadcastManager, and onDestroy
        // unregisters this same receiver.
        IntentFilter intentFilter = new IntentFilter("ACTION_app_config_update");
        intentFilter.addAction("ACTION_login_success");
        intentFilter.addAction("ACTION_app_version_info_update");
        intentFilter.addAction("start_enter_device_id");
        intentFilter.addAction("action_device_list_success");
        intentFilter.addAction("action_set_scroll_enable");
        intentFilter.addAction("action_red_point_refurbish_home");
        intentFilter.addAction("action_delete_device");
        intentFilter.addAction("action_page_refresh_finish");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void handleBundle(Bundle bundle) {

    }


    @Override
    protected void initView() {
        mTitleBarMessage = findView(R.id.title_bar_message);
        mRedDotIv = findView(R.id.red_dot_iv);
        mSwipeRefreshLayout = findView(R.id.refreshLayout);
        mIvTabEdit = findView(R.id.iv_tab_edit);
        mRoomTabLayout = findView(R.id.main_tb_room);
        mHomeWallpaper = findView(R.id.home_wallpaper);
        llTabWrap = findView(R.id.ll_tab_wrap);

        // These three views are looked up in the host activity's layout, not the fragment's, so
        // the landscape player sits outside this fragment's view tree.
        mLandContainer = activity().findViewById(R.id.player_container_landscape);
        mLandPlayIcon = activity().findViewById(R.id.start_play_icon_land);
        mImageLand = activity().findViewById(R.id.item_device_img_land);
        initUi();
        refurbishUserName();
    }

    private void initUi() {
        floatHeaderView = findView(R.id.float_header_view);
        mAppBarLayout = findView(R.id.main_appbar_root);

        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    //主题背景
    private void parseHeaderTheme(String backgroudImage) {
        if (TextUtils.isEmpty(backgroudImage)) {
            mHomeWallpaper.setImageResource(R.drawable.imi_app_home_bg_1);
            mHomeWallpaper.setTag(null);
        } else {
            Object tag = mHomeWallpaper.getTag();
            if (!backgroudImage.equals(tag)) {
                // Using the current drawable as the placeholder keeps the old wallpaper visible
                // until the new image arrives.
                Glide.with(activity()).load(backgroudImage).dontAnimate().placeholder(mHomeWallpaper.getDrawable()).into(mHomeWallpaper);
                mHomeWallpaper.setTag(backgroudImage);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (R.id.add_device_btn_default == v.getId()) {

            toAddDeviceActivity();

        } else if (R.id.title_bar_message == v.getId()) {
            // Navigation from the header is ignored while scrolling is locked by an
            // action_set_scroll_enable broadcast.
            if (mPageScrollEnable) {
                AppRouterKey.toMessagePage(activity());
            }
        } else if (R.id.title_bar_more == v.getId()) {
            showPop(DEFAULT_POP_TO_TOP_SPACE_MULTIPLE);
        } else if (R.id.iv_tab_edit == v.getId()) {
            if (mPageScrollEnable) {
                CnHomeRouterKey.toManagerUserRoom(getActivity());
            }
        }
    }

    /**
     * Builds a two-item menu under the "more" button: value 1 opens the scanner through the scan
     * plugin, and value 2 starts the manual add-device flow. The vertical offset is the button's
     * top multiplied by popToTopSpaceMultiple, passed through px2dip and negated. For example,
     * with the default 2.5 and a top of 40 px, 100 goes into px2dip.
     */
    private void showPop(float popToTopSpaceMultiple) {
        List<SelectBindModePop.ItemBean<Integer>> data = new ArrayList<>();
        data.add(new SelectBindModePop.ItemBean<>(getResources().getString(R.string.imi_bind_device_select_scan), 1));
        data.add(new SelectBindModePop.ItemBean<>(getResources().getString(R.string.imi_bind_device_select_hand), 2));
        SelectBindModePop<Integer> bindModePop = new SelectBindModePop<>(activity(), data, R.layout.imi_recycle_view_pop);
        bindModePop.getBuilder().setBGAlpha(0.6f);
        CustomPopWindow popWindow = bindModePop.setOnItemSelectListener(item -> {
            // Item values are the integers set above, so the cast to int matches how the items
            // were built.
            if ((int) item.value == 2) {
                toAddDeviceActivity();
            } else if ((int) item.value == 1) {
                mAddDeviceScanPlugin.toScanPage(activity());
            }
        }).create();

        popWindow.getPopupWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity(), R.drawable.common_popwindow_background));
        popWindow.getPopupWindow().setWidth(DensityUtil.dip2px(hostActivity, 165));

        popWindow.showAsDropDown(mTitleBarMore
                , DensityUtil.dip2px(hostActivity, -(130))
                , -DensityUtil.px2dip(hostActivity, mTitleBarMore.getTop() * popToTopSpaceMultiple));
    }

    /**
     * Only runs for China. Within 30 minutes of the last success it redraws the cached text;
     * otherwise it requests fresh weather.
     */
    private void showWeatherInfoByServer() {
        if (!CountryUtils.isChina()) {
            Ilog.i(TAG, " showWeatherInfoByServer not  China ");
            return;
        }
        long time = System.currentTimeMillis();
        if ((time - mLastGetWeatherTime) > GET_WEATHER_INFO_INTERVAL) {
            LocationToWeatherUtils.getInstance().getWeatherInfo(getActivity(), new ImiCallback<WeatherInfo>() {
                @Override
                public void onSuccess(WeatherInfo result) {
                    // The callback may arrive after the fragment is detached, when getResources
                    // would fail, so it returns early.
                    if (!isAdded()) {
                        return;
                    }
                    // Any missing field discards the result and keeps the previous text and
                    // timestamp, so the next call retries.
                    if (result == null || result.cityname == null || result.weather == null || result.wendu == null || result.shidu == null) {
                        return;
                    }
                    mWeatherInfoCurStr = String.format(getResources().getString(R.string.home_main_weather), result.cityname, result.weather, result.wendu, result.shidu);
                    mLastGetWeatherTime = System.currentTimeMillis();
                    bindToSeen(mWeatherInfoCurStr, getResources().getColor(R.color.white_50_transparent));
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (!isAdded()) {
                        return;
                    }
                    Log.e(TAG, "ByServer=" + msg);
                    // The welcome text replaces the weather only when the last success is older
                    // than 4 × 30 = 120 minutes. With the initial timestamp of 0, a first-ever
                    // failure always shows it.
                    if ((System.currentTimeMillis() - mLastGetWeatherTime) > GET_WEATHER_INFO_INTERVAL * 4) {
                        bindToSeen(getResources().getString(R.string.home_main_welcome_home), getResources().getColor(R.color.white));
                    }
                }
            });
        } else {
            bindToSeen(mWeatherInfoCurStr, getResources().getColor(R.color.white_50_transparent));
        }
    }

    private static final float DEFAULT_POP_TO_TOP_SPACE_MULTIPLE = 2.5F;

    /**
     * Only the text reaches the header view; the color argument is not forwarded.
     */
    private void bindToSeen(String name, int color) {
        floatHeaderView.bindToSeen(name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity() == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        Ilog.i(TAG, " onConfigurationChanged  .isPort " + isPort);
        mLandContainer.setVisibility(isPort ? View.GONE : View.VISIBLE);
        boolean isPlaying = ListDevVideoView.get().isPlaying();
        Log.d(TAG, "isPlaying : " + isPlaying);

        if (isPlaying) {
            if (isPort) {
                playItemPage();
            } else {
                changeLandPlayerContainer();
            }
        } else {
            showLandPlayUI();
            stopItemPage();
        }
        // The player's covers are told about the full-screen change after every orientation
        // switch, whether or not it was playing.
        ListDevVideoView.get().sendEventToComponent(CoverValue.FULL_SCREEN_CHANGE, BundlePool.obtain());
    }

    @Override
    public boolean onBackPressed() {
        Ilog.d(TAG, "onBackPressed: isPort" + isPort + " this " + this);
        if (mRoomPagerAdapter != null) {
            for (int i = 0; i < mRoomPagerAdapter.getCount(); i++) {
                Fragment fragment = mRoomPagerAdapter.getItemFragment(i);
                if (fragment instanceof BaseRoomFragment) {
                    if (fragment.isResumed() && fragment.isVisible()) {
                        Ilog.d(TAG, "onBackPressed: f " + fragment);
                        if (((BaseRoomFragment) fragment).onBackPressed()) {
                            return true;
                        }
                    }
                }
            }
        }
        if (!isPort) {
            toggleScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // -1002 marks an invalid access token and logs the account out.
            case -1002:
                ToastUtil.showMessage(activity(), R.string.launcher_login_invalid_accessToken);
                accountLogout();
                break;
            // Both the success and failure refresh signals show the tab row again and stop the
            // pull-to-refresh spinner.
            case -1001:
            case 1001:
                llTabWrap.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.finishRefresh();
                break;
            // Local-network mode: a single synthetic "all" room with roomId "roomForImi" replaces
            // the list and the tab row is hidden. The pager and current page are then rebuilt from
            // it.
            case 1002:
                mRoomBeanList = new ArrayList<>();
                RoomBean roomBean = new RoomBean();
                roomBean.name = BaseApp.getContext().getResources().getString(R.string.imi_app_all);
                roomBean.roomId = "roomForImi";
                mRoomBeanList.add(roomBean);
                llTabWrap.setVisibility(View.GONE);
                mSwipeRefreshLayout.finishRefresh();
                upDateRoomInfo();
                refreshItemPage();
            default:
                break;

        }

    }

    /**
     * A non-cancelable progress dialog stays up until the logout callback runs. An error closes
     * the host activity, and success opens the login home page.
     */
    private void accountLogout() {
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        LoginPlatform.getInstance().getLoginComponent().logout(new ComponentListener<String>() {
            @Override
            public void onError(String code, int errorCode) {
                cancelXqProgressDialog();
                activity().finish();
            }

            @Override
            public void onCancel() {
                cancelXqProgressDialog();
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(String userInfo) {
                cancelXqProgressDialog();
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, activity());
            }
        });
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * Any dialog still showing is cancelled before a new one is created, so at most one is
     * referenced; nothing happens if the fragment is not attached.
     */
    private void showXqProgressDialog(String message) {
        if (unAddedOrDetached()) return;
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        Ilog.d(TAG, "onResume: isPort " + isPort);
        boolean flag = IndependentHelper.getImiHostApi().isLogin();
        if (flag) {
            refurbishUserName();
            showWeatherInfoByServer();
            if (mSwipeRefreshLayout.autoRefresh()) {
                getRoomList();
                mSwipeRefreshLayout.finishRefresh();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // 把刷新过滤掉
        mSwipeRefreshLayout.finishRefresh();
        // Playback stops and the landscape play UI is reset whenever the fragment leaves the
        // foreground.
        stopItemPage();
        showLandPlayUI();
    }

    @Override
    public void onDestroy() {
        // Tears down the shared list player, then removes the scanner plugin under the same name
        // used when registering it, then the broadcast receiver.
        super.onDestroy();
        destroy();
        ScanManager.getInstance().unRegisterPlugin("MainPageScannerPlugin");
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

    private void destroy() {
        ListDevVideoView.get().destroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //appbar滑动监听
    }

    private void showUpdate() {

    }

    @Override
    protected void setListener() {
        // mTitleBarMore is assigned here, and showPop anchors on it, so this method must run
        // before the "more" button can be clicked.
        findView(R.id.title_bar_more).setOnClickListener(this);
        mTitleBarMessage.setOnClickListener(this);
        mIvTabEdit.setOnClickListener(this);
        mTitleBarMore = findView(R.id.title_bar_more);
        mTitleBarMore.setOnClickListener(this);
        // Pull-to-refresh reloads only the selected room's page, not the room list; the spinner is
        // stopped later by a 1001 or -1001 message.
        mSwipeRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshItemPage();

        });
        // Tapping the landscape play button hides the cover image and icon, starts the device
        // video and moves the player into the landscape container.
        mLandPlayIcon.setOnClickListener(v -> {
            mImageLand.setVisibility(View.GONE);
            mLandPlayIcon.setVisibility(View.GONE);
            ListDevVideoView.get().doPlayDevVideo();
            changeLandPlayerContainer();
        });
    }


    /**
     * Picks the display name in order: user name, then account user ID, then email, then phone;
     * the first non-empty value wins. Nothing changes if no one is logged in.
     */
    private void refurbishUserName() {
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent != null && loginComponent.getIMIPeople() != null) {
            IMIPeople imiPeople = loginComponent.getIMIPeople();
            String nickName;
            if (!TextUtils.isEmpty(imiPeople.getUserName())) {
                nickName = imiPeople.getUserName();
            } else if (!TextUtils.isEmpty(imiPeople.getImiAccount().getUserID())) {
                nickName = imiPeople.getImiAccount().getUserID();
            } else if (!TextUtils.isEmpty(imiPeople.getUserEmail())) {
                nickName = imiPeople.getUserEmail();
            } else {
                nickName = imiPeople.getUserPhone();
            }
            setHeaderView(String.format(getResources().getString(R.string.home_main_user_name), nickName));
        }

    }

    private void setHeaderView(String txt) {
        floatHeaderView.bindToName(txt);
    }


    /**
     * mVpRoomContent is null until initRoomPage first runs, so only the flag and refresh switch
     * apply before that; the pager picks up the flag's effect through the click checks.
     */
    public void setScrollEnable(boolean enable) {
        mPageScrollEnable = enable;
        mSwipeRefreshLayout.setEnableRefresh(enable);
        if (mVpRoomContent != null) {
            mVpRoomContent.setScroll(enable);
        }
    }

    /**
     * When the current Wi-Fi SSID passes RegexUtils.checkLocalSSID, no network query is made and
     * the handler builds the local room instead.
     */
    private void getRoomList() {
        boolean inNative = RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()));
        if (inNative) {
            mHandler.obtainMessage(1002).sendToTarget();
            return;
        }

        IMIUserRoomManager.getInstance().queryRoomList(false, getResources().getString(R.string.imi_app_home_tab__living_room), new ILCallback<List<RoomBean>>() {
            @Override
            public void onSuccess(final List<RoomBean> roomBeans) {
                // The list is stored on the callback thread, but the tab and page rebuild is
                // posted to the main thread because it touches views.
                mRoomBeanList = roomBeans;
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        upDateRoomInfo();
                        refreshItemPage();
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                // A failure still ends the refresh and shows the tab row, and keeps the previously
                // shown rooms.
                mHandler.obtainMessage(-1001).sendToTarget();
                RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getDisplayMsg());
            }
        });
    }

    /**
     * A null or empty list leaves the existing tabs and pages untouched, so initRoomPage never
     * indexes into an empty list.
     */
    private void upDateRoomInfo() {
        if (mRoomBeanList == null || mRoomBeanList.isEmpty()) {
            return;
        }

        initRoomTab();
        initRoomPage();

    }

    private void gotoDevice(DeviceInfo deviceInfo) {
        gotoDeviceClick(deviceInfo, null);

    }


    /**
     * 跳转到产品
     *
     * @param deviceInfo 设备
     */
    private void gotoDeviceClick(final DeviceInfo deviceInfo, View defaultStartPlayIcon) {
        // The device's React Native flag travels in the bundle; gotoDevice passes no start-play
        // icon.
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("key_start_core_rn", deviceInfo.isUseRn());

        IndependentHelper.getImiHostApi().startDevicePage(activity(),
                deviceInfo.getDeviceId(), ICommApi.PlugPage.LAUNCHER, bundle,
                defaultStartPlayIcon);
    }

    /**
     * The navigator and its adapter are created once. Its adapter reads mRoomBeanList each time,
     * so after the list is replaced only notifyDataSetChanged is needed.
     */
    private void initRoomTab() {
        if (mCommonNavigator == null) {
            mCommonNavigator = new CommonNavigator(activity());
            CommonNavigatorAdapter pagerAdapter = new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return mRoomBeanList == null ? 0 : mRoomBeanList.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int position) {
                    SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                    simplePagerTitleView.setText(mRoomBeanList.get(position).name);
                    simplePagerTitleView.setNormalColor(activity().getResources().getColor(R.color.black_60_transparent));
                    simplePagerTitleView.setSelectedColor(Color.BLACK);
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    simplePagerTitleView.setTextSize(15);

                    // Default rooms get a 20 dp icon drawn to the right of their title.
                    if (mRoomBeanList.get(position).defaulted) {
                        //设置图片
                        Drawable drawable = getResources().getDrawable(R.drawable.imi_app_icon_default_room);
                        drawable.setBounds(0, 0, DisplayUtils.dip2px(activity(), 20), DisplayUtils.dip2px(activity(), 20));
                        simplePagerTitleView.setCompoundDrawables(null, null, drawable, null);
                    }
                    simplePagerTitleView.setMaxWidth(DensityUtil.dip2px(activity(), 120f));
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tab taps switch pages only while scrolling is enabled, matching the
                            // pager's own swipe lock.
                            if (mPageScrollEnable) {
                                mVpRoomContent.setCurrentItem(position);
                            }
                        }
                    });
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    return null;
                }
            };
            mCommonNavigator.setAdapter(pagerAdapter);
            mRoomTabLayout.setNavigator(mCommonNavigator);
        }
        mCommonNavigator.notifyDataSetChanged();

    }

    /**
     * The pager adapter is built once on the parent fragment manager and afterwards only given the
     * new list. The selection keeps the room whose roomId matches mCurrentPage; otherwise it takes
     * the last defaulted room seen before any match, or index 0. Example: rooms [A, B(default),
     * C(default)] with no current page select C (index 2); with none defaulted, A.
     */
    public void initRoomPage() {
        if (getActivity() == null) {
            return;
        }
        mVpRoomContent = findView(R.id.vp_room_content);
        if (mRoomPagerAdapter == null) {
            mRoomPagerAdapter = new RoomPageAdapter(getParentFragmentManager(), mRoomBeanList);
            // Keeps up to 21 room pages on each side of the current one alive instead of
            // recreating them while swiping.
            mVpRoomContent.setOffscreenPageLimit(21);
            mVpRoomContent.setAdapter(mRoomPagerAdapter);
            mVpRoomContent.setScroll(true);
            mVpRoomContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    mRoomTabLayout.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    mRoomTabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    mRoomTabLayout.onPageSelected(position);
                    // Every page change updates the selected room and its wallpaper, and forwards
                    // scroll state to the tab strip so the two stay in sync.
                    mCurrentPage = mRoomPagerAdapter.getItemData(position);
                    parseHeaderTheme(mCurrentPage.backgroudImage);
                }
            });
        } else {
            mRoomPagerAdapter.refurbishData(mRoomBeanList);
        }
        int defaultIndex = 0;
        int currentIndex = -1;
        for (int i = 0; i < mRoomBeanList.size(); i++) {
            if (mCurrentPage != null && TextUtils.equals(mCurrentPage.roomId, mRoomBeanList.get(i).roomId)) {
                currentIndex = i;
                break;
            }
            if (mRoomBeanList.get(i).defaulted) {
                defaultIndex = i;
            }
        }
        // 当前房间不在列表中时选中默认房间
        if (currentIndex < 0) {
            currentIndex = defaultIndex;
        }
        mCurrentPage = mRoomBeanList.get(currentIndex);
        mVpRoomContent.setCurrentItem(currentIndex);
        parseHeaderTheme(mRoomBeanList.get(currentIndex).backgroudImage);
        // Re-installs the player event handler each time the pages are rebuilt.
        setViewEventHandler();
    }

    private void setViewEventHandler() {
        ListDevVideoView listDevVideoView = ListDevVideoView.get();
        // The full-screen button and the go-to-device event both flip orientation. A stop event
        // shows the landscape play button and stops the room's playback.
        listDevVideoView.setViewEventHandler((eventCode, bundle) -> {
            Ilog.e("FragmentMain", "onReceiverEvent: " + bundle.toString());
            if (eventCode == IReceiverEventListener.SCREEN_STATE) {
                toggleScreen();
            } else if (eventCode == IReceiverEventListener.PLAY_STATE) {
                boolean play = bundle.getBoolean("arg1");
                if (!play) {
                    // 显示首页播放按钮
                    showLandPlayUI();
                    stopItemPage();
                }
            } else if (eventCode == ListControllerCover.EVENT_GO_TO_DEVICE) {
                toggleScreen();
            }
        });
    }

    /**
     * Only requests the opposite orientation; the UI changes happen later in
     * onConfigurationChanged.
     */
    public void toggleScreen() {
        if (activity() == null) {
            return;
        }
        Ilog.i(TAG, " toggleScreen isPort " + isPort);
        if (isPort) {
            activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private static final float APPBAR_POP_TO_TOP_SPACE_MULTIPLE = -0.7f;

    /**
     * 扫码绑定
     */
    private final AddDeviceScanPlugin mAddDeviceScanPlugin = new AddDeviceScanPlugin(new IScanPlugin() {
        @Override
        public boolean executePlugin(Context context, String codeUrl) {
            Log.d(TAG, "IScanPlugin executePlugin  s : " + codeUrl);
            // Claims the code: the scan manager hands only claimed codes to dealCode.
            return true;
        }

        @Override
        public void dealCode(Context context, String code) {
            // Opaque URIs such as "scheme:value", whose part after the scheme does not start with
            // '/', have no readable query and are rejected with a toast. Otherwise the "pk", "dn"
            // and "token" query parameters fill the device, and absent ones become null.
            Uri uri = Uri.parse(code);
            if (uri.isOpaque()) {
                ToastUtil.showLongToast(activity(), R.string.scan_decode_failed_tips);
                return;
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.mModel = uri.getQueryParameter("pk");
            deviceInfo.name = uri.getQueryParameter("dn");
            // The "dn" value is used both as the display name and as the device name.
            deviceInfo.mDeviceName = uri.getQueryParameter("dn");
            String requestToken = uri.getQueryParameter("token");
            deviceInfo.token = requestToken;
            Log.d(TAG, "IScanPlugin dealCode  mModel : " + deviceInfo.getModel() + "-  name --  " + deviceInfo.name + "--- token --" + deviceInfo.token);
            AppRouterKey.toBindAndUseActivity(activity(), deviceInfo);
        }
    }, "MainPageScannerPlugin");

    /**
     * Asks for both location permissions, plus the three Bluetooth permissions on Android 12 (S)
     * and later; all permissions do not have to be granted. On success, and on a failure whose
     * reported array contains both location permissions, the add-device page opens. Otherwise a
     * denial toast is shown.
     */
    private void toAddDeviceActivity() {
        FanPermissionUtils fanPermissionUtils = FanPermissionUtils.with(activity()).addPermissions(Manifest.permission.ACCESS_FINE_LOCATION, true).addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            fanPermissionUtils.addPermissions("android.permission.BLUETOOTH_CONNECT", false)
                    .addPermissions("android.permission.BLUETOOTH_SCAN", false)
                    .addPermissions("android.permission.BLUETOOTH_ADVERTISE", false);
        }
        fanPermissionUtils.setPermissionsCheckListener(new FanPermissionListener() {
            @Override
            public void permissionRequestSuccess() {
                AppRouterKey.toAlAddDevice(activity());
            }

            @Override
            public void permissionRequestFail(String[] permissions, String[] mShowTipsPermissionStringLis, String[] mNoLongerTipsPermissionAskStringList) {
                if (!Arrays.asList(permissions).contains("android.permission.ACCESS_FINE_LOCATION") || !Arrays.asList(permissions).contains("android.permission.ACCESS_COARSE_LOCATION")) {
                    ToastUtil.showMessage(activity(), R.string.local_permission_denied);
                    return;
                }
                AppRouterKey.toAlAddDevice(activity());
            }
        }).createConfig().setAskDialogTips(getResources().getString(R.string.imi_check_premission_tips)).setForceAllPermissionsGranted(false).buildConfig().startCheckPermission();
    }

    /**
     * Re-queries the device list from the common device manager; both callbacks take no action
     * here.
     */
    private void getDeviceList() {
        IndependentHelper.getCommDeviceManager().queryDeviceList(new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> deviceInfoList) {
            }

            @Override
            public void onFailed(ILException e) {
            }
        });
    }

    private void changeLandPlayerContainer() {
        ListDevVideoView listDevVideoView = ListDevVideoView.get();
        listDevVideoView.changePlayerContainer(mLandContainer);
    }

    /**
     * The landscape play button and cover image are shown only in landscape and are hidden in
     * portrait.
     */
    private void showLandPlayUI() {
        if (!isPort) {
            mLandPlayIcon.setVisibility(View.VISIBLE);
            mImageLand.setVisibility(View.VISIBLE);
        } else {
            mLandPlayIcon.setVisibility(View.GONE);
            mImageLand.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the page whose roomId matches the selected room and stops it, but only if it is a
     * FragmentHomeRoom that is still attached; the search ends at the first matching room.
     */
    private void stopItemPage() {
        if (mCurrentPage == null) {
            return;
        }
        for (int i = 0; i < mRoomBeanList.size(); i++) {
            if (TextUtils.equals(mRoomBeanList.get(i).roomId, mCurrentPage.roomId)
                    && mRoomPagerAdapter.getItemFragment(i) instanceof FragmentHomeRoom) {
                FragmentHomeRoom fragmentHomeRoom = (FragmentHomeRoom) mRoomPagerAdapter.getItemFragment(i);
                if (fragmentHomeRoom.unAddedOrDetached()) {
                    return;
                }
                fragmentHomeRoom.stopPlay();
                return;
            }
        }
    }

    /**
     * Mirror of stopItemPage: restarts playback on the selected room's FragmentHomeRoom page if it
     * is still attached.
     */
    private void playItemPage() {
        if (mCurrentPage == null) {
            return;
        }
        for (int i = 0; i < mRoomBeanList.size(); i++) {
            if (TextUtils.equals(mRoomBeanList.get(i).roomId, mCurrentPage.roomId)
                    && mRoomPagerAdapter.getItemFragment(i) instanceof FragmentHomeRoom) {
                FragmentHomeRoom fragmentHomeRoom = (FragmentHomeRoom) mRoomPagerAdapter.getItemFragment(i);
                if (fragmentHomeRoom.unAddedOrDetached()) {
                    return;
                }
                fragmentHomeRoom.startPlay();
                return;

            }
        }
    }

    /**
     * Asks the selected room's page to reload its data; unlike the play and stop helpers, it casts
     * the page to BaseRoomFragment without a type check.
     */
    private void refreshItemPage() {
        if (mCurrentPage == null) {
            return;
        }
        for (int i = 0; i < mRoomBeanList.size(); i++) {
            if (TextUtils.equals(mRoomBeanList.get(i).roomId, mCurrentPage.roomId)) {
                BaseRoomFragment roomFragment = (BaseRoomFragment) mRoomPagerAdapter.getItemFragment(i);
                if (roomFragment.unAddedOrDetached()) {
                    return;
                }
                roomFragment.refreshData();
                return;

            }
        }
    }

}
