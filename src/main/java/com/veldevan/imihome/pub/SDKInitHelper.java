/*
 * Runs one-time SDK start-up for the app: init casts the given context to the application class,
 * loads native libraries through preInit, then sets up everything else only when running in the
 * main process, and finally records that start-up has happened. In the main process it wires in
 * the login, payment and binding components, the React Native kit, networking, logging, image
 * loading and a plugin hook that subscribes each registered device to event pushes. The shared
 * static flag makes later init calls return at once, and destroy only acts once that flag is set.
 * Instance methods from IBaseSdk simply delegate to the static ones.
 */
package com.veldevan.imihome.pub;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.commonapp.componentmanager.ComponentManager;
import com.veldevan.ali.bind.AlBindAuthComponent;
import com.veldevan.ali.pay.AlPayComponent;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.imagerequest.ImageLoaderConfig;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.imagerequest.LoaderEnum;
import com.veldevan.comm.network.manager.NetworkManager;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.SystemUtil;
import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.framwork.plugin.PluginMgr;
import com.veldevan.imihome.HomeApplication;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaLoginImpl;
import com.veldevan.paypal.pay.PayPalComponent;
import com.veldevan.rn.ILRnKit;
import com.veldevan.sdk.Component;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.bind.BindInfo;
import com.veldevan.sdk.bind.BindPlatform;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.pay.PayPlatform;
import com.veldevan.stripe.pay.StripeComponent;
import com.veldevan.util.LoadSoUtil;
import com.veldevan.wx.pay.WXPayComponent;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.image.CameraImageLoaderStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK初始化
 */

public class SDKInitHelper implements IBaseSdk {

    private static final String TAG = "SDKInitHelper";
    /**
     * Set only after preInit, doInit and onMain have all returned, so an exception in any phase
     * leaves it false and a later init call runs every phase again.
     */
    private static boolean sIsInit = false;
    private static final String AL_PAY_AUTH = "AL_PAY_AUTH"; //绑定支付宝类型

    public static void init(Context context) {
        if (sIsInit) {
            return;
        }
        if (null == context) {
            return;
        }

        // The context must be the application object itself, of a class extending AApplication;
        // any other context here throws ClassCastException.
        AApplication application = (AApplication) context;
        preInit(application);
        doInit(application);
        onMain(application);
        sIsInit = true;
    }


    private static void preInit(AApplication application) {
        LoadSoUtil.loadSo(null);
    }

    private static void doInit(AApplication socionApplication) {
    }

    /**
     * Shared by every device registered through the plugin hook below; each event is forwarded as
     * the device id plus value.toString(), so a null value would throw here.
     */
    private static final EventChannelManager.IEventsMsgListener mIEventsMsgListener = (id, method, value) -> {
        IndependentHelper.getImiHostApi().dispenseDevicePush(HomeApplication.get(), id, value.toString());
    };

    /**
     * 主进程才需要监听插件的初始化
     */
    private static void onMain(AApplication application) {
        // Secondary processes stop here, so none of the components below exist in them and only
        // the native libraries from preInit are loaded.
        if (!isMainProcess(application)) {
            return;
        }

        IPCManager.getInstance().init(application, "2.0.0");
        //初始化阿里组件管理器
        ComponentManager.getInstance().init(application);

        IndependentHelper.init(new TelveLiaCommFactory());

        List<Component<String>> loginComponent = new ArrayList<>();
        loginComponent.add(new TelveLiaLoginImpl());
        LoginPlatform.getInstance()
                .setup(application, loginComponent);

        // Each payment provider is handed to the platform as one component of the list.
        List<Component<Object>> list = new ArrayList<>();
        list.add(new AlPayComponent());
        list.add(new WXPayComponent());
        list.add(new StripeComponent());
        list.add(new PayPalComponent());
        PayPlatform.getInstance()
                .setup(application, list);

        List<Component<BindInfo>> bindComponent = new ArrayList<>();
        // Binding is registered under the AL_PAY_AUTH key, using the id that the OEM configuration
        // returns for the "aliPayId" key.
        bindComponent.add(new AlBindAuthComponent(AL_PAY_AUTH, OEMUtils.getOemUtils().getAliPayID("aliPayId")));
        BindPlatform.getInstance()
                .setup(application, bindComponent);
        initRnKit(application);
        NetworkManager.getDefault().init(application);
        // The channel comes from app metadata under the given key and is only used in the start-up
        // log line below.
        String channel = SystemUtil.getChannel(application, "UMENG_CHANNEL");
        boolean isDebug = ImiSDKManager.getInstance().isDebug();
        // Logging is initialised before the first Ilog.i call so that the start-up line is handled
        // by the configured logger.
        Ilog.initDefault(application, isDebug);
        Ilog.i(TAG, "onInit: channel " + channel + "  isDebug " + isDebug);

        ImageLoaderConfig config = new ImageLoaderConfig.Builder(LoaderEnum.IMAGE_LOADER, new CameraImageLoaderStrategy())
                .build();
        ImageUtils.getInstance().init(config, BaseApplication.getInstance().getApplicationContext());
        // Called once per plugin registration: the tag gets its own DevicePluginApplication, and
        // the device id is subscribed to the shared event listener, so device pushes reach the
        // host API.
        PluginMgr.getInstance().setIPluginMessageRegister((tag, deviceId) -> {
            Log.d(TAG, "onInit tag :" + tag + ",id :" + deviceId);
            PluginMgr.getInstance().addSupportPlugin(tag, new DevicePluginApplication());
            PluginMgr.getInstance().addDevEventListener(deviceId, mIEventsMsgListener);
        });

        //深度检测
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
    }

    private static void initRnKit(Application application) {
        ILRnKit.init(application);//先初始化基础框架
        ILRnKit.setRnModuleRouter(new IRnModuleRouterImpl());//初始化路由
    }

    /**
     * The main process carries the package name as its process name; if the current pid is not
     * found, getMyProcessName gives null and TextUtils.equals returns false, so onMain skips
     * setup.
     */
    public static boolean isMainProcess(Context context) {
        String processName = context.getPackageName();
        String mainProcessName = getMyProcessName(context);
        return TextUtils.equals(mainProcessName, processName);
    }

    /**
     * Linear search of the running app processes for the entry whose pid matches this process.
     */
    public static String getMyProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Before init has completed there is nothing to log out of, so the call is ignored; the flag
     * is not cleared here.
     */
    public static void destroy() {
        if (!sIsInit) {
            return;
        }
        NetworkManager.getDefault().logout();
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void onInit(Context context) {
        init(context);
    }
}
