/*
 * Wraps one React Native bundle as a ReactApplication, pairing the bundle and its running process
 * with an RnHost and a lifecycle state that starts at BEFORE_CREATE and is changed by callers
 * through setLifecycleState. RnHost builds the ReactInstanceManager: it picks the JS bundle file
 * from RNUpdate for its bundle, registers a fixed list of native packages, and turns developer
 * support on only in RnConfig debug mode. Native module exceptions are logged, reported as crash
 * events outside debug mode, and end with RnRuntimeManager closing the activity.
 */
package app.rn.runtime;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.BV.LinearGradient.LinearGradientPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.ILIotKit;
import com.veldevan.media.player.brentvatne.react.ReactVideoPackageEX;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.plugin.RunningProcess;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.utils.RNUpdate;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.RedBoxHandler;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.horcrux.ex.SvgPackage;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.pusherman.networkinfo.RNNetworkInfoPackage;
import com.reactcommunity.rnlocalize.RNLocalizePackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.rnim.rn.audio.ReactNativeAudioPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.zmxv.RNSound.RNSoundPackage;

import rn.ble.BleReactPackage;
import rn.camera.CameraReactPackage;
import app.rn.image.RnImagePackage;
import app.zenreren.bridge.ZenreRenPackage;
import rn.iot.IotReactPackage;
import rn.local.LocalReactPackage;
import app.rn.sdk.runtime.misc.MiscReactPackage;

import java.util.Arrays;
import java.util.List;

import me.listenzz.modal.TranslucentModalReactPackage;

/**
 * @func RN 运行时
 */

public class RnRuntime implements ReactApplication  {

    public static final String TAG = "IMIRnRuntime";
    public final RunningProcess runningProcess;
    public final RnHost host;
    public RNBundle bundle;
    public RnLifecycleState lifecycleState;

    /**
     * The application must be non-null; the bundle and runningProcess are stored as given. The
     * host receives the bundle at construction and keeps it in a final field, so a later setBundle
     * does not change which bundle the host loads.
     */
    public RnRuntime(Application context, RNBundle rnBundle, RunningProcess runningProcess) {
        if (context == null) {
            throw new IllegalArgumentException(" application can not be null ");
        }
        this.bundle = rnBundle;
        host = new RnHost(context, bundle);
        this.runningProcess = runningProcess;
        this.lifecycleState = RnLifecycleState.BEFORE_CREATE;
    }

    public RNBundle getBundle() {
        return bundle;
    }

    public RnLifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public RunningProcess getRunningProcess() {
        return runningProcess;
    }


    @Override
    public ReactNativeHost getReactNativeHost() {
        return host;
    }

    @Override
    public String toString() {
        return "IMIRnRuntime{" +
                "mRunningProcess=" + runningProcess +
                ", mReactNativeHost=" + host +
                ", mRNBundle=" + bundle +
                '}';
    }

    public void setBundle(RNBundle bundle) {
        this.bundle = bundle;
    }

    public void setLifecycleState(RnLifecycleState lifecycleState) {
        // Logging reads bundle.getId(), so the bundle must be non-null when this is called.
        Log.d(TAG, "updateRNLifecycleState: " + lifecycleState + " RNBundle-id  " + bundle.getId());
        this.lifecycleState = lifecycleState;
    }

    public static class RnHost extends ReactNativeHost {

        public final Application application;
        public final RNBundle bundle;

        public RnHost(Application application, RNBundle rnBundle) {
            super(application);
            this.application = application;
            this.bundle = rnBundle;
        }

        /**
         * Sends a crash event only outside debug mode and only when the bundle carries device
         * info. The user id falls back to "error_uid" when no user is present, and the version
         * reported is the RN SDK level.
         */
        public void reportCrash(String crashMessage){
            if (RnConfig.getInstance().isDebugMode()) {
                return;
            }
            DeviceInfo deviceInfo = bundle.getDeviceInfo();
            if (deviceInfo == null) {
                return;
            }
            String uid = "error_uid";
            if (ILIotKit.getUserManager().getUser() != null){
                 uid = ILIotKit.getUserManager().getUser().getUserID();
            }
            String appVersion = ILRnKit.getSDKLevel();
            EventLogHelper.crash(EventOption.getCrashOption(uid, deviceInfo.getDeviceId(), deviceInfo.getModel(), appVersion, crashMessage));
        }

