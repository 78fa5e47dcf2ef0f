/*
 * Abstract base that turns an incoming plugin intent into a start message. The two-argument
 * onReceive passes a null view to the three-argument one. That method reads the
 * "main_action_event" extra and picks one of three paths. Each path first gets a target intent and
 * refreshes mDevice from getDevice(), then calls doHandleStartMessage. The "msg_ali_push" and
 * "msg_start_page" paths wait on loadingListener before starting, while "msg_device_push" starts
 * at once. Concrete subclasses must also supply doHandleExitMessage and doHandlePushMessage, which
 * this class does not define.
 */
package com.veldevan.framwork.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.fentaria.loglib.Ilog;

public abstract class BasePluginApplication<T> implements IPluginMessage {
    private static final String TAG = BasePluginApplication.class.getSimpleName();
    /**
     * Overwritten on every three-argument onReceive, even when the action then turns out empty. It
     * is null when the intent has no such extra.
     */
    protected DeviceInfo deviceInfo;
    /**
     * Set from getDevice() just before each start message is sent, so doHandleStartMessage can
     * read the current device.
     */
    public T mDevice;

    public BasePluginApplication() {
    }

    /**
     * Returns BaseApp's static context, not the context passed to onReceive.
     */
    public Context getContext() {
        return BaseApp.getContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive(context, intent, null);
    }

    @Override
    public void onReceive(Context context, Intent intent, View view) {
        final String mainAction = intent.getStringExtra("main_action_event");
        deviceInfo = intent.getParcelableExtra("intent_plug_action_message_key");
        // An empty or missing action is logged and dropped, and an unknown action matches no case
        // and does nothing.
        if (TextUtils.isEmpty(mainAction)) {
            Ilog.e(TAG, "messageKey == null ");
            return;
        }
        switch (mainAction) {
            case "msg_ali_push":
                final Intent targetIntent = handleAlPushIntent(intent);
                // A null from handleAlPushIntent drops the message before getDevice() is called.
                if (targetIntent == null) {
                    return;
                }
                mDevice = getDevice();
                // The original intent goes to loadingListener, but the start message gets the
                // converted targetIntent.
                loadingListener(context, intent, new ILoadingListener() {
                    @Override
                    public void onSuccess() {
                        doHandleStartMessage(targetIntent, context, view);
                    }
                });
                break;
            case "msg_device_push":
                // This path converts the intent with getIntent and skips loadingListener, so the
                // start message runs synchronously.
                final Intent messageIntent = getIntent(intent);
                if (messageIntent == null) {
                    return;
                }
                mDevice = getDevice();
                doHandleStartMessage(messageIntent, context, view);
                break;
            case "msg_start_page":
                mDevice = getDevice();
                loadingListener(context, intent, new ILoadingListener() {
                    @Override
                    public void onSuccess() {
                        // The original intent is passed through unchanged.
                        doHandleStartMessage(intent, context, view);

                    }
                });
                break;
        }
    }

    /**
     * 从阿里推送跳转过来处理实际的intent
     *
     * @param intent intent from launch target page
     * @return 返回阿里推送实际跳转IOT业务页面
     */
    public abstract Intent handleAlPushIntent(Intent intent);

    /**
     * @return implement local device logic
     */
    public abstract T getDevice();

    /**
     * from push to launch target page
     * start launch page from push
     *
     * @param intent intent
     * @return Intent getIntent
     */
    public abstract Intent getIntent(Intent intent);

    /**
     * By default this completes synchronously. An override may call onSuccess later, and if it
     * never calls it the start message is never handled.
     */
    public void loadingListener(Context context, Intent intent, ILoadingListener iLoadingListener) {
        iLoadingListener.onSuccess();
    }

    /**
     * Only success is reported, so a failed load shows up only as a missing callback.
     */
    public interface ILoadingListener {
        void onSuccess();
    }

}
