/*
 * Wraps PropertyChangeSupport to broadcast changes to one device's nickname, PIN-code flag and
 * online state. Producers such as ALPropertiesChannelManager call firePropertyChange. Registered
 * PropertyChangeListeners then receive the events and can hand them to
 * parseDevicePropertyChangeEvent. That method copies the new value into the matching DeviceInfo
 * and pushes it to the device manager.
 */
package com.veldevan.iot.manager.properties;

import android.text.TextUtils;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.ILIotKit;
import com.fentaria.loglib.Ilog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class DeviceInfoEventSource {
    private static final String TAG = "DeviceInfoEventSource";
    public static final String PROPERTY_KEY_NICKNAME = "nickName";
    public static final String PROPERTY_KEY_PIN_CODE = "isSetPinCode";
    public static final String PROPERTY_KEY_IS_ONLINE = "isOnline";

    private final String did;
    /**
     * Created with this object as the source bean, so every delivered event reports this instance
     * from getSource.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public DeviceInfoEventSource(String did) {
        this.did = did;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * The boolean overload fires nothing when oldValue equals newValue.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void parseDevicePropertyChangeEvent(PropertyChangeEvent evt, DeviceInfo deviceInfo) {
        // Events are applied only to a non-null DeviceInfo whose device id equals this source's
        // did. Any other DeviceInfo is left untouched and not pushed.
        if (deviceInfo == null) return;
        if (!TextUtils.equals(deviceInfo.getDeviceId(), did)) {
            return;
        }
        String propertyName = evt.getPropertyName();
        switch (propertyName) {
            case PROPERTY_KEY_PIN_CODE:
                // The casts expect the value types that the matching firePropertyChange calls
                // supply: Boolean for the PIN-code flag and online state, String for the nickname.
                deviceInfo.setSetPinCode((Boolean) evt.getNewValue());
                break;
            case PROPERTY_KEY_NICKNAME:
                deviceInfo.setNickName((String) evt.getNewValue());
                break;
            case PROPERTY_KEY_IS_ONLINE:
                deviceInfo.setOnline((Boolean) evt.getNewValue());
                break;
            // An unknown property name changes nothing, yet the unchanged deviceInfo is still
            // logged and passed to updateDev below.
            default:
                break;
        }
        Ilog.i(TAG, " parseDevicePropertyChangeEvent: deviceInfo " + deviceInfo.toString());
        ILIotKit.getDeviceManager().updateDev(deviceInfo);
    }
}
