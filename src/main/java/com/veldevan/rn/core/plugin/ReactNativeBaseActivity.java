/*
 * Base activity for React Native pages that hides the navigation bar in landscape, tears down the
 * debug reload helper on destroy, and forwards the extras of each new intent to JavaScript.
 * onNewIntent first stores the new intent and takes any RNBundle out of it. It then uses that
 * possibly replaced bundle to look up the ReactNativeHost, and finally emits the remaining extras
 * as a packageReceivedInformation event. Subclasses share the inherited mRNBundle field with this
 * flow.
 */
package com.veldevan.rn.core.plugin;

import app.rn.runtime.RnConfig;
import app.rn.runtime.RnRuntimeManager;
import rn.devreload.DevReloadHelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.NonNull;

import com.veldevan.rn.core.rnoverride.ILReactActivity;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class ReactNativeBaseActivity extends ILReactActivity {

    public final String TAG = ReactNativeBaseActivity.class.getSimpleName();
    public static String INTENT_KEY_PUSH_CLICK_INFO = "pushInfo";//推送点击所带的信息
    public static String INTENT_KEY_START_PAGE_EXTRA = "extraInfo";
    public static String INTENT_KEY_START_PAGE_TAG = "starPageTag";
    public static String INTENT_KEY_START_MODE_TAG = "startMode";//标记启动方式

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The decor view's controller can be null, for example before the window is attached, and
        // then bar visibility is left as it is.
        WindowInsetsController insetsController = getWindow().getDecorView().getWindowInsetsController();
        if (insetsController != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏 隐藏导航栏
                insetsController.hide(WindowInsets.Type.navigationBars());
            } else {
                // Any orientation other than landscape, including portrait and undefined, shows
                // the bars again.
                insetsController.show(WindowInsets.Type.navigationBars());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RnConfig.getInstance().isDebugMode()) {
            DevReloadHelper.getInstance().hideDevReload();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // 需要及时更新intent信息，用于获取到rnBundle数据
        super.onNewIntent(intent);
        Log.d(TAG, "IMIRnRuntimeManager onNewIntent: rnBundle " + String.valueOf(intent.getExtras()));
        // Replacing the stored intent makes later getIntent calls, including the one below, see
        // the new extras instead of those of the launch intent.
        setIntent(intent);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            RNBundle rnBundle = (RNBundle) bundle.get("key_rnbundle");
            Log.d(TAG, "IMIRnRuntimeManager onNewIntent: rnBundle " + rnBundle);
            if (rnBundle != null) {
                // mRNBundle is replaced only when the new extras carry one; otherwise the previous
                // bundle still selects the host below.
                mRNBundle = rnBundle;
                Log.d(TAG, "IMIRnRuntimeManager onNewIntent: mRNBundle 1" + mRNBundle);
                // Removing the entry keeps the RNBundle object out of the map that is sent to
                // JavaScript.
                bundle.remove("key_rnbundle");
                Log.d(TAG, "IMIRnRuntimeManager onNewIntent: mRNBundle 2" + mRNBundle);
            }
        }

        WritableNativeMap dataMap = Arguments.makeNativeMap(bundle);
        ReactNativeHost reactNativeHost = RnRuntimeManager.getInstance().getReactNativeHost(this, mRNBundle);
        // Without a host there is no runtime to deliver to, so the activity closes itself.
        if (null == reactNativeHost) {
            Ilog.e(TAG, "reactInstanceManager null");
            finish();
            return;
        }
        ReactContext context = reactNativeHost.getReactInstanceManager().getCurrentReactContext();
        // If the React context has not been created yet, the event is dropped, not queued.
        if (context == null) return;
        ReactNativeDataUtils.emit(context, APPEvents.packageReceivedInformation, dataMap);
    }


    /**
     * App 事件定义
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface APPEvents {
        /**
         * The annotation has SOURCE retention, so the interface serves only as a holder of event
         * name constants.
         */
        String packageReceivedInformation = "packageReceivedInformation";
    }
}
