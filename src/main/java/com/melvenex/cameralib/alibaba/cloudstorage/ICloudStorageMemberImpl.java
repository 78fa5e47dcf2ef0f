/*
 * Runs the free cloud storage membership requests by calling the matching IPCManager device
 * request and converting its answer in the same way for both. A failure becomes onFailed(-1,
 * exception text). A success body is parsed with fastjson into GiveMemberInfoResponse. getInstance
 * hands out one lazily created instance kept in a static field.
 */
package com.melvenex.cameralib.alibaba.cloudstorage;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.exception.ILException;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.alibaba.cloudstorage.bean.GiveMemberInfoResponse;

public class ICloudStorageMemberImpl implements ICloudStorageMember {

    private static ICloudStorageMember mICloudStorageMemberImpl;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static ICloudStorageMember getInstance(){
        if (mICloudStorageMemberImpl == null){
            mICloudStorageMemberImpl = new ICloudStorageMemberImpl();
        }
        return mICloudStorageMemberImpl;
    }

    /**
     * 获取云存免费会员信息
     */
    @Override
    public void getGiveMemberInfo(String deviceId, final ICloudStorageCallback<GiveMemberInfoResponse> callback) {
        IPCManager.getInstance().getDevice(deviceId).getGiveMemberInfo(new ILRequestCallback() {
            @Override
            public void onFailed(ILException error) {
                // -1 is the only failure code this class reports, so callers must read the message
                // to tell failures apart.
                callback.onFailed(-1,error.toString());
            }

            @Override
            public void onSuccess(String body) {
                // fastjson fills the bean through its setters from matching JSON keys. A key
                // missing from the body leaves its int at 0 and its string null, and 0 is a
                // meaningful value for consumed and expired.
                GiveMemberInfoResponse giveMemberInfo = JSON.parseObject(body, GiveMemberInfoResponse.class);
                callback.onSuccess(giveMemberInfo);
            }
        });
    }

    /**
     * 领取云存免费会员
     */
    @Override
    public void giveMember(String deviceId,final ICloudStorageCallback<GiveMemberInfoResponse> callback) {
        IPCManager.getInstance().getDevice(deviceId).giveMember(new ILRequestCallback() {
            @Override
            public void onFailed(ILException error) {
                callback.onFailed(-1,error.toString());
            }

            @Override
            public void onSuccess(String body) {
                // Claiming answers with the same bean type as the query, so a caller can read the
                // new consumed and end-time state straight from it.
                GiveMemberInfoResponse giveMemberInfo = JSON.parseObject(body, GiveMemberInfoResponse.class);
                callback.onSuccess(giveMemberInfo);
            }
        });
    }
}
