/*
 * Plugin-page activity that binds one device to a React Native page and relays that device's
 * traffic to JavaScript. After attach supplies the DeviceInfo, onCreateDelegate registers three
 * listeners: one for device events, one for property channel messages and one for device info
 * property changes. It then sends an initial onInfoChange with the full device info, and onDestroy
 * unregisters the same listener instances. Each relay path resolves the ReactNativeHost from the
 * inherited mRNBundle, takes its current React context and emits a named event, dropping the event
 * when no context exists yet.
 */
package com.veldevan.rn.core.plugin;

import app.rn.runtime.RnRuntimeManager;

import android.os.Bundle;
import android.util.Log;

import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.ILThingManager;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.rn.core.iotkit.module.ILDeviceModule;
import com.veldevan.rn.core.protocol.IPluginRNBaseActivity;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ReactNativePluginActivity extends ReactNativeBaseActivity implements IPluginRNBaseActivity {
    public static final String EVENT_PROP_KEY = "key";
    public static final String EVENT_PROP_VALUE = "value";
    /**
     * Created empty in onCreate, so getExBundle returns null before then; nothing in this class
     * fills it.
     */
    public Bundle mExBundle;
    /**
     * Set by attach; every register and unregister step is skipped while it is null, so it must be
     * set before onCreateDelegate runs.
     */
    public DeviceInfo mDeviceInfo;
    /**
     * 属性变化监听
     */
    public final PropertiesChannelManager.IPropertiesMsgListener devMsgListener
            = (popName, data) -> emitPropertiesChange(popName, data);

    /**
     * 设备事件改变监听
     */
    public final EventChannelManager.IEventsMsgListener mIEventsMsgListener
            = (deviceId, eventId, data) -> emitDeviceEvent(deviceId, eventId, data);

    /**
     * 发送事件,属性变化事件
     */
    private void emitPropertiesChange(String key, Object value) {
        ReactNativeHost reactNativeHost = RnRuntimeManager.getInstance().getReactNativeHost(this, mRNBundle);
        // A missing host closes the activity here, as in notifyDeviceInfoChange, while
        // emitDeviceEvent only returns.
        if (null == reactNativeHost) {
            Ilog.e(TAG, "reactInstanceManager null");
            finish();
            return;
        }
        ReactContext context = reactNativeHost.getReactInstanceManager().getCurrentReactContext();
        if (context == null) return;
        WritableMap event = Arguments.createMap();
        // Every value is sent as a string keyed by the property name, for example key "power" with
        // Integer 1 gives {"power":"1"}, and a null value gives "null".
        event.putString(key, String.valueOf(value));
        Ilog.i("IMIProperties", " onCommand topicMap "+event.toString());
        ReactNativeDataUtils.emit(context, "onPropertiesChange", event);
    }



    /**
     * 注册设备事件监听
     */
    private void addDevEventListener() {
        if (mDeviceInfo == null) {
            return;
        }
        ILThingManager.getInstance().getEventsChannelManager(mDeviceInfo.getDeviceId()).registerListener(mIEventsMsgListener);
    }

    private void addPDevInfoListener() {
        if (mDeviceInfo == null) {
            return;
        }
        ILThingManager.getInstance().getPropertiesChannelManager(mDeviceInfo.getDeviceId()).registerListener(devMsgListener);
    }


    /**
     * 设备信息属性改变监听
     */
    public final PropertyChangeListener mPropertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (mDeviceInfo == null) {
                return;
            }
            // The manager applies the change to mDeviceInfo first, so the object held here is
            // current before JavaScript is notified.
            DeviceInfoChangeManager.getInstance(mDeviceInfo.mDeviceId).parseDevicePropertyChangeEvent(event, mDeviceInfo);
            String propName = event.getPropertyName();
            Object propValue = event.getNewValue();
            WritableMap map = Arguments.createMap();
            map.putString(EVENT_PROP_KEY, propName);
            // String, Integer and Boolean values keep their type under "value"; anything else is
            // turned into a string, for example a Long 5 becomes "5" and null becomes "null".
            if (propValue instanceof String) {
                map.putString(EVENT_PROP_VALUE, (String) propValue);
            } else if (propValue instanceof Integer) {
                map.putInt(EVENT_PROP_VALUE, (Integer) propValue);
            } else if (propValue instanceof Boolean) {
                map.putBoolean(EVENT_PROP_VALUE, (Boolean) propValue);
            } else {
                map.putString(EVENT_PROP_VALUE, String.valueOf(propValue));
            }
            Ilog.d(TAG, "propertyChange " + event+ " mDeviceInfo " + mDeviceInfo);
            notifyDeviceInfoChange(map);
        }
    };

    private void addPropertyChangeListener() {
        if (mDeviceInfo == null) {
            return;
        }
        DeviceInfoChangeManager.getInstance(mDeviceInfo.mDeviceId).addPropertyChangeListener(mPropertyChangeListener);
    }

    private void notifyDeviceInfoChange(WritableMap map) {
        ReactNativeHost reactNativeHost = RnRuntimeManager.getInstance().getReactNativeHost(this, mRNBundle);
        if (null == reactNativeHost) {
            Ilog.e(TAG, "reactInstanceManager null");
            finish();
            return;
        }
        ReactContext context = reactNativeHost.getReactInstanceManager().getCurrentReactContext();

        Log.d(TAG, "notifyDeviceInfoChange: currentReactContext"+context);
        if (context == null) return;
        Ilog.i("IMIDevice", " propertyChange propertyName "+map.toString());
        ReactNativeDataUtils.emit(context, "onInfoChange", map);
    }

    private void removeDevEventListener() {
        if (mDeviceInfo == null) {
            return;
        }
        ILThingManager.getInstance().getEventsChannelManager(mDeviceInfo.getDeviceId()).unRegisterListener(mIEventsMsgListener);
    }

    private void removeDevInfoListener() {
        if (mDeviceInfo == null) {
            return;
        }
        ILThingManager.getInstance().getPropertiesChannelManager(mDeviceInfo.getDeviceId()).unRegisterListener(devMsgListener);
    }

    private void removePropertyChangeListener() {
        if (mDeviceInfo == null) {
            return;
        }
        DeviceInfoChangeManager.getInstance(mDeviceInfo.mDeviceId).removePropertyChangeListener(mPropertyChangeListener);
    }

    @Override
    public void attach(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    @Override
    public Bundle getExBundle() {
        return mExBundle;
    }

    @Override
    public RNBundle getRNBundle() {
        return super.getRNBundle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExBundle = new Bundle();
    }

    @Override
    public void onCreateDelegate() {
        super.onCreateDelegate();
        addDevEventListener();
        addPropertyChangeListener();
        addPDevInfoListener();
        // Pushing the whole device info map gives the page a complete starting snapshot before the
        // incremental onInfoChange events from the property listener.
        notifyDeviceInfoChange(Arguments.makeNativeMap(ILDeviceModule.createDeviceInfoMap(mDeviceInfo)));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal looks the managers up by the current mDeviceInfo, so it reaches the registered
        // listeners only if the device has not changed since onCreateDelegate.
        removeDevEventListener();
        removePropertyChangeListener();
        removeDevInfoListener();
    }

    private void emitDeviceEvent(String deviceId, String eventId, Object data) {
        Ilog.i("IMIDevice", " onCommand data "+data.toString());
        ReactNativeHost reactNativeHost = RnRuntimeManager.getInstance().getReactNativeHost(this, mRNBundle);
        // data must be non-null for the log line above.
        if (null == reactNativeHost) {
            Ilog.e(TAG, "reactInstanceManager null");
            return;
        }
        ReactContext currentReactContext = reactNativeHost.getReactInstanceManager().getCurrentReactContext();
        if (currentReactContext == null) {
            return;
        }
        // The payload is the data's string form, not a map, so the JavaScript side receives plain
        // text.
        ReactNativeDataUtils.emit(currentReactContext, "deviceEventChangeListener", data.toString());
    }

    @Override
    public String pluginId() {
        return null;
    }
}
