// Stand-in for the Alibaba IoT platform SDK (router). A url goes to the handler registered for
// its prefix; otherwise it is opened as an ACTION_VIEW intent with that url as data, limited to
// this app, so the activity whose intent filter names the url's scheme and host opens.
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Router {

    private static final String TAG = "Router";
    private static final Router INSTANCE = new Router();

    private final Map<String, IUrlHandler> handlers = new LinkedHashMap<>();

    public static Router getInstance() {
        return INSTANCE;
    }

    public synchronized void registerUrlHandler(String urlPrefix, IUrlHandler handler) {
        handlers.put(urlPrefix, handler);
    }

    public void toUrl(Context context, String url) {
        toUrl(context, url, null);
    }

    public void toUrl(Context context, String url, Bundle bundle) {
        route(context, url, bundle, false, 0);
    }

    public void toUrlForResult(Activity activity, String url, int requestCode) {
        toUrlForResult(activity, url, requestCode, null);
    }

    public void toUrlForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        route(activity, url, bundle, true, requestCode);
    }

    private void route(Context context, String url, Bundle bundle, boolean forResult, int requestCode) {
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        IUrlHandler handler = null;
        synchronized (this) {
            for (Map.Entry<String, IUrlHandler> entry : handlers.entrySet()) {
                if (url.startsWith(entry.getKey())) {
                    handler = entry.getValue();
                }
            }
        }
        if (handler != null) {
            handler.onUrlHandle(context, url, bundle, forResult, requestCode);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        try {
            if (forResult && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no page for " + url);
        }
    }
}
