// Stand-in for the Alibaba device-center SDK's discovery kinds.
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    LOCAL_ONLINE_DEVICE,
    CLOUD_ENROLLEE_DEVICE,
    SOFT_AP_DEVICE,
    BLE_ENROLLEE_DEVICE
}
