/*
 * Wraps PhoneNumberAuthHelper for one-tap login with the device's phone number. init(activity)
 * must come first: it stores the activity and creates the helper that every other method uses.
 * showDialog checks that the environment is available, builds the dialog-style authorization page
 * from the current screen size, and then asks for a login token with a 5000 ms timeout. The token
 * listener set in init closes the page when the result code is 600000. configLoginTokenPort builds
 * a full-screen variant with an extra layout, and accelerateLogin preloads the page. A single
 * instance is shared through a holder class.
 */
package com.veldevan.iot.aep.oa.hotkey;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.iot.login.R;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class ALPhoneNumberAuth {
    /**
     * Passed to setAuthSDKInfo in init.
     */
    public static final String key = "YOUR_AUTH_SDK_INFO";
    private static final int SERVICE_TYPE_AUTH = 1;
    private static final int SERVICE_TYPE_LOGIN = 2;
    private PhoneNumberAuthHelper mALAuthHelper;
    private Activity context;
    private String TAG = "ALPhoneNumberAuth";

    /**
     * Resolves against the activity stored by init, so it needs init to have run first.
     */
    private String getString(@StringRes int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 授权页界面UI配置
     */
    private void configLoginTokenPort() {
        // Earlier XML and view registrations are cleared first, so switching between this page and
        // the dialog page does not stack custom views.
        mALAuthHelper.removeAuthRegisterXmlConfig();
        mALAuthHelper.removeAuthRegisterViewConfig();
        mALAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.layout_oauth_3rd, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // layout_oauth_3rd must contain views with the ids wx_login and mi_login.
                        // Otherwise findViewById returns null and the setOnClickListener call
                        // throws.
                        findViewById(R.id.wx_login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        findViewById(R.id.mi_login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }).build());

        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Only on API 26 does the page follow the orientation of the activity behind it. Every
        // other version, including 27, forces sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        // White is reused for the status bar, the navigation bar and the login button text.
        int whiteColor = ContextCompat.getColor(context, R.color.white);
        ContextCompat.getColor(context, R.color.main_color);
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder();
        builder.setStatusBarColor(whiteColor)

                .setLightColor(true)

                .setNavReturnHidden(true)
                .setNavColor(whiteColor)
                .setNavText("")

                .setLogBtnText(getString(R.string.login_of_local_number))
                .setLogBtnTextColor(whiteColor)
                .setLogBtnBackgroundPath("imi_comm_btn_select")
                .setLogBtnTextSize(15)
                .setSwitchAccText(getString(R.string.login_of_other_number))
                .setSwitchAccTextSize(15)
                .setSwitchAccTextColor(ContextCompat.getColor(context, R.color.class_V))
                .setAppPrivacyOne(getString(R.string.launcher_license_btn), "https://www.baidu.com")
                .setAppPrivacyTwo(getString(R.string.launcher_privacy_btn), "https://www.baidu.com")
                .setAppPrivacyColor(Color.parseColor("#B2B2B2"), ContextCompat.getColor(context, R.color.main_color))
                .setPrivacyState(false)
                .setCheckboxHidden(true)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("icon_launcher")
                .setLogoScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setScreenOrientation(screenOrientation);

        // Nothing is shown yet; the configuration is used the next time the helper opens its page.
        mALAuthHelper.setAuthUIConfig(builder.create());
    }

    /**
     * Screen size in dp, cached and written only by updateScreenSize when the screen is in
     * portrait. Both values stay 0 until the first portrait reading, and that would make the
     * dialog 0 by 0.
     */
    private int mScreenHeightDp;
    private int mScreenWidthDp;

    /**
     * 弹窗式授权页界面UI配置
     */
    private void configLoginTokenPortDialog() {
        mALAuthHelper.removeAuthRegisterXmlConfig();
        mALAuthHelper.removeAuthRegisterViewConfig();
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }


        // Must run before the window size is computed, because that size is read from the two
        // cached fields.
        updateScreenSize(screenOrientation);

        // For example, a 360 by 640 dp screen gives a window 288 dp wide and 256 dp high.
        int authPageWindowWidth = (int) (mScreenWidthDp * 0.8f);
        int authPageWindowHeight = (int) (mScreenHeightDp * 0.4f);


        int whiteColor = ContextCompat.getColor(context, R.color.white);
        ContextCompat.getColor(context, R.color.main_color);
        // 各控件纵向偏移的基准量，按弹窗高度比例计算
        int authNavTransHeightDp = (int) (0.16129032f * authPageWindowHeight);

        // Worked with a window height of 256: the base offset is (int)(0.16129032 * 256) = 41. The
        // slogan offset is 67 - 41 + 4 = 30, the privacy offset 100 - 41 = 59, the login button
        // offset 145 - 41 + 10 = 114, and the switch offset 207 - 41 = 166. The login button is
        // 288 - 30 = 258 wide, with a 15 margin on each side.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder();
        builder.setStatusBarColor(whiteColor)

                .setLightColor(true)

                .setNavReturnHidden(true)
                .setNavColor(whiteColor)
                .setNavText("")

                .setLogBtnText(getString(R.string.login_of_local_number))
                .setLogBtnTextColor(whiteColor)
                .setLogBtnBackgroundPath("imi_comm_btn_select")
                .setLogBtnTextSize(15)
                .setLogBtnWidth(authPageWindowWidth - 30)
                .setLogBtnHeight(40)
                .setLogBtnMarginLeftAndRight(15)
                .setSwitchAccText(getString(R.string.cancel))
                .setSwitchAccTextSize(15)
                .setSwitchAccTextColor(Color.parseColor("#7F7F7F"))

                .setNumFieldOffsetY(0)
                .setSloganOffsetY((int) (0.265f * authPageWindowHeight) - authNavTransHeightDp + 4)
                .setPrivacyOffsetY((int) (0.394f * authPageWindowHeight) - authNavTransHeightDp)
                .setLogBtnOffsetY((int) (0.568f * authPageWindowHeight) - authNavTransHeightDp + 10)
                .setSwitchOffsetY((int) (0.810f * authPageWindowHeight) - authNavTransHeightDp)

                .setSloganTextSize(11)
                .setAppPrivacyOne(getString(R.string.launcher_license_btn), "https://www.baidu.com")
                .setAppPrivacyTwo("《" + getString(R.string.privacy_title_text) + "》", "https://www.baidu.com")
                .setAppPrivacyColor(Color.parseColor("#B2B2B2"), ContextCompat.getColor(context, R.color.main_color))
                .setPrivacyState(false)
                .setCheckboxHidden(true)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoHidden(true)
                .setScreenOrientation(screenOrientation)
                .setDialogWidth(authPageWindowWidth)
                .setDialogHeight(authPageWindowHeight);

        // Replaces any configuration set earlier, including the full-screen one.
        mALAuthHelper.setAuthUIConfig(builder.create());
    }


    /**
     * The holder class is initialized on the first call. The JVM's class initialization then
     * guarantees a single instance without explicit locking.
     */
    public static final ALPhoneNumberAuth getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Activity activity) {
        this.context = activity;
        // The same listener is given both to getInstance and to setAuthListener, so both routes
        // report to the same code.
        TokenResultListener mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Log.e(TAG, "onTokenSuccess");
                // The callback string is parsed as JSON into a TokenRet. The null check covers a
                // parse that returns null.
                TokenRet tokenRet = JSON.parseObject(s, TokenRet.class);
                if (tokenRet != null) {
                    // Only this exact code string closes the login page. Any other code leaves the
                    // page open.
                    if ("600000".equals(tokenRet.getCode())) {
                        tokenRet.getToken();
                        mALAuthHelper.quitLoginPage();
                    }
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e(TAG, "onTokenFailed:" + s);
            }
        };
        mALAuthHelper = PhoneNumberAuthHelper.getInstance(activity, mTokenResultListener);
        mALAuthHelper.setAuthListener(mTokenResultListener);
        mALAuthHelper.setLoggerEnable(true);
        mALAuthHelper.setAuthSDKInfo(key);
        // The carrier name is only logged.
        String currentCarrierName = mALAuthHelper.getCurrentCarrierName();
        Log.d(TAG, "init: currentCarrierName " + currentCarrierName);
    }

    /**
     * 检查一键登录环境是否可用
     */
    public boolean checkEnvAvailable() {
        // The typed check for the login service runs first. The boolean returned comes from the
        // no-argument overload.
        mALAuthHelper.checkEnvAvailable(SERVICE_TYPE_LOGIN);
        return mALAuthHelper.checkEnvAvailable();
    }


    public void accelerateLogin() {
        // The preload waits up to 5000 ms, and its results are only logged.
        mALAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Log.d(TAG, "onTokenSuccess: " + s);
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {

            }
        });
    }


    public void showDialog() {
        // When the environment is unavailable, the method returns without showing anything or
        // calling any listener.
        if (!checkEnvAvailable()) {
            return;
        }
        configLoginTokenPortDialog();


        // The result arrives later through the listener set up in init, not through a return
        // value.
        mALAuthHelper.getLoginToken(context, 5000);
    }


    /**
     * Screen pixels are converted to dp. BEHIND is replaced by the activity's requested
     * orientation. A portrait request forces rotation 180 so the sizes are always refreshed.
     * Otherwise the display's real rotation decides: 0 or 180 refreshes the cache, while 90 or 270
     * keeps the previous values. For example, a landscape activity rotated by 90 degrees keeps the
     * old sizes.
     */
    private void updateScreenSize(int orientation) {
        int screenHeightDp = DisplayUtils.px2dip(context, DisplayUtils.getScreenHeight(context));
        int screenWidthDp = DisplayUtils.px2dip(context, DisplayUtils.getScreenWidth(context));

        int rotation = this.context.getWindowManager().getDefaultDisplay().getRotation();
        int currentOrientation = orientation;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            currentOrientation = this.context.getRequestedOrientation();
        }
        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            rotation = Surface.ROTATION_180;
        }

        // 竖屏时才更新屏幕尺寸
        if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
            mScreenWidthDp = screenWidthDp;
            mScreenHeightDp = screenHeightDp;
        }
    }

    /**
     * Holds the single instance returned by getInstance.
     */
    private static class SingletonHolder {
        private static final ALPhoneNumberAuth INSTANCE = new ALPhoneNumberAuth();
    }
}
