/*
 * Groups one device with the list of users it is shared with. Both values are stored as given by
 * the setters.
 */
package com.veldevan.independent.bean.share;

import com.veldevan.common.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareManagerBean {
    private DeviceInfo deviceInfo;
    private List<ShareUserInfo> shareUserInfoList;



    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * A null list yields a new empty list on each call, so anything added to that list is not
     * kept. Only a list set through the setter is returned by reference.
     */
    public List<ShareUserInfo> getShareUserInfoList() {
        if(shareUserInfoList==null){
            return new ArrayList<>();
        }
        return shareUserInfoList;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setShareUserInfoList(List<ShareUserInfo> shareUserInfoList) {
        this.shareUserInfoList = shareUserInfoList;
    }
}
