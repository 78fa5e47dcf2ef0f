// Stand-in for the Alibaba link SDK's MobileChannel, the app's MQTT link to the device cloud.
// There is no cloud here: connecting succeeds at once, subscriptions and publishes are kept in
// memory, and a published message reaches this app's own downstream listeners when one of its
// subscriptions matches the topic (a run or test plays the cloud by publishing to the app's
// topics, e.g. /app/down/thing/properties; listeners get it as /thing/properties, as the SDK
// hands them the short topic). Listeners are called on the main thread.
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.channel.core.base.AError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private static final long CONNECT_FAIL_DELAY_MS = 3000;
    private static final String DOWN_PREFIX = "/app/down";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IMobileConnectListener> connectListeners = new ArrayList<>();
    private final List<IMobileDownstreamListener> downstreamListeners = new ArrayList<>();
    private final Map<String, IMobileSubscrbieListener> subscriptions = new LinkedHashMap<>();
    private MobileConnectState state = MobileConnectState.DISCONNECTED;

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public synchronized void startConnect(Context context, MobileConnectConfig config, IMobileConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
        if (config == null || config.appkey == null) {
            // Refused after a while, as a network round trip would be, so a caller that
            // reconnects on failure does not spin the main thread.
            handler.postDelayed(() -> setState(MobileConnectState.CONNECTFAIL), CONNECT_FAIL_DELAY_MS);
            return;
        }
        setState(MobileConnectState.CONNECTING);
        setState(MobileConnectState.CONNECTED);
    }

    private void setState(MobileConnectState newState) {
        state = newState;
        final List<IMobileConnectListener> listeners = new ArrayList<>(connectListeners);
        handler.post(() -> {
            for (IMobileConnectListener l : listeners) {
                l.onConnectStateChange(newState);
            }
        });
    }

    public synchronized MobileConnectState getMobileConnectState() {
        return state;
    }

    public synchronized void unRegisterConnectListener(IMobileConnectListener listener) {
        connectListeners.remove(listener);
    }

    /**
     * This stub ignores needUISafety and calls every downstream listener on the main thread,
     * whereas the SDK uses the flag to choose whether to.
     */
    public synchronized void registerDownstreamListener(boolean needUISafety, IMobileDownstreamListener listener) {
        if (listener != null && !downstreamListeners.contains(listener)) {
            downstreamListeners.add(listener);
        }
    }

    public synchronized void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        downstreamListeners.remove(listener);
    }

    public synchronized void subscrbie(String topic, IMobileSubscrbieListener listener) {
        if (state != MobileConnectState.CONNECTED) {
            handler.post(() -> listener.onFailed(topic, new AError(4201, "channel not connected")));
            return;
        }
        subscriptions.put(topic, listener);
        handler.post(() -> listener.onSuccess(topic));
    }

    public synchronized void unSubscrbie(String topic, IMobileSubscrbieListener listener) {
        subscriptions.remove(topic);
        if (listener != null) {
            handler.post(() -> listener.onSuccess(topic));
        }
    }

    public void ayncSendPublishRequest(String topic, String payload, IMobileRequestListener listener) {
        final List<IMobileDownstreamListener> receivers = new ArrayList<>();
        synchronized (this) {
            if (state != MobileConnectState.CONNECTED) {
                if (listener != null) {
                    handler.post(() -> listener.onFailure(new AError(4201, "channel not connected")));
                }
                return;
            }
            boolean subscribed = false;
            for (String filter : subscriptions.keySet()) {
                subscribed |= matches(filter, topic);
            }
            if (subscribed) {
                receivers.addAll(downstreamListeners);
            }
        }
        // As the SDK does, listeners see the downstream topic without its /app/down prefix.
        final String shortTopic = topic.startsWith(DOWN_PREFIX) ? topic.substring(DOWN_PREFIX.length()) : topic;
        handler.post(() -> {
            if (listener != null) {
                listener.onSuccess(null);
            }
            for (IMobileDownstreamListener l : receivers) {
                if (l.shouldHandle(shortTopic)) {
                    l.onCommand(shortTopic, payload);
                }
            }
        });
    }

    /** MQTT topic filter match: "+" is one level, a trailing "#" is any rest. */
    private static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length || (!f[i].equals("+") && !f[i].equals(t[i]))) {
                return false;
            }
        }
        return f.length == t.length;
    }
}
