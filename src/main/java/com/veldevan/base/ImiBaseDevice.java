/*
 * Abstract device model wrapping a DeviceInfo, with a static list whose last entry counts as the
 * most recent device. Getters read either the inherited mBean or the mDeviceInfo copy.
 * setDeviceInfo keeps both in step, while onDestroy clears only mBean.
 */
package com.veldevan.base;

import android.util.Log;

import com.veldevan.comm.model.AbstractModel;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;

import java.util.LinkedList;

public abstract class ImiBaseDevice<T> extends AbstractModel<DeviceInfo> {

    public static LinkedList<ImiBaseDevice> DEVICE_CACHE = new LinkedList<>();

    /**
     * Returns the id of the last device in DEVICE_CACHE, or an empty string with an error log when
     * the list is empty.
     */
    public static synchronized String getRecentDeviceID() {// 返回最新加入缓存的设备id
        if (DEVICE_CACHE.size() == 0) {
            Log.e("", "getRecentDeviceID: DEVICE_CACHE == 0");
            return "";
        } else {
            ImiBaseDevice device = DEVICE_CACHE.get(DEVICE_CACHE.size() - 1);
            return device.getDeviceId();
        }
    }

    public DeviceInfo mDeviceInfo;

    public ImiBaseDevice(DeviceInfo deviceInfo) {
        super(deviceInfo);
        mDeviceInfo = deviceInfo;
    }

    /**
     * 返回Device id
     */
    public String getDeviceId() {
        return mBean.getDeviceId();
    }


    public abstract void addPropertyChangeListener(PropertiesChangedListener listener);

    public abstract void removePropertyChangeListener(PropertiesChangedListener listener);

    @Override
    public DeviceInfo getBean() {
        return mBean;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * @return 返回model
     */
    public String getModel() {
        return mBean.getModel();
    }

    public String getName() {
        return mBean.getName();
    }

    /**
     * 是否被当前用户所拥有
     */
    public boolean isOwner(){
        // Both ownership checks default to false; only subclasses that override them report
        // otherwise.
        return false;
    }

    /**
     * isReadOnlyShared
     *
     * @return <code>true</code> 如果是分享的设备
     * <code>false</code> 如果不是分享的设备
     */
    public boolean isReadOnlyShared() {
        return false;
    }

    public String getUserid() {
        return mDeviceInfo.getUserId();
    }


    @Override
    public void onDestroy() {
        // After this, getDeviceId, getModel and getName throw NullPointerException and getBean
        // returns null. getDeviceInfo and getUserid still read mDeviceInfo until setDeviceInfo
        // replaces it.
        mBean = null;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mBean = deviceInfo;
        mDeviceInfo = deviceInfo;
    }
}
