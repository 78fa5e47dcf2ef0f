/*
 * Declares two free cloud storage membership requests for a device: query the offer and claim it.
 * Both answer through ICloudStorageCallback with a GiveMemberInfoResponse.
 */
package com.melvenex.cameralib.alibaba.cloudstorage;

import com.melvenex.cameralib.alibaba.cloudstorage.bean.GiveMemberInfoResponse;

public interface ICloudStorageMember {
    /**
     * 获取云存免费会员信息
     */
    void getGiveMemberInfo(String deviceId,ICloudStorageCallback<GiveMemberInfoResponse> cloudStorageCallback);

    /**
     * 领取云存免费会员
     */
    void giveMember(String deviceId,ICloudStorageCallback<GiveMemberInfoResponse> callback);

}
