/*
 * Application-level SDK hook, marked deprecated. onInit installs a StrictMode VM policy.
 * refreshTokenFailPoint reports a token-refresh failure to the statistics monitor, tagged with an
 * identifier taken from the current login component. NativeUrlHandler turns a router URL into an
 * Intent and starts it, either plainly or for a result, depending on the flag and the kind of
 * Context. onDestroy does nothing.
 */
package com.veldevan.iotplan.telvelia.iot;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.veldevan.auth.ILAuthKit;
import com.veldevan.comm.ApplicationBaseSdk;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

@Deprecated
public class ApplicationAlibabaSDKImpl extends ApplicationBaseSdk {
    private static final String AL_TOKEN_INVALID = "ALTokenInvalid";

    @Override
    public void onInit(Context context) {
        super.onInit(context);

        // setVmPolicy replaces the VM policy for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.detectFileUriExposure();
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * The uid stays "" when there is no login component or no IMIPeople; otherwise it is that
     * object's toString. The same string fills both the uid and the "tokenData" extra. For code
     * 401, the error option receives "401" together with the message, and zone picks the monitor
     * event it is logged under.
     */
    public static void refreshTokenFailPoint(String zone, int code, String message) {
        String uid = "";
        if (ILAuthKit.getDefault().getTokenManager().getTokenData() != null) {
            ILAuthKit.getDefault().getTokenManager().getTokenData().toString();
        }
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent != null) {
            IMIPeople imiPeople = loginComponent.getIMIPeople();
            if (imiPeople != null) {
                uid = imiPeople.toString();
            }
        }
        EventOption option = EventOption.getErrorOption(String.valueOf(code), message);
        option.setUid(uid);
        option.putExtra("tokenData", uid);
        EventLogHelper.monitor(zone, option);
    }

    private static final class NativeUrlHandler implements IUrlHandler {

        private String TAG = "NativeUrlHandler";

        /**
         * onUrlHandle reads this without a null check, so it must be assigned before any URL is
         * handled.
         */
        private PageConfigure.NavigationConfigure navigationConfigure;

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean startForResult, int reqCode) {
            ALog.d(TAG, "onUrlHandle: url: " + url);
            // A null context or a null or empty URL is dropped without starting anything.
            if (context == null || url == null || url.isEmpty()) {
                return;
            }

            Intent intent = new Intent();
            // The URL becomes the Intent's data. Action and category are added only when
            // configured, so resolution depends on them.
            intent.setData(Uri.parse(url));
            String intentAction = navigationConfigure.navigationIntentAction;
            if (intentAction != null) {
                intent.setAction(intentAction);
            }
            String intentCategory = navigationConfigure.navigationIntentCategory;
            if (intentCategory != null) {
                intent.addCategory(intentCategory);
            }
            // On API 26 and above, the Intent is limited to this app's package, so only the app's
            // own components can receive it.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setPackage(context.getPackageName());
            }
            ALog.d(TAG, "startActivity(): url: " + navigationConfigure.navigationIntentUrl
                    + ", startActForResult: " + startForResult + ", reqCode: " + reqCode);
            this.startActivity(context, intent, bundle, startForResult, reqCode);
        }

        /**
         * A start for result needs an Activity, and any other context returns without starting.
         * For a plain start, an Application context needs FLAG_ACTIVITY_NEW_TASK because it has no
         * task of its own. Activity and Service start directly, and any other context type starts
         * nothing.
         */
        private void startActivity(Context context, Intent intent, Bundle bundle, boolean startActForResult, int reqCode) {
            if (context == null || intent == null) {
                return;
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (startActForResult) {
                if (!(context instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, reqCode);
            } else {
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity || context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }
    }
}
