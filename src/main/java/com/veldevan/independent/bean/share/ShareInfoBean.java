/*
 * Describes one device share entry, such as a share message or share detail, with sender and
 * receiver names, share status, the shared device and timestamps. Neither constructor sets
 * createTime, so it stays 0 until setCreateTime is called. The id, sender id and sender name
 * getters return an empty string for null. The receiver name, device info and status are returned
 * as stored and can be null.
 */
package com.veldevan.independent.bean.share;

import com.veldevan.common.model.DeviceInfo;

public class ShareInfoBean {

    private long createTime;

    private String id;//消息Id or 分享详情Id

    private String senderUserID;// --发送者Id

    private String senderUserName;//-- 分享者名字

    private String receiverUserName;//-- 获取分享者的名字

    private IMIShareStatus mShareStateCode;//状态

    private DeviceInfo shareDeviceInfo;//设备信息

    private long modifiedTime;

    /**
     * Defaults to 1, so an object built by the six-argument constructor counts as the receiver
     * side. Only setIsReceiver or the eight-argument constructor changes that.
     */
    private int isReceiver = 1;    // 是否是接收者

    /**
     * Leaves receiverUserName null and createTime 0, and isReceiver keeps its initial value of 1.
     * No argument is checked.
     */
    public ShareInfoBean(String id, String senderUserID, String senderUserName, IMIShareStatus shareStateCode, DeviceInfo shareDeviceInfo, long modifiedTime) {
        this.id = id;
        this.senderUserID = senderUserID;
        this.senderUserName = senderUserName;
        mShareStateCode = shareStateCode;
        this.shareDeviceInfo = shareDeviceInfo;
        this.modifiedTime = modifiedTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        if (id == null) {
            return "";
        }
        return id;
    }

    public int getIsReceiver() {
        return isReceiver;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getReceiverUserName() {
        return receiverUserName;
    }

    public String getSenderUserID() {
        if (senderUserID == null) {
            return "";
        }
        return senderUserID;
    }

    public String getSenderUserName() {
        if (senderUserName == null) {
            return "";
        }
        return senderUserName;
    }

    public DeviceInfo getShareDeviceInfo() {
        return shareDeviceInfo;
    }

    /**
     * Returns the enum constant itself, not its integer code, even though the field name ends in
     * Code.
     */
    public IMIShareStatus getShareState() {
        return mShareStateCode;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setIsReceiver(int isReceiver) {
        this.isReceiver = isReceiver;
    }
    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = receiverUserName;
    }

    public void setSenderUserID(String senderUserID) {
        this.senderUserID = senderUserID;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }


    public void setShareDeviceInfo(DeviceInfo shareDeviceInfo) {
        this.shareDeviceInfo = shareDeviceInfo;
    }

    public void setShareState(IMIShareStatus shareState) {
        this.mShareStateCode = shareState;
    }

    /**
     * Sets every field except createTime. The passed isReceiver replaces the default of 1.
     */
    public ShareInfoBean(String id, String senderUserID, String senderUserName, String receiverUserName, IMIShareStatus shareStateCode, DeviceInfo shareDeviceInfo, long modifiedTime, int isReceiver) {
        this.id = id;
        this.senderUserID = senderUserID;
        this.senderUserName = senderUserName;
        this.receiverUserName = receiverUserName;
        mShareStateCode = shareStateCode;
        this.shareDeviceInfo = shareDeviceInfo;
        this.modifiedTime = modifiedTime;
        this.isReceiver = isReceiver;
    }
}
