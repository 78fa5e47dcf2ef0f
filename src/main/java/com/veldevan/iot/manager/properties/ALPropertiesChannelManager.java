/*
 * Turns raw messages from the shared ChannelManager into per-property callbacks and online-state
 * changes for one device. The first listener registration attaches channelListener to
 * ChannelManager, and an unregistration that leaves the list empty detaches it. Each payload is
 * first parsed as a property report; if it belongs to this device, each item goes to the live
 * listeners as key and value strings, and processing stops. Otherwise the payload is parsed as a
 * status report. A status for this device whose timestamp lies within 10 seconds of the local
 * clock fires an isOnline change on the device's DeviceInfoEventSource.
 */
package com.veldevan.iot.manager.properties;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.iot.model.ThingProperties;
import com.veldevan.iot.model.ThingStatus;
import com.veldevan.iot.mqtt.ChannelManager;
import com.veldevan.iot.mqtt.ThingPayloadParser;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ALPropertiesChannelManager implements PropertiesChannelManager {
    public static final String TAG = "ALPropertiesChannelManager";
    private final String did;
    private List<WeakReference<IPropertiesMsgListener>> listenerList;
    /**
     * The same listener object is registered and unregistered, so ChannelManager can match it on
     * removal.
     */
    ChannelManager.CommandListener channelListener = new ChannelManager.CommandListener() {
        @Override
        public void onCommand(String topic, String payload) {
            Log.d(TAG, "ChannelManager onCommand:  topic:" + topic + "     msg:" + payload);
            ThingProperties thingProperties = ThingPayloadParser.parseProperties(topic, payload);
            if (thingProperties == null) {
                Log.d(TAG, "onCommand: thingProperties == null   ");
            } else if (TextUtils.equals(thingProperties.getIotId(), did)) {
                // Parsing into a LinkedHashMap keeps the items in the order they were parsed, so
                // listeners receive the properties in that order.
                Map<String, String> itemsMap = JSON.parseObject(thingProperties.getItems(), new TypeReference<LinkedHashMap<String, String>>() {
                });
                for (Map.Entry<String, String> entry : itemsMap.entrySet()) {
                    String propertyKey = entry.getKey();
                    //解析数据值
                    ThingProperties.ItemsBean.ValueBean valueBean = JSON.parseObject(entry.getValue(), ThingProperties.ItemsBean.ValueBean.class);
                    // The decoded value is turned into text with String.valueOf. For example, a
                    // numeric value 25 reaches listeners as "25".
                    doNotify(propertyKey, String.valueOf(valueBean.getValue()));
                }
                // Stops here so that a matched property message is not also parsed as a status.
                // Messages that were not properties, or that belong to another device, fall
                // through to the status parse.
                return;
            }else {
                Log.d(TAG, "onCommand: thingProperties not this device " );
            }
            Ilog.d(TAG, "ChannelManager thingStatus onCommand arseThingStatus:  topic:" + topic + "     msg:" + payload);
            ThingStatus thingStatus = ThingPayloadParser.parseStatus(topic, payload);
            if (thingStatus == null){
                Log.d(TAG, "onCommand: thingStatus   == null   ");
            }else if (!TextUtils.equals(thingStatus.getIotId(), did)) {
                Log.d(TAG, "onCommand: thingStatus  not this device " );
            }else {
                long time = thingStatus.getStatus().getTime();
                long currentTimeMillis = System.currentTimeMillis();
                // The gap is measured in both directions. For example, a status stamped 8000 ms
                // before or after now gives abs 8000, which passes, while a gap of 15000 ms is
                // only logged.
                long abs = Math.abs(time - currentTimeMillis);
                Ilog.d(TAG, "ChannelManager thingStatus  " +
                        "  currentTimeMillis :" + currentTimeMillis +" time:"+time+" abs:"+abs);
                if (abs <= 10000L) {
                    // Old is always the opposite of new. PropertyChangeSupport does not fire when
                    // old and new are equal, so this guarantees the event is delivered.
                    boolean isOldOnLine = thingStatus.getStatus().getValue() != 1;
                    boolean isNewOnLine = thingStatus.getStatus().getValue() == 1;
                    //1:设备在线,0:设备离线
                    DeviceInfoChangeManager.getInstance(did)
                            .firePropertyChange(DeviceInfoEventSource.PROPERTY_KEY_IS_ONLINE, isOldOnLine, isNewOnLine);
                }else {
                    Ilog.w(TAG,"abs > 1000 * 5");
                }
            }
        }
    };

    public ALPropertiesChannelManager(String did) {
        this.did = did;
    }

    private void doNotify(String propertyKey, String propertyValue) {
        // A null key or value is dropped before any listener is called.
        if (propertyKey == null || propertyValue == null) {
            return;
        }
        if (listenerList != null && listenerList.size() > 0) {
            for (WeakReference<IPropertiesMsgListener> iPropertiesMsgListener : listenerList) {
                IPropertiesMsgListener iPropertiesMsgListenerRef = iPropertiesMsgListener.get();
                if (iPropertiesMsgListenerRef != null) {
                    iPropertiesMsgListenerRef.onCommand(propertyKey, propertyValue);
                    Log.d(TAG, "doNotify: iPropertiesMsgListener " + iPropertiesMsgListenerRef);
                }
            }
        }
    }

    @Override
    public void registerListener(IPropertiesMsgListener listener) {
        if (listenerList == null || listenerList.isEmpty()) {
            // Attached only while there are no entries, so one ChannelManager registration serves
            // all listeners of this instance.
            ChannelManager.getInstance().registerListener(channelListener);
        }
        registerListenerDo(listener);

    }

    public void registerListenerDo(IPropertiesMsgListener listener) {
        if (listener == null) return;
        if (listenerList == null) {
            listenerList = new LinkedList<>();
        }
        for (WeakReference<IPropertiesMsgListener> iPropertiesMsgListener : listenerList) {
            IPropertiesMsgListener iPropertiesMsgListenerRef = iPropertiesMsgListener.get();
            // Listeners are compared by identity. A listener that is already present, and still
            // alive, is not added twice.
            if (iPropertiesMsgListenerRef != null && iPropertiesMsgListenerRef == listener) {
                return;
            }
        }
        Log.d(TAG, "registerListenerDo: listener " + listener);
        listenerList.add(new WeakReference<>(listener));
    }

    @Override
    public void unRegisterListener(IPropertiesMsgListener listener) {
        // Detaches from the channel once this removal leaves no listeners.
        unRegisterListenerDo(listener);
        // Also reached when no listener was ever registered. In that case unRegisterListenerDo has
        // just created an empty list, unless the listener passed in is null.
        if (listenerList == null || listenerList.isEmpty()) {
            ChannelManager.getInstance().unRegisterListener(channelListener);
        }

    }

    public void unRegisterListenerDo(IPropertiesMsgListener listener) {
        if (listener == null) return;
        if (listenerList == null) {
            listenerList = new LinkedList<>();
            return;
        }
        for (WeakReference<IPropertiesMsgListener> iPropertiesMsgListener : listenerList) {
            IPropertiesMsgListener iPropertiesMsgListenerRef = iPropertiesMsgListener.get();
            if (iPropertiesMsgListenerRef != null && iPropertiesMsgListenerRef == listener) {
                // The method returns at once after the removal, so the for-each iterator is not
                // advanced over the changed list.
                listenerList.remove(iPropertiesMsgListener);
                return;
            }
        }
    }
}
