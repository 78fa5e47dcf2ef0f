/*
 * Keeps weakly held listeners for one device's event messages and passes panel event callbacks on
 * to them. The first registration, made while the list is null or empty, subscribes to all events
 * of the device through ILThingManager with one shared callback. Callbacks whose topic contains
 * the events path reach every listener that is still alive through onCommand. Listeners are
 * matched by identity, and a listener that is already registered is not added again.
 */
package com.veldevan.iot.manager.event;

import android.util.Log;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.iot.manager.ILThingManager;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ILEventsChannelManager implements EventChannelManager {
    private static final String TAG = "ILEventsChannelManager";
    private List<WeakReference<IEventsMsgListener>> listenerList;
    private final String did;
    /**
     * Held in a final field, so every subscription passes the same callback object. The lambda
     * only forwards to onPanelEvent.
     */
    private final IPanelEventCallback iPanelEventCallback = (iotId, topic, data) -> onPanelEvent(iotId, topic, data);

    public ILEventsChannelManager(String did) {
        this.did = did;
    }
    private void onPanelEvent(String iotId, String topic, Object data) {
        Ilog.i(TAG,"onNotify    iotid:"+iotId+" data ："+data+" topic "+topic);
        // Only topics containing this substring are forwarded. All other callbacks are logged and
        // dropped.
        if (topic.contains("/app/down/thing/events")){
            doNotify(iotId,topic,data);
        }
    }

    private void doNotify(String iotId, String topic, Object data) {
        if (listenerList != null && listenerList.size() > 0) {
            // A listener that has been garbage collected returns null here and is skipped. Its
            // empty reference stays in the list, because only unRegisterListenerDo removes
            // entries.
            for (WeakReference<IEventsMsgListener> iEventsNoticMsgListener : listenerList) {
                IEventsMsgListener iPropertiesMsgListener = iEventsNoticMsgListener.get();
                if (iPropertiesMsgListener != null) {
                    iPropertiesMsgListener.onCommand(iotId, topic, data);
                    Log.d(TAG, "doNotify: iPropertiesMsgListener " + iPropertiesMsgListener);
                }
            }
        }
    }
    /**
     * 设备 订阅所有事件上报，所有的事件上报都会回调此接口返回。
     */
    private void registerDevSubAllEvents(){
        // The subscription result is only logged. A failure does not stop registerListener from
        // adding the listener afterwards.
        ILThingManager.getInstance().buildThing(did).subAllEvent(iPanelEventCallback, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG,"registerDevSubAllEvents fail: "+ e.getMessage());
            }

            @Override
            public void onSuccess(String info) {
                Ilog.i(TAG,"onComplete  订阅成功 info："+info);
            }
        });
    }

    @Override
    public void registerListener(IEventsMsgListener listener) {
        // Subscribes only while the list has no entries, which normally means the first
        // registration. Cleared weak references still count as entries, so they do not cause a new
        // subscription.
        if (listenerList == null || listenerList.isEmpty()) {
            registerDevSubAllEvents();
        }
        registerListenerDo(listener);
    }
    public void registerListenerDo(IEventsMsgListener listener) {
        if (listener == null) return;
        if (listenerList == null) {
            listenerList = new LinkedList<>();
        }
        for (WeakReference<IEventsMsgListener> eventsMsgListener : listenerList) {
            IEventsMsgListener iEventsNoticMsgListener = eventsMsgListener.get();
            // The comparison is by reference, so two distinct but equal listener objects are both
            // kept.
            if (iEventsNoticMsgListener != null && iEventsNoticMsgListener == listener) {
                return;
            }
        }
        Log.d(TAG, "registerListenerDo: listener " + listener);
        listenerList.add(new WeakReference<>(listener));
    }
    @Override
    public void unRegisterListener(IEventsMsgListener listener) {
        if (listenerList == null || listenerList.isEmpty()) {
            registerDevSubAllEvents();
        }
        unRegisterListenerDo(listener);
    }

    public void unRegisterListenerDo(IEventsMsgListener listener) {
        if (listener == null) return;
        // With no list there is nothing to remove. An empty list is created and the method
        // returns.
        if (listenerList == null){
            listenerList = new LinkedList<>();
            return;
        }
        for (WeakReference<IEventsMsgListener> iPropertiesMsgListener : listenerList) {
            IEventsMsgListener propertiesMsgListener = iPropertiesMsgListener.get();
            if (propertiesMsgListener != null && propertiesMsgListener == listener) {
                // Returning right after the removal means the for-each iterator never advances
                // past a structural change, so no ConcurrentModificationException is thrown.
                listenerList.remove(iPropertiesMsgListener);
                return;
            }
        }
    }
}
