/*
 * Runs local device discovery through the Aliyun device-center library and hands the devices found
 * to a listener as DiscoveryDeviceInfo objects. startDiscovery first stores the AP prefix in the
 * shared provisioning configuration, then starts discovery on LocalDeviceMgr with a callback. Each
 * callback rereads the whole LAN device list, converts each entry with ALScanDeviceTransform, and
 * reports the batch under WIRED_DEVICE. stop ends discovery on the same LocalDeviceMgr singleton.
 */
package com.veldevan.link.telvelia.scan;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.protocol.IDeviceTransformBean;
import com.veldevan.link.telvelia.scan.impl.ALScanDeviceTransform;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ALDiscoveryDeviceDiscovery implements IDeviceDiscovery {

    private static final String LOG_TAG = "ALDiscoveryDeviceDiscovery";

    private IDeviceTransformBean<DeviceInfo> deviceTransform;

    /**
     * startDiscovery reads this public prefix at call time, so changing it later only affects the
     * next start.
     */
    public String PREFIX = "";

    public ALDiscoveryDeviceDiscovery(String prefix) {
        this.PREFIX=prefix;
        deviceTransform = new ALScanDeviceTransform();
    }



    /**
     * Uses the callback's type and foundDevices only for logging and rebuilds the list from
     * getLanDevices(), so each report holds every LAN device known so far, not just the new ones.
     * A device is skipped when its transform throws, including a ClassCastException, or when it
     * gives null.
     */
    private void reportFoundDevices(IDeviceDiscoveryListener listener,  DiscoveryType discoveryType, List foundDevices) {

        List<DeviceInfo> devices = LocalDeviceMgr.getInstance().getLanDevices();
        Ilog.d(LOG_TAG, "startScan onDeviceFound" + foundDevices.toString() + " lanDevices " + devices);

        List<DiscoveryDeviceInfo> results = new ArrayList<>();
        for (DeviceInfo deviceInfo : devices) {
            DiscoveryDeviceInfo resultDeviceInfo = null;
            try {
                resultDeviceInfo = (DiscoveryDeviceInfo) deviceTransform.doTransform(deviceInfo);

            } catch (Exception e) {
                e.printStackTrace();
                Ilog.e(LOG_TAG, "DeviceInfo doTransform failed.");
            }
            if (resultDeviceInfo == null) continue;
            results.add(resultDeviceInfo);


        }

        // The listener is called only when at least one device converted, so it never gets an
        // empty list.
        if (!results.isEmpty()){
            listener.onDeviceFound(getDiscoveryType(),results);
        }


    }



    @Override
    public ILDiscoveryType getDiscoveryType() {
        // Reports WIRED_DEVICE whatever discovery type found the devices.
        return ILDiscoveryType.WIRED_DEVICE;
    }

    @Override
    public void startDiscovery(int timeout, IDeviceDiscoveryListener listener) {



        // Discovery covers every DiscoveryType value.
        EnumSet<DiscoveryType> discoveryTypes = EnumSet.allOf(DiscoveryType.class);
        discoveryTypes.add(DiscoveryType.SOFT_AP_DEVICE);

        // Sets the config on the ProvisionConfigCenter singleton before discovery starts, with
        // this instance's prefix as the only AP prefix and ignoreSoftAPRecoverWiFi turned on.
        ProvisionConfigParams configParams = new ProvisionConfigParams();
        configParams.deviceApPrefixList = new ArrayList();
        configParams.deviceApPrefixList.add(this.PREFIX);
        configParams.ignoreSoftAPRecoverWiFi = true;
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(configParams);
        // The lambda captures listener, so every callback from this run reports to the listener
        // passed here.
        LocalDeviceMgr.getInstance().startDiscovery(BaseApp.getContext(),discoveryTypes,null
                ,( type, foundDevices)-> this.reportFoundDevices(listener, type, foundDevices));
    }

    @Override
    public void stop() {
        // LocalDeviceMgr is a shared singleton, so this stops whatever discovery is running on it,
        // not only the one this instance started.
        LocalDeviceMgr.getInstance().stopDiscovery();
    }


}
