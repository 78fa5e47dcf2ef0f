/*
 * Holds the details of one device: its identity and alias, product and category data, names,
 * network and node types, plus the owned and status values. It is a plain mutable bean, so each
 * getter returns its field unchanged and each setter stores its argument without checks.
 */
package com.veldevan.iotplan.telvelia.iot.bean;

public class AlShareUserInfoBean {

    private String categoryImage;
    private String description;
    private String deviceName;
    /**
     * A primitive long, so an absent value reads as 0, not null.
     */
    private long gmtModified;
    private String identityAlias;
    private String identityId;
    /**
     * A plain string with no format check; a null or empty value is stored and returned as is.
     */
    private String iotId;
    private String netType;
    /**
     * Unlike ExtDataBean.getNickName in ALNewSystemMessageBean, getNickName here returns null when
     * no nickname is set, so callers must check before using the value.
     */
    private String nickName;
    private String nodeType;
    /**
     * owned and status are primitive ints and the class sets no allowed range, so any integer is
     * kept; both read 0 when never set.
     */
    private int owned;
    private String productImage;
    private String productKey;
    private String productModel;
    private String productName;
    private int status;
    private String thingType;

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getNetType() {
        return netType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getOwned() {
        return owned;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProductName() {
        return productName;
    }

    public int getStatus() {
        return status;
    }

    public String getThingType() {
        return thingType;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }
}
