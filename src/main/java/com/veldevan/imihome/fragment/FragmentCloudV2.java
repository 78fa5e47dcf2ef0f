/*
 * Shows the cloud-storage state of the user's own cameras in a list, with an advertising banner
 * above it. A fetch in getDeviceCloudStateList fills mHomeCloudStateBeanList. It then posts
 * message 1001 to mHandler, and handleMessage stops the refresh spinner and calls
 * refurbishAdapter, which redraws the list and the empty view. Fetches start from onResume, from a
 * pull-to-refresh and from the local "action_device_list_success" broadcast. The receiver is
 * registered in initData and unregistered in onDestroy. The adapter holds the same list object
 * that the callbacks clear and refill.
 */
package com.veldevan.imihome.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.cloud.CloudDeviceAdapterV2;
import com.veldevan.imihome.bean.cloud.HomeCloudStateBean;
import com.veldevan.independent.banner.BannerAdapter;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.http.URlConstants;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlan;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.veldevan.independent.utils.AdvertiseUtils;
import com.veldevan.independent.utils.CornerUtil;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FragmentCloudV2 extends BaseImiFragment implements View.OnClickListener {

    private static final String TAG = "FragmentCloud";

    /**
     * The check in createDeviceItemView is strict: with 3 devices the more row stays hidden, and
     * with 4 it appears.
     */
    public static final int DEFAULT_ITEM_COUNT = 3;    // To indicate the number of features, more than 3 device need item more click
    private static final int CLOUD_ADS_DEFAULT_PAGE = 1;    // Ad Show Item

    // data
    private boolean isShowAllDevice = false;

    // view
    private RecyclerView mDeviceRecyclerView;
    private TextView  mTitleCloudDevice;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mRlMoreDevice;
    private View mDefaultView;
    private TextView mTvMoreDevice;
    private BannerView mBannerView;
    private TextView ivCross;
    private View mImgView;

    // adapter
    private CloudDeviceAdapterV2 mPlugAdapter;

    // Broadcast
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Only "action_device_list_success" starts a reload; "ACTION_app_config_update" is
        // registered for but does nothing here.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_app_config_update":
                    break;
                case "action_device_list_success":
                    getDeviceCloudStateList();
                    break;
            }
        }
    };

    /**
     * Passed to the adapter by reference, cleared and rebuilt on each successful fetch, and
     * indexed by adapter position in the item click handler.
     */
    private final List<HomeCloudStateBean> mHomeCloudStateBeanList = new ArrayList<>();
    /**
     * Reused across fetches and cleared before each rebuild, so it only ever holds the ids of the
     * current request.
     */
    private final List<String> mIDList = new ArrayList<>();

    /**
     * Set to false by the close button and never set back to true in this class, so once the
     * banner is closed later ad results are ignored for the fragment's lifetime.
     */
    boolean isAdvertiseEnabled = true;//Whether to enable card advertising

    @Override
    protected void initFragmentNeed() {

    }

    /**
     * Makes the ad container visible and builds a new banner adapter on every call, including
     * calls with an empty list.
     */
    private void AdvertiseViewPager(List<AdvertiseInfo> list) {
        // Show Ad
        mImgView.setVisibility(View.VISIBLE);
        setupBannerView(list);
    }

    /**
     * The first call creates the adapter with the shared list and wires the layout manager and
     * click handling. Later calls only hand the adapter the current list and the show-all flag.
     * Both paths then update the more row and the title count.
     */
    private void createDeviceItemView() {
        if (mPlugAdapter == null) {
            mPlugAdapter = new CloudDeviceAdapterV2(activity(), mHomeCloudStateBeanList, isShowAllDevice);
            LinearLayoutManager mWaterFallLayoutManager = new LinearLayoutManager(activity(),
                    LinearLayoutManager.VERTICAL, false);
            mDeviceRecyclerView.setLayoutManager(mWaterFallLayoutManager);
            mDeviceRecyclerView.setAdapter(mPlugAdapter);
            mPlugAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View v, int position) {
                    // A negative position, such as RecyclerView.NO_POSITION (-1), would make the
                    // get calls below throw.
                    if (position < 0) {
                        return;
                    }
                    Log.d(TAG, "onItemClick position : " + position + "  mHomeCloudStateBeanList size " + mHomeCloudStateBeanList.size());
                    // The free-cloud button on a row claims a free plan for that device. A
                    // progress dialog is shown until the request answers, and a success reloads
                    // the list so the row shows its new state.
                    if (v.getId() == R.id.settings_info_free_cloud) {
                        showXQProgressDialog(null);
                        CloudStateInfos cloudStateInfos = mHomeCloudStateBeanList.get(position).getCloudStateInfoResult();
                        IMIServerCloudApi.getInstance().drawCloudFreePlan(cloudStateInfos.getModel(), cloudStateInfos.getDeviceId(), cloudStateInfos.getPlanId(), cloudStateInfos.getDeviceName(), new ImiCallback<CloudFreePlan>() {
                            @Override
                            public void onSuccess(CloudFreePlan result) {
                                cancelProgressDialog();
                                // The dialog is dismissed before the isAdded check, so it is
                                // closed even when the fragment has been detached meanwhile.
                                if (!isAdded()) return;
                                ToastUtil.showMessage(activity(), getResources().getString(R.string.imi_get_success), Toast.LENGTH_LONG);
                                getDeviceCloudStateList();
                            }

                            @Override
                            public void onFailed(int errorCode, String errorInfo) {
                                cancelProgressDialog();
                                ToastUtil.showMessage(activity(), R.string.action_fail);
                            }
                        });
                    } else {
                        // A click anywhere else on the row opens the cloud purchase page for that
                        // row's device.
                        openCloudVip(mHomeCloudStateBeanList.get(position).getDeviceInfo());
                    }
                }
            });
        } else {
            mPlugAdapter.refurbishData(mHomeCloudStateBeanList, isShowAllDevice);
        }
        // For example, with 5 devices and isShowAllDevice false the row reads "see more", and
        // after a toggle it reads "pack up".
        if (mHomeCloudStateBeanList.size() > DEFAULT_ITEM_COUNT) {
            mRlMoreDevice.setVisibility(View.VISIBLE);
            if (isShowAllDevice) {
                mTvMoreDevice.setText(R.string.imi_pack_up);
            } else {
                mTvMoreDevice.setText(R.string.see_more_text);
            }
        } else {
            mRlMoreDevice.setVisibility(View.GONE);
        }
        // The count uses full-width parentheses, for example "…（5）" for five rows.
        mTitleCloudDevice.setText(getResources().getString(R.string.imi_support_open_device) + "（" + mHomeCloudStateBeanList.size() + "）");
    }

    private void getDeviceCloudStateList() {
        // When logged out, only the spinner is stopped, and the list keeps whatever it held
        // before.
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // With no devices at all, no request is made; the cleared list goes through the same 1001
        // path, so the empty view is shown.
        if (IndependentHelper.getCommDeviceManager().getDevList().isEmpty()) {
            mHomeCloudStateBeanList.clear();
            mHandler.obtainMessage(1001).sendToTarget();
            return;
        }

        // The id list is built from the device manager, so every owned device is requested, even
        // on the first load.
        mIDList.clear();
        for (DeviceInfo info : IndependentHelper.getCommDeviceManager().getDevList()) {
            if (info != null) {
                String did = info.getDeviceId();
                // Shared devices are left out and null entries are skipped, so only the user's own
                // devices are requested.
                if (info.getShare()) {
                    continue;
                }
                mIDList.add(did);
            }
        }

        IMIServerCloudApi.getInstance().getCloudStateInfos(mIDList, new ImiCallback<Map<String, CloudStateInfos>>() {
            @Override
            public void onSuccess(final Map<String, CloudStateInfos> result) {
                // Results that arrive after the fragment is detached are dropped without touching
                // the list.
                if (!isAdded()) return;
                mHomeCloudStateBeanList.clear();
                // Each key is looked up again in the device manager, and keys whose device is now
                // missing or shared are dropped, so the list can be shorter than the result map.
                for (String currentImiHomeDid : result.keySet()) {
                    final DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(currentImiHomeDid);
                    if (deviceInfo == null || deviceInfo.getShare()) {
                        continue;
                    }
                    HomeCloudStateBean homeCloudStateBean = new HomeCloudStateBean();
                    homeCloudStateBean.setDeviceInfo(deviceInfo);
                    homeCloudStateBean.setCloudStateInfoResult(result.get(currentImiHomeDid));
                    mHomeCloudStateBeanList.add(homeCloudStateBean);
                }
                // When either side has state 2, the pair is ordered descending, otherwise
                // ascending. For states 1, 2 and 0, compare(2,0) is -2 and compare(0,1) is -1,
                // giving the order 2, 0, 1: state 2 rows come first and the rest follow in
                // ascending order.
                Collections.sort(mHomeCloudStateBeanList, new Comparator<HomeCloudStateBean>() {
                    @Override
                    public int compare(HomeCloudStateBean lhs, HomeCloudStateBean rhs) {
                        int indexL = lhs.getCloudStateInfoResult().getState();
                        int indexR = rhs.getCloudStateInfoResult().getState();
                        if (indexL == 2 || indexR == 2) {
                            return indexR - indexL;
                        }
                        return indexL - indexR;
                    }
                });
                // The redraw is posted to mHandler rather than done here, so it runs through
                // handleMessage.
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                if (!isAdded()) return;
                // On failure the old list stays on screen, and only the spinner is stopped.
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });
    }

    /**
     * Tries two app link schemes in turn and falls back to the https shop page. When no app
     * handles a scheme, startActivity throws and the next option is tried. An exception from the
     * last startActivity is not caught.
     */
    private void gotoImiTMShop() {
        try {
            Uri taobaoUrl = Uri.parse("tmall://page.tm/shop?shopId=YOUR_SHOP_ID"); //指定shopId
            startActivity(new Intent(Intent.ACTION_VIEW, taobaoUrl));
        } catch (Exception e) {
            Log.d(TAG, "opentmallerror=" + e.getMessage());
            try {
                Uri taobaoUrl = Uri.parse("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=YOUR_SHOP_ID");
                startActivity(new Intent(Intent.ACTION_VIEW, taobaoUrl));

            } catch (Exception e2) {
                Log.d(TAG, "opentabaoerror=" + e2.getMessage());
                String taobaoUrl = "https://shop.example";
                Uri uri = Uri.parse(taobaoUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    final void jumpWebView(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent;

        if (!url.startsWith("http")) {
            url = "https://" + url;
        }

        Uri uri = Uri.parse(url);

        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity().startActivity(intent);
    }

    /**
     * Opens the purchase browser for the given device, starting at the cloud-buy main page
     * constant.
     */
    private void openCloudVip(DeviceInfo deviceInfo) {
        Intent intent = CloudBuyBrowserActivity.createIntent(activity(), deviceInfo, URlConstants.CLOUD_BUY_MAIN_PAGE);
        startActivity(intent);
    }

    /**
     * Runs the list update before the empty-view check, so both reflect the same list contents.
     */
    private void refurbishAdapter() {
        createDeviceItemView();

        showDefaultView();
    }

    private void setupBannerView(List<AdvertiseInfo> list) {
        BannerAdapter bannerAdapter = new BannerAdapter() {
            @Override
            public int getCount() {
                // An empty list still reports one page, so the banner shows the bundled default
                // image instead of nothing.
                if (list.size() == 0) return 1;
                return list.size();
            }

            @Override
            public View getView(int mPosition, View convertView) {
                ImageView iv;
                // Reuses the recycled ImageView when the banner passes one, and creates one scaled
                // to fill the page otherwise.
                if (convertView == null) {
                    iv = new ImageView(getActivity());
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    iv = (ImageView) convertView;
                }
                // The default image page gets no click listener.
                if (list.size() == 0) {
                    Glide.with((Activity) hostActivity).load(R.drawable.imi_app_pic_cloud_ads).into(iv);
                    return iv;
                }
                ImageUtils.getInstance().display(iv, list.get(mPosition).getImg_src());
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A page with an empty jump link shows its image but does nothing on
                        // click.
                        if (!TextUtils.isEmpty(list.get(mPosition).getJump_link())) {
                            jumpWebView(list.get(mPosition).getJump_link());
                        }
                    }
                });
                return iv;
            }
        };
        // Rounds the banner corners to a 10 dp radius, converted to pixels for the current screen.
        CornerUtil.clipViewCornerByDp(mBannerView, DisplayUtils.dip2px(hostActivity, 10));
        mBannerView.setShowDot(false);
        mBannerView.setAdapter(bannerAdapter);
        // Touch scrolling is turned off first and only turned back on when there are at least two
        // ads. Those also loop automatically every 5000 ms with a 1000 ms scroll, while one ad or
        // the default image stays still.
        mBannerView.setTouchScrollEnable(false);
        if (list.size() > 1) {
            mBannerView.setTouchScrollEnable(true);
            mBannerView.setCutDownTime(5000);  //5s
            mBannerView.setScrollerDuration(1000);
            mBannerView.startLoop();
        }
    }

    /**
     * The empty view appears only when the list holds no rows, and it is hidden otherwise.
     */
    private void showDefaultView() {
        if (mHomeCloudStateBeanList == null || mHomeCloudStateBeanList.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
        } else {
            mDefaultView.setVisibility(View.GONE);
        }
    }

    private void showHomeBannerAds() {
        // Requests ads under the "cloud_alarm" key. A failure still shows the banner, with an
        // empty list, so the default image appears.
        AdvertiseUtils.getInstance().getAdvertise("cloud_alarm", new ImiCallback<List<AdvertiseInfo>>() {
            @Override
            public void onSuccess(List<AdvertiseInfo> result) {
                if (!isAdded()) return;
                Ilog.d(TAG, "onSuccess cloud ads=" + result.toString());
                if (isAdvertiseEnabled) {
                    AdvertiseViewPager(result);
                }
            }

            @Override
            public void onFailed(int error, String errorInfo) {
                Ilog.d(TAG, "onFailed error=" + error + ",errorInfo=" + errorInfo);
                if (isAdvertiseEnabled) {
                    AdvertiseViewPager(new ArrayList<>());
                }
            }
        });
    }

    @Override
    protected void handleBundle(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud_v2;
    }

    /**
     * Message 1001 means new data, whether fetched or cleared, and redraws the list; -1001 means a
     * failed fetch and only ends the refresh spinner.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishAdapter();
                break;
            case -1001:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Registers on the local broadcast manager for both actions; onDestroy removes this
     * registration.
     */
    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_app_config_update");
        intentFilter.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initView() {
        mDeviceRecyclerView = findView(R.id.cloud_device_list);
        mDefaultView = findView(R.id.device_default);

        mBannerView = findView(R.id.bannerView);
        ivCross = findView(R.id.close_btn);

        mTitleCloudDevice = findView(R.id.title_cloud_device);
        mRlMoreDevice = findView(R.id.rl_more_device);
        mTvMoreDevice = findView(R.id.tv_more_device);

        mImgView = findView(R.id.advertise_img_part);

        mSwipeRefreshLayout = findView(R.id.main_refresh_layout);
        // Moves the spinner's resting position down to 300 px, and the true argument makes it
        // scale in as it appears.
        mSwipeRefreshLayout.setProgressViewEndTarget(true, 300);

        // Shows a count of 0 until the first fetch updates the title.
        mTitleCloudDevice.setText(getResources().getString(R.string.imi_support_open_device) + "（0）");

        //banner height
        int screenWidth = DisplayUtils.getScreenWidth(hostActivity);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBannerView.getLayoutParams();
        // The banner height follows the screen width at a 2.7:1 ratio; for example, a 1080 px wide
        // screen gives a 400 px tall banner.
        layoutParams.height = (int) (screenWidth / 2.7f);
        mBannerView.setLayoutParams(layoutParams);

        AppCompatTextView tvAdTitle1 = findView(R.id.tv_ad_title_1);
        // Titles auto-size uniformly between 9 and 13 sp in 2 sp steps (9, 11, 13), while the
        // descriptions below use 8 to 12 sp (8, 10, 12).
        tvAdTitle1.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 2, TypedValue.COMPLEX_UNIT_SP);
        AppCompatTextView tvAdTitle2 = findView(R.id.tv_ad_title_2);
        tvAdTitle2.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 2, TypedValue.COMPLEX_UNIT_SP);
        AppCompatTextView tvAdTitle3 = findView(R.id.tv_ad_title_3);
        tvAdTitle3.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 2, TypedValue.COMPLEX_UNIT_SP);
        AppCompatTextView tvAdTitle4 = findView(R.id.tv_ad_title_4);
        tvAdTitle4.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 2, TypedValue.COMPLEX_UNIT_SP);
        AppCompatTextView tvAdDesc1 = findView(R.id.tv_ad_desc_1);
        tvAdDesc1.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 2, TypedValue.COMPLEX_UNIT_SP);
        AppCompatTextView tvAdDesc2 = findView(R.id.tv_ad_desc_2);
        tvAdDesc2.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 2, TypedValue.COMPLEX_UNIT_SP);
        AppCompatTextView tvAdDesc3 = findView(R.id.tv_ad_desc_3);
        tvAdDesc3.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 2, TypedValue.COMPLEX_UNIT_SP);
        AppCompatTextView tvAdDesc4 = findView(R.id.tv_ad_desc_4);
        tvAdDesc4.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 2, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * The default-view button opens the shop. The more row flips between the first rows and all
     * rows, then redraws with the same list.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.add_device_btn_default == id) {
            gotoImiTMShop();
        } else if (R.id.tv_more_device == id) {
            isShowAllDevice = !isShowAllDevice;
            refurbishAdapter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so no broadcast reaches the fragment after it
        // is destroyed.
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a spinner still running from an unfinished fetch, so it is not left showing while
        // the fragment is paused.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * When logged out, nothing is refreshed. Otherwise the empty view is updated from the current
     * list first, then device states and ads are requested. The spinner shown here is stopped by
     * handleMessage when the fetch answers.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!IndependentHelper.getImiHostApi().isLogin()) return;
        showDefaultView();
        getDeviceCloudStateList();
        showHomeBannerAds();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void setListener() {
        // Pull-to-refresh reloads only device cloud states; ads are requested again only in
        // onResume.
        mSwipeRefreshLayout.setOnRefreshListener(this::getDeviceCloudStateList);

        // Hides the ad container, and clearing the flag stops ad callbacks that answer later from
        // showing it again.
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAdvertiseEnabled = false;//After closing, will not display card ads again.
                mImgView.setVisibility(View.GONE);
            }
        });

        mTvMoreDevice.setOnClickListener(this);
    }
}
