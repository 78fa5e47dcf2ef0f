// Stand-in for the Alibaba device-center SDK's region of a device being provisioned.
package com.aliyun.alink.business.devicecenter.api.add;

public class RegionInfo {
    public int shortRegionId = -1;

    @Override
    public String toString() {
        return "RegionInfo{shortRegionId=" + shortRegionId + "}";
    }
}
