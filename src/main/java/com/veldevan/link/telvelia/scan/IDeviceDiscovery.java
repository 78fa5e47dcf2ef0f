/*
 * Contract for a discovery source that runs for a timeout and reports found devices or failures to
 * a listener.
 */
package com.veldevan.link.telvelia.scan;

import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;

import java.util.List;

public interface IDeviceDiscovery {

    ILDiscoveryType getDiscoveryType();

    void startDiscovery(int timeout, IDeviceDiscoveryListener listener);

    void stop();

    interface IDeviceDiscoveryListener {
        void onFailed(ILException e) ;
        /**
         * Receives the discovery type together with the current list of found devices.
         */
        void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> deviceInfo);
    }
}
