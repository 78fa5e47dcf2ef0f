// Stand-in for the Alibaba IoT platform SDK (framework region): the region of the chosen country.
package com.aliyun.iot.aep.sdk.framework.region;

import com.aliyun.iot.aep.sdk.IoTSmart;

public class RegionManager {

    public static String getStoredShortRegionId() {
        return IoTSmart.getShortRegionId();
    }
}
