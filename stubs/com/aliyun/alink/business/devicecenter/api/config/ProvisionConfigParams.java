// Stand-in for the Alibaba device-center SDK's provisioning configuration.
package com.aliyun.alink.business.devicecenter.api.config;

import java.util.List;

public class ProvisionConfigParams {
    /** SSID prefixes of the device hotspots to look for. */
    public List deviceApPrefixList;
    public boolean ignoreSoftAPRecoverWiFi;
}
