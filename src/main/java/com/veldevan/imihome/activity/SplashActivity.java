/*
 * Launch screen that leads to the home activity after a privacy dialog, a location permission
 * prompt and an optional advertisement page. initData records whether the SDK started (onInit),
 * shows the privacy dialog when required and then runs checkPermissions, which sets onGranted;
 * welComeViewPager continues only once both flags are true. At that point loadAds writes the first
 * fetched ad to shared preferences from its callback, and showSplashAdvertise shows whatever ad
 * JSON is already stored. The ad page counts down, then opens the home activity and passes on any
 * push payload kept by handleIntent or onNewIntent.
 */
package com.veldevan.imihome.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.base.ILauncherActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.imihome.HomeApplication;
import com.veldevan.imihome.R;
import com.veldevan.imihome.pub.LicenseDialogUtils;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.AdvertiseUtils;
import com.veldevan.independent.utils.AppStatusManager;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.utils.TitleBarUtil;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.AnimationUtils;
import com.fentaria.view.ImiDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseImiActivity implements ILauncherActivity {


    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Preference flag for the location prompt. Once it is true, later launches skip the prompt and
     * treat permission as settled.
     */
    private static final String FIRST_CENTER_APP = "first_center_app";
    /**
     * share preference :广告信息
     */
    public static final String SP_KEY_SPLASH_ADS = "splash_advertisement_cache_pojo_info";

    /**
     * Push payload taken from the launching intent. start2HomeMainPage forwards it under the same
     * "ali_push_info" key.
     */
    private String pushMsg;

    private Button mJumpBtn;
    private ImageView mAdvertisingImg;
    private View mAdvertisingPagePart;
    private CountDownTimer mAdvertiseCountDownTimer;
    private CountDownTimer countDownTimer;
    /**
     * 默认背景
     */
    private View mLlDefaultRoot;
    /**
     * welComeViewPager needs both flags. onGranted is set on every permission outcome, while
     * onInit is read only once in initData.
     */
    private boolean onGranted = false;
    private boolean onInit = false;

    /**
     * 加载Advertise页面
     *
     * @param info 广告信息
     */
    private void AdvertiseViewPager(final AdvertiseInfo info) {

        // A null info means nothing is cached or the cached JSON failed to parse, so the user goes
        // straight to the home screen.
        if (info != null) {

            final String url = info.getImg_src();

            //广告页
            ImageUtils.getInstance().display(mAdvertisingImg, url, R.drawable.advertising_page_default, R.drawable.advertising_page_default);
            //显示广告页
            AnimationUtils.showAndHiddenAnimation(mLlDefaultRoot, AnimationUtils.AnimationState.STATE_HIDDEN, 500L);
            // Cross-fades from the default background to the ad page over 500 ms.
            AnimationUtils.showAndHiddenAnimation(mAdvertisingPagePart, AnimationUtils.AnimationState.STATE_SHOW, 500L);


            final String jump_link = info.getJump_link();
            mAdvertisingImg.setVisibility(View.VISIBLE);
            mJumpBtn.setVisibility(View.VISIBLE);

            // Replaces the plain skip listener from setListener. When init has succeeded, a tap
            // opens home and finishes. A non-empty link is also opened in an external viewer, and
            // the timer is cancelled so onFinish cannot start home a second time.
            mJumpBtn.setOnClickListener(view -> {
                try {
                    if (IndependentHelper.isInitSuccess()) {
                        start2HomeMainPage();
                        finish();
                    }
                    if (!TextUtils.isEmpty(jump_link)) {
                        Uri uri = Uri.parse(jump_link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        if (mAdvertiseCountDownTimer != null) {
                            mAdvertiseCountDownTimer.cancel();
                            mAdvertiseCountDownTimer = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            int show_time = info.getShow_time();

            // Runs for show_time seconds and ticks every second. Integer division truncates, so
            // the +1 in onTick rounds the label up: 2400 ms remaining gives 2, which is shown as
            // 3.
            mAdvertiseCountDownTimer = new CountDownTimer((long) show_time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    long secondsRemaining = millisUntilFinished / 1000;
                    mJumpBtn.setText(String.format(getResources().getString(R.string.jump_to_next), (secondsRemaining + 1)));
                }

                @Override
                public void onFinish() {
                    // If init has still not succeeded when the countdown ends, nothing happens and
                    // the ad page stays on screen.
                    if (IndependentHelper.isInitSuccess()) {
                        start2HomeMainPage();
                        finish();
                    }
                }

            }.start();
        } else {
            start2HomeMainPage();
            finish();
        }
    }

    /**
     * 初始化获取权限
     */
    private void checkPermissions() {
        // After the first run, the request is skipped and permission is treated as handled.
        if (SharePreUtil.getBoolean(activity(), FIRST_CENTER_APP, false)) {
            onGranted = true;
            welComeViewPager();
        } else {
            FanPermissionUtils.with(activity()).addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .setPermissionsCheckListener(new FanPermissionListener() {
                        @Override
                        public void permissionRequestSuccess() {
                            // Success and failure take the same path because the permission is
                            // optional (setForceAllPermissionsGranted(false)). The flag only
                            // records that the prompt has been shown.
                            onGranted = true;
                            welComeViewPager();
                            SharePreUtil.putBoolean(activity(), FIRST_CENTER_APP, true);
                        }

                        @Override
                        public void permissionRequestFail(String[] permissions, String[] deniedPermissions, String[] foreverDenied) {
                            // A denial does not block startup, and the prompt is not shown again
                            // on later launches.
                            onGranted = true;
                            welComeViewPager();
                            SharePreUtil.putBoolean(activity(), FIRST_CENTER_APP, true);
                        }

                    }).createConfig().setCancelButtonShow(false).setForceAllPermissionsGranted(false)
                    .setAskDialogTips(getResources().getString(R.string.location_permission_tips))
                    .buildConfig()
                    .startCheckPermission();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK makes this splash the only activity in a fresh task.
     */
    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void loadAds() {
        // With no app country the fetch is skipped, but showSplashAdvertise still shows any
        // previously cached ad.
        if (ImiSDKManager.getInstance().getAppCountry() == null) {
            return;
        }


        AdvertiseUtils.getInstance().getAdvertise("launch_advert", new ImiCallback<List<AdvertiseInfo>>() {
            @Override
            public void onSuccess(List<AdvertiseInfo> result) {
                // An empty result leaves the earlier cached ad in place.
                if (result.isEmpty()) {
                    return;
                }
                // Only the first ad is used. It is serialized with fastjson so showSplashAdvertise
                // can read it back.
                AdvertiseInfo advertiseInfo = result.get(0);
                if (advertiseInfo != null) {
                    Log.d(TAG, "loadAds onSuccess =" + advertiseInfo.toString());
                    String advertiseInfoStr = JSON.toJSONString(advertiseInfo);
                    SharePreUtil.putString(getApplication(), SP_KEY_SPLASH_ADS, advertiseInfoStr);
                }
            }

            @Override
            public void onFailed(int error, String errorInfo) {
                Ilog.e(TAG, "loadAds onFailed error=" + error + ",errorInfo=" + errorInfo);
            }
        });


    }

    private void showSplashAdvertise() {
        AdvertiseInfo advertiseInfo = null;
        try {
            // The empty default means nothing is cached, so advertiseInfo stays null.
            String adString = SharePreUtil.getString(getApplication(), SP_KEY_SPLASH_ADS, "");
            if (!TextUtils.isEmpty(adString)) {
                Ilog.d(TAG, "showSplashAdvertise: " + adString);
                JSONObject resultObj = new JSONObject(adString);
                // Parsing into a JSONObject first checks the stored text. Malformed text throws
                // JSONException, which is caught, and advertiseInfo stays null.
                advertiseInfo = ILJsonUtils.fromJson(String.valueOf(resultObj), AdvertiseInfo.class);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Ilog.e(TAG, "showSplashAdvertise: " + e.getMessage());
        }

        //加载成功的Advertise信息
        AdvertiseViewPager(advertiseInfo);
    }

    private void start2HomeMainPage() {

        Intent intent = new Intent();
        // The extra is added only for a non-empty payload, so home never receives an empty string.
        if (!TextUtils.isEmpty(pushMsg)) {
            intent.putExtra("ali_push_info",pushMsg);
        }

        Log.d(TAG,"IMIPUSH start2HomeMainPage: " +pushMsg);
        // No flags are set, so this splash stays in the stack until the caller invokes finish.
        intent.setClass(SplashActivity.this, ImiHomeMainActivity.class);
        startActivity(intent);
    }

    private void welComeViewPager() {
        // Called from every path of checkPermissions. It does nothing while onInit is false.
        if (onInit && onGranted) {
            //获取视窗广告
            loadAds();

            //显示视窗广告
            showSplashAdvertise();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Stores the payload for start2HomeMainPage. A null intent keeps the previous value.
        pushMsg = intent.getStringExtra("ali_push_info");
    }

    @Override
    protected void initActivityNeed() {
        setTheme(R.style.AppTheme);
    }

    @Override
    public void initData() {
        // 设置app status
        AppStatusManager.getInstance().setAppStatus(2);

        // Captured before the permission flow, which reads it later through welComeViewPager.
        onInit = IndependentHelper.isInitSuccess();

        //隐私协议确认后进行权限检测
        if (ExperiencePrivacyUtils.isShowAppPrivacy(activity())) {
            // OK clears the flag so the dialog does not return, starts the third-party SDKs and
            // only then checks permissions. Cancel closes the splash.
            LicenseDialogUtils.showAPPPrivacyDialog(activity(), new ImiDialog.OnClickDecisionListener() {
                @Override
                public void onClickOk(View view) {
                    ExperiencePrivacyUtils.setShowAppPrivacy(activity(), false);
                    ((HomeApplication) getApplication()).thirdPartSDKInit();
                    checkPermissions();
                }

                @Override
                public void onClickCancel(View view) {
                    finish();
                }
            });
        } else {
            checkPermissions();
        }

        //已登录时拉取配置与设备列表
        if (IndependentHelper.getImiHostApi().isLogin()) {
            IMIServerConfigApi.getInstance().initAllConfigGet(activity());
            IndependentHelper.getCommDeviceManager().queryDeviceList(new ILCallback<List<DeviceInfo>>() {
                @Override
                public void onSuccess(List<DeviceInfo> result) {
                }

                @Override
                public void onFailed(ILException e) {
                }
            });


        }


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_imi_v2;
    }

    @Override
    public void initView() {
        TitleBarUtil.enableTranslucentStatus(activity());

        mAdvertisingImg = (ImageView) findView(R.id.advertising_page_img);
        mJumpBtn = (Button) findView(R.id.jump_button);
        mLlDefaultRoot = findView(R.id.ll_default_root);
        mAdvertisingPagePart = findView(R.id.advertising_page_part);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the launcher opens the app while its task already holds other activities, this
        // extra splash finishes. super.onCreate is still called.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled so no tick or onFinish touches views or starts home after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mAdvertiseCountDownTimer != null) {
            mAdvertiseCountDownTimer.cancel();
            mAdvertiseCountDownTimer = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // A new intent replaces the stored push payload, while a null intent keeps the old one.
        pushMsg = intent.getStringExtra("ali_push_info");
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Drops every pending message and callback on the base handler when the screen is no
        // longer visible.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void setListener() {
        // Default skip button. AdvertiseViewPager replaces it when an ad is shown.
        mJumpBtn.setOnClickListener(view -> {
            if (IndependentHelper.isInitSuccess()) {
                start2HomeMainPage();
                finish();
            }
        });

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


}
