/*
 * Declares asynchronous device-sharing operations: sharing a device with a user, revoking a share,
 * listing shared devices and their users, and replying to a share that was received. Each result
 * comes back through an IMemberCallback typed to its payload.
 */
package com.veldevan.independent.iot;

import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;

import java.util.List;

public interface ICommMemberManger {

    void shareDevice(String userId, String deviceId, IMemberCallback<String> callback);

    void cancelDeice(String openId, String deviceId, IMemberCallback callback);


    void queryShareDeviceList(IMemberCallback<List<ShareInfoBean>> callback);

    void queryAllShareUserList(IMemberCallback<List<ShareUserInfo>> callback);

    /**
     * 查看设备的分享用户
     * @param deviceId
     * @param callback
     */
    void queryDeviceShareUserList(String deviceId,IMemberCallback<List<ShareUserInfo>> callback);


    /**
     * V2 queries sit alongside the originals. queryShareDeviceListV2 returns ShareInfoBeanV2,
     * while the other list queries return ShareInfoBean.
     */
    void queryReceiveShareDeviceListV2(IMemberCallback<List<ShareInfoBean>> callback);

    /**
     * The callback is typed Void, so the only value it can carry is null; the call reports
     * completion, not data.
     */
    void replyShared(String shareId, IMIShareStatus status,IMemberCallback<Void> callback);

    void queryShareDeviceUserV2(String deviceId,IMemberCallback<List<ShareUserInfo>> callback);

    void queryShareDeviceListV2(IMemberCallback<List<ShareInfoBeanV2>> callback);

}
