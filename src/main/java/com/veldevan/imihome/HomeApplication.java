/*
 * Application entry that sets up storage, locale, the SDK registry and plug-in activity wiring.
 * attachBaseContext registers this instance with BaseApplication so get() can cast the shared
 * context back. onCreate then initializes MMKV, the debug kit, locale, channel, the communication
 * factory and IMIInitHelper, and calls thirdPartSDKInit, which registers three SDK objects and
 * runs ImiSDKManager.onInit only when the privacy agreement does not need showing. As its own
 * lifecycle listener, it attaches the current device info to IPlugBaseActivity pages on create and
 * on resume, and onTerminate unregisters that and tears down the SDK manager and SDKInitHelper.
 */
package com.veldevan.imihome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.base.IPlugBaseActivity;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.SystemUtil;
import com.veldevan.imihome.pub.IMIInitHelper;
import com.veldevan.imihome.pub.SDKInitEnd;
import com.veldevan.imihome.pub.SDKInitHelper;
import com.veldevan.independent.auth.IMITokenSDK;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.LocaleUtils;
import com.veldevan.iot.application.ILApplication;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDeviceAppHostApi;
import com.veldevan.sdk.IMIHomeSDK;
import com.veldevan.sdk.ImiSDKManager;
import com.didichuxing.doraemonkit.DoraemonKit;
import com.tencent.mmkv.MMKV;

public class HomeApplication extends ILApplication implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = HomeApplication.class.getSimpleName();
    /**
     * Created once per application instance, so every thirdPartSDKInit call hands ImiSDKManager
     * these same objects.
     */
    private final IMITokenSDK mIMITokenSDKImpl;
    private final IMIHomeSDK mImiHomeSDK;
    private final SDKInitEnd mSDKInitEnd;

    public HomeApplication() {
        mIMITokenSDKImpl = new IMITokenSDK();
        mImiHomeSDK = new IMIHomeSDK();
        mSDKInitEnd = new SDKInitEnd();
    }

    /**
     * Valid only after attachBaseContext has called BaseApplication.init(this); before that the
     * cast has nothing of this type to return.
     */
    public static HomeApplication get() {
        return (HomeApplication) BaseApplication.getAppContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called straight after super so getAppContext already returns this application in
        // onCreate and in anything it triggers.
        BaseApplication.init(this);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup through the application goes through LocaleUtils, so app-level
        // strings follow its locale.
        return LocaleUtils.getResourcesByLocale(super.getResources());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MMKV must be initialized before any MMKV instance is opened, so it comes first.
        MMKV.initialize(this);
        DoraemonKit.install(this);

        LocaleUtils.init(this);

        final String channel = SystemUtil.getChannel(this, "CHANNEL");
        ImiSDKManager.getInstance().setAppCHANNEL(channel);

        final String mode = SystemUtil.getChannel(this, "MODE");
        // isDebug is true for any MODE other than exactly "RELEASE", including null; here it is
        // only logged.
        final boolean isDebug = !TextUtils.equals(mode, "RELEASE");
        Log.d(TAG, "onInit: debug " + isDebug + " MODE " + mode + " channel " + channel);
        ImiSDKManager.getInstance().setDebug(false);

        // The factory is installed before IMIInitHelper runs and before the lifecycle callbacks
        // that call IndependentHelper are registered.
        IndependentHelper.init(new TelveLiaCommFactory());

        IMIInitHelper.init(this);
        thirdPartSDKInit();
        registerActivityLifecycleCallbacks(this);

    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        ImiSDKManager.getInstance().onDestroy();
        SDKInitHelper.destroy();

        super.onTerminate();
    }

    /**
     * 初始化第三方SDK，需要显示隐私协议时跳过。
     */
    public void thirdPartSDKInit() {
        // While the privacy agreement must be shown, nothing is registered or initialized; the
        // method is public, so it can run again once this check passes.
        if (ExperiencePrivacyUtils.isShowAppPrivacy(this)) {
            Log.d(TAG, "thirdPartSDKInit: ");
            return;
        } else {
            SDKInitHelper.init(this);
        }
        ImiSDKManager.getInstance()
                //注入第三方的依赖组件注入
                .setDeviceAppHostApi(new TelveLiaDeviceAppHostApi())
                .addSDK(mImiHomeSDK)
                //扩展 remoter 等插件扩展sdk
                .addSDK(mSDKInitEnd)
                .addSDK(mIMITokenSDKImpl);
        // Called after all three addSDK calls so onInit sees the full set.
        ImiSDKManager.getInstance().onInit(this);
    }

    /****************************   ActivityLifecycleCallbacks          ************************/


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: " + activity);
        if (activity instanceof IPlugBaseActivity) {
            IPlugBaseActivity baseActivity = (IPlugBaseActivity) activity;
            // Attaching on both create and resume lets a plug-in page pick up whichever device is
            // current when it returns to the front.
            baseActivity.attach(IndependentHelper.getImiHostApi().getCurrentDeviceInfo());
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Log.d(TAG, "onActivityDestroyed :" + activity);
    }


    /**
     * 将当前设备信息重新绑定到插件页面。
     *
     * @param activity android.app.Activity
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {

        if (activity instanceof IPlugBaseActivity) {
            IPlugBaseActivity baseActivity = (IPlugBaseActivity) activity;
            baseActivity.attach(IndependentHelper.getImiHostApi().getCurrentDeviceInfo());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-run so locale state follows a system configuration change.
        LocaleUtils.init(this);
    }
}
