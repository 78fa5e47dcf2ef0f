/*
 * Keeps one long-lived mobile push channel connection open and passes every incoming message on to
 * registered CommandListeners. init stores the context and environment, registers a connectivity
 * receiver and calls connect, which builds a MobileConnectConfig and starts the channel with
 * connectListener and downstreamListener. Connection state changes also reach listeners, as
 * messages on the topic "dev/state". A CONNECTED state subscribes to the wildcard topic, and
 * connect runs again on DISCONNECTED or CONNECTFAIL, on a failed subscription while not connected,
 * and when the network returns. disconnect removes both channel listeners and the receiver.
 */
package com.veldevan.iot.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.iot.aep.sdk.apiclient.adapter.APIGatewayHttpAdapterImpl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChannelManager {
    private final String TAG = "ChannelManager";
    private Context context;
    private final String wildcardTopic = "#";/**< 订阅这个就是订阅了所有 */
    /**
     * Created on the first registration and guarded by this object's monitor;
     * notifyCommandListeners copies it under the same lock before calling out.
     */
    private List<CommandListener> commandListeners;
    private String environment = "china_production";/**< 默认为国内生产环境 */
    /**
     * Last state passed to connectListener, null until the first callback;
     * subscribeListener.onFailed reads it to choose between resubscribing and reconnecting.
     */
    private MobileConnectState connectState;
    private String lastTopic;
    /**
     * Set once init has registered networkReceiver, and checked by unregisterNetworkReceiver
     * before it calls unregisterReceiver.
     */
    private boolean receiverRegistered;

    /**
     * InstanceHolder is initialised on the first call here, so the shared instance is created
     * lazily; it has no context until init is called.
     */
    public static ChannelManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetWorkAvailable(Context context) {
        // A null context, a missing service or a null network array all count as offline, so
        // connect returns early until init has set a context.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info != null) {
            // One CONNECTED network of any type is enough: with Wi-Fi down and mobile data
            // connected, the result is true.
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 取消连接，例如在应用退出的时候调用
     */
    public void disconnect() {
        // 取消注册监听
        MobileChannel.getInstance().unRegisterConnectListener(connectListener);
        // 取消注册监听
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        // Only the two channel listeners and the receiver are released; registered
        // CommandListeners stay in the list.
        unregisterNetworkReceiver();
    }

    private void unregisterNetworkReceiver() {
        if (receiverRegistered && context != null) {
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                // Already dropped along with the context it was registered on.
                Log.w(TAG, "networkReceiver was not registered", e);
            }
        }
        // Cleared even when nothing was unregistered, so a later init starts from a known state.
        receiverRegistered = false;
    }

    /**
     * 初始化，默认为国内生产环境
     *
     * @param context Context.
     */
    public void init(Context context) {
        // The concatenation gives the same string as the environment field's default.
        init(context, "china_" + "production");
    }

    /**
     * 发布消息，只需要指定要发布的 Topic 和消息内容,还可指定其监听，发布结果通过该监听返回
     *
     * @param topic              String
     * @param msgForSend         String
     * @param mobileRequestClass IMobileRequestListener
     */
    public void publish(String topic, String msgForSend, final IMobileRequestListener mobileRequestClass) {
        // Goes straight to the channel without checking connectState; the outcome arrives on
        // mobileRequestClass.
        MobileChannel.getInstance().ayncSendPublishRequest(topic, msgForSend, mobileRequestClass);
    }

    /**
     * 注册消息监听
     *
     * @param listener CommandListener
     */
    public synchronized void registerListener(CommandListener listener) {
        if (listener == null) {
            return;
        }
        if (this.commandListeners == null) {
            this.commandListeners = new LinkedList<>();
        }
        // Duplicates by equals are ignored, so each listener gets at most one call per
        // notification.
        if (!this.commandListeners.contains(listener)) {
            this.commandListeners.add(listener);
        }
    }

    /**
     * 订阅广播监听
     *
     * @param topic    String
     * @param listener IMobileSubscrbieListener
     */
    public void subscrbie(String topic, IMobileSubscrbieListener listener) {
        MobileChannel.getInstance().subscrbie(topic, listener);
    }

    /**
     * 取消注册监听
     *
     * @param listener CommandListener
     */
    public synchronized void unRegisterListener(CommandListener listener) {
        if (listener == null) {
            return;
        }
        if (this.commandListeners == null) {
            this.commandListeners = new LinkedList<>();
            return;
        }
        this.commandListeners.remove(listener);
    }

    /**
     * 取消订阅
     *
     * @param topic    String
     * @param listener IMobileSubscrbieListener
     */
    public void unSubscrbie(String topic, IMobileSubscrbieListener listener) {
        MobileChannel.getInstance().unSubscrbie(topic, listener);
    }

    /**
     * 下行命令接收监听
     */
    private final IMobileDownstreamListener downstreamListener = new IMobileDownstreamListener() {
        @Override
        public void onCommand(String topic, String payLoad) {
            onDownstreamCommand(topic, payLoad);
        }

        @Override
        public boolean shouldHandle(String s) {
            // Accepting every topic sends all downstream messages to onDownstreamCommand.
            return true;
        }
    };
    /**
     * 连接状态监听
     */
    private final IMobileConnectListener connectListener = new IMobileConnectListener() {
        @Override
        public void onConnectStateChange(MobileConnectState state) {
            // Stored before branching so subscribeListener.onFailed sees the latest state.
            connectState = state;
            if (MobileConnectState.CONNECTED == state) {
                // The state name is the payload; CONNECTFAIL is reported as "CONNECT_FAIL".
                notifyCommandListeners("dev/state", "CONNECTED");
                // 订阅wildcardTopic，所有的消息都可以收到
                ChannelManager.this.subscrbie(wildcardTopic, subscribeListener);
            } else if (MobileConnectState.DISCONNECTED == state) {
                notifyCommandListeners("dev/state", "DISCONNECTED");
                // 推送通道断开了，继续去连接
                connect();
            } else if (MobileConnectState.CONNECTING == state) {
                notifyCommandListeners("dev/state", "CONNECTING");
            } else if (MobileConnectState.CONNECTFAIL == state) {
                notifyCommandListeners("dev/state", "CONNECT_FAIL");
                // 推送通道断开了，继续去连接
                connect();
            }
        }
    };
    /**
     * 订阅监听
     */
    private final IMobileSubscrbieListener subscribeListener = new IMobileSubscrbieListener() {
        @Override
        public boolean needUISafety() {
            return false;
        }

        @Override
        public void onSuccess(String topic) {
            Log.e(TAG, "订阅成功");
        }

        @Override
        public void onFailed(String topic, AError error) {
            Log.e(TAG, "订阅失败");
            // While connected, the wildcard subscription is retried at once with the same
            // listener. Otherwise connect runs, and the next CONNECTED state subscribes again.
            if (MobileConnectState.CONNECTED == connectState) {
                ChannelManager.this.subscrbie(wildcardTopic, subscribeListener);
            } else {
                // 未连接时重新连接
                connect();
            }
        }
    };
    /**
     * 网络状态广播监听器
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                Log.e(TAG, "广播异常了");
                return;
            }
            // Other actions are ignored. Losing the network only logs; a connection is attempted
            // again when a connected network appears.
            if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.e(TAG, "网络状态变化了");
                // Uses the broadcast's context, not the stored field.
                boolean can = isNetWorkAvailable(context);
                if (can) {
                    Log.i(TAG, "网络连上了");
                    connect();
                } else {
                    Log.i(TAG, "网络断开了");
                }
            }
        }
    };

    /**
     * 接收广播数据
     *
     * @param topic   string 接收广播topic
     * @param payLoad string 广播消息内容
     */
    private void onDownstreamCommand(String topic, String payLoad) {
        Log.d(TAG, "收到消息    topic" + topic + "      msg:" + payLoad);
        // Messages with a null topic or payload are dropped in notifyCommandListeners.
        notifyCommandListeners(topic, payLoad);
    }

    private ChannelManager() {
    }

    /**
     * Creates an instance separate from getInstance's, holding a context but with no receiver or
     * connection until init is called on it.
     */
    public ChannelManager(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces any earlier networkReceiver registration and starts a connection;
     * disconnect unregisters the receiver.
     */
    public void init(Context context, String environment) {
        // Runs before context is replaced, because unregisterNetworkReceiver unregisters through
        // the stored context and could not reach the old registration afterwards.
        unregisterNetworkReceiver();
        this.context = context;
        this.environment = environment;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
        // Set only after registerReceiver returns, so a throw there leaves the flag false.
        receiverRegistered = true;
        connect();
    }


    private void connect() {
        // Returns without scheduling a retry; networkReceiver calls connect once a network is
        // connected.
        if (!isNetWorkAvailable(context)) {
            Log.d(TAG, "connect    isNetWorkAvailable= " + false);
            return;
        }

        MobileConnectConfig connectConfig = new MobileConnectConfig();
        // The app key is looked up for the chosen environment, and the environment string itself
        // becomes securityGuardAuthcode.
        connectConfig.appkey = APIGatewayHttpAdapterImpl.getAppKey(context, environment);
        connectConfig.securityGuardAuthcode = environment;
        Log.d(TAG, "connect    config" + connectConfig);

        // Every attempt passes the same listener instances, which disconnect later unregisters by
        // reference.
        MobileChannel.getInstance().startConnect(context, connectConfig, connectListener);
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
        Log.d(TAG, "connect    config" + connectConfig);
    }

    private void notifyCommandListeners(String topic, String payLoad) {
        if (topic == null || payLoad == null) {
            return;
        }
        List<CommandListener> snapshot;
        synchronized (this) {
            if (this.commandListeners == null || this.commandListeners.size() == 0) {
                return;
            }
            // Copied under the lock, so registration changes on other threads cannot disturb the
            // loop below.
            snapshot = new ArrayList<>(this.commandListeners);
        }
        for (CommandListener listener : snapshot) {
            // Iterates a copy, so a listener may register or unregister from inside onCommand.
            listener.onCommand(topic, payLoad);
        }
    }

    public interface CommandListener {
        void onCommand(String topic, String msg);
    }


    /**
     * Holds the instance returned by getInstance; it is built with the private constructor, so
     * context stays null until init.
     */
    private static class InstanceHolder {
        private static final ChannelManager INSTANCE;

        static {
            INSTANCE = new ChannelManager();
        }
    }
}
