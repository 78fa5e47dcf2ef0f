/*
 * Holds one share record in private fields, each with a getter and setter; the numeric codes and
 * the creation and change times are kept as plain numbers.
 */
package com.veldevan.iotplan.telvelia.iot.bean;

/**
 * One entry of the cloud's share notice list: who shared which device with whom, its state
 * (0 waiting, 1 accepted, ...) and whether the current user is the receiver (1).
 */
public class AlShareInfoBean {

    private String recordId;
    private String initiatorAlias;
    private String receiverAlias;
    /**
     * An unset status is 0, which reads as waiting.
     */
    private int status;
    private String targetId;
    private String productImage;
    private String productName;
    /**
     * Both times are kept as long numbers, just as they are set.
     */
    private long gmtModified;
    private long gmtCreate;
    /**
     * An int rather than a boolean; an unset value is 0, so the user reads as not the receiver.
     */
    private int isReceiver;

    public String getRecordId() {
        return recordId;
    }

    public String getInitiatorAlias() {
        return initiatorAlias;
    }

    public String getReceiverAlias() {
        return receiverAlias;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public int getIsReceiver() {
        return isReceiver;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setInitiatorAlias(String initiatorAlias) {
        this.initiatorAlias = initiatorAlias;
    }

    public void setReceiverAlias(String receiverAlias) {
        this.receiverAlias = receiverAlias;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setIsReceiver(int isReceiver) {
        this.isReceiver = isReceiver;
    }
}
