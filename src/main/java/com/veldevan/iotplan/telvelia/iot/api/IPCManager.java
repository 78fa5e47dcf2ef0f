/*
 * One process-wide object, reached through getInstance. init must run before getDevice, because
 * each IPCDevice is built with the stored context. Devices are cached by iotId, so every caller
 * gets the same IPCDevice for the same id. The remaining methods hold no state of their own and
 * pass straight through to LinkVisualAPI.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import android.content.Context;

import com.veldevan.iotplan.telvelia.iot.api.bean.TimeSection;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras of the camera cloud: one IPCDevice per iotId, made on first use, and the calls
 * that are not bound to one device (record plans, batch deletes).
 */
public class IPCManager {

    private static final IPCManager INSTANCE = new IPCManager();

    /**
     * The cache only grows: this class adds an entry for each new iotId and never removes one.
     */
    private final Map<String, IPCDevice> mDevices = new HashMap<>();
    private Context mContext;
    private String mVersion;

    public static IPCManager getInstance() {
        return INSTANCE;
    }

    private IPCManager() {
    }

    public void init(Context context, String version) {
        // Only the application context is kept, so this long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * synchronized so that two threads asking for the same id cannot both create a device. For
     * example, the first call for "A" creates and stores a device, and every later call returns
     * that same object. A null id is a valid HashMap key, so it would get a device too.
     */
    public synchronized IPCDevice getDevice(String iotId) {
        IPCDevice device = mDevices.get(iotId);
        if (device == null) {
            // The context is read at creation time; a device made before init keeps a null
            // context.
            device = new IPCDevice(mContext, iotId);
            mDevices.put(iotId, device);
        }
        return device;
    }

    public void deleteEventsByids(String iotId, List<String> eventIds, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().deleteEventsByIds(iotId, eventIds, callback);
    }

    public void batchDeleteDevPictureFile(String iotId, List<String> pictureIds, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().batchDeleteDevPictureFile(iotId, pictureIds, callback);
    }

    /**
     * Record plans are not tied to a device: a plan is created here and later bound to a device
     * with addEventRecordPlan2Dev.
     */
    public void setEventRecordPlan(String planName, List<Integer> eventTypes, int preRecordDuration, int recordDuration,
                                   boolean allDay, List<TimeSection> timeSections, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().setEventRecordPlan(planName, eventTypes, preRecordDuration, recordDuration,
                allDay, timeSections, callback);
    }

    public void updateEventRecordPlan(String planId, String planName, List<Integer> eventTypes, int preRecordDuration,
                                      int recordDuration, boolean allDay, List<TimeSection> timeSections,
                                      ILRequestCallback callback) {
        LinkVisualAPI.getInstance().updateEventRecordPlan(planId, planName, eventTypes, preRecordDuration,
                recordDuration, allDay, timeSections, callback);
    }

    public void updateEventRecordPlanRecordDuration(String planId, int preRecordDuration, int durationAfterEvent,
                                                    List<Integer> eventTypes, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().updateEventRecordPlanRecordDuration(planId, preRecordDuration, durationAfterEvent,
                eventTypes, callback);
    }
}