        @Override
        public ReactInstanceManager createReactInstanceManager() {
            // Start and end markers bracket the build so React's marker listeners can time it.
            ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_START);
            // The manager starts in BEFORE_CREATE, matching the runtime's own initial state. It
            // takes the module path, developer support, red box handler, executor, UI provider and
            // JSI package from this host's getters, so overrides below take effect.
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setJSMainModulePath(getJSMainModuleName())
                    .setUseDeveloperSupport(getUseDeveloperSupport())
                    .setRedBoxHandler(getRedBoxHandler())
                    .setJavaScriptExecutorFactory(getJavaScriptExecutorFactory())
                    .setUIImplementationProvider(getUIImplementationProvider())
                    .setJSIModulesPackage(getJSIModulePackage())
                    .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

            for (ReactPackage reactPackage : getPackages()) {
                builder.addPackage(reactPackage);
            }

            // A downloaded bundle file takes priority; otherwise the packaged asset name is used,
            // and Assertions.assertNotNull fails if that is null.
            String jsBundleFile = getJSBundleFile();
            if (jsBundleFile != null) {
                builder.setJSBundleFile(jsBundleFile);
            } else {
                builder.setBundleAssetName(Assertions.assertNotNull(getBundleAssetName()));
            }
            // Any native module exception is logged and reported as a crash, and then the manager
            // closes the current RN activity; the handler does not rethrow it.
            builder.setNativeModuleCallExceptionHandler(exception -> {
                Ilog.e(TAG, "rn  handleException -> "  + exception.toString() );
                reportCrash(exception.getMessage());
                RnRuntimeManager.getInstance().closeActivity();
            });
            ReactInstanceManager reactInstanceManager = builder.build();
            ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_END);
            return reactInstanceManager;

        }

        @Nullable
        @Override
        public String getJSBundleFile() {
            // RN挂载JS bundle
            String jsPath = RNUpdate.getJSBundleFile(bundle);
            Log.d("RNUpdate", "getJSBundleFile: jsBundleFile" + jsPath);
            // A null or empty path from RNUpdate falls back to the superclass's bundle file
            // lookup.
            if (!TextUtils.isEmpty(jsPath)) {
                return jsPath;
            }
            return super.getJSBundleFile();
        }

        @Override
        public List<ReactPackage> getPackages() {
            // Fresh package instances are created on every call, and createReactInstanceManager
            // adds them to the builder in this order.
            return Arrays.asList(
                    new RNGestureHandlerPackage(),
                    new MainReactPackage(),
                    new RNLocalizePackage(),
                    new CameraReactPackage(),
                    new IotReactPackage(),
                    new LocalReactPackage(),
                    new AsyncStoragePackage(),
                    new SafeAreaContextPackage(),
                    new RNCWebViewPackage(),
                    new RNNetworkInfoPackage(),
                    new BleReactPackage(),
                    new MiscReactPackage(),
                    new OrientationPackage(),
                    new NetInfoPackage(),
                    new ReactSliderPackage(),
                    new ReactVideoPackageEX(),
                    new ReactVideoPackage(),
                    new TranslucentModalReactPackage(),
                    new RNSoundPackage(),
                    new SvgPackage(),
                    new LinearGradientPackage(),
                    new RNFSPackage(),
                    new RnImagePackage(),
                    new ReactNativeAudioPackage(),
                    new ZenreRenPackage()
            );

        }

        @Override
        public RedBoxHandler getRedBoxHandler() {

            // Returns the superclass handler unchanged, so no custom red box handling is added.
            return super.getRedBoxHandler();
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support follows the persisted RN debug flag, so a manager built after
            // setDebugMode(true) has it enabled.
            return RnConfig.getInstance().isDebugMode();
        }

        @Override
        public String getJSMainModuleName() {
            // The entry module path "index" is passed to the builder as the JS main module path.
            return "index";
        }

    }

    /**
     * States recorded through setLifecycleState; nothing here enforces an order between them.
     */
    public enum RnLifecycleState {
        BEFORE_CREATE,
        BEFORE_RESUME,
        RESUMED,
        PAUSE
    }

}
