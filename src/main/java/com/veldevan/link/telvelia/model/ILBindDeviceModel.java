/*
 * Mutable holder for an ssid and pwd pair, product and category keys, a product name, an
 * ILLinkType and an untyped extData object. ILBlePeripheral extends it and adds its scan details.
 */
package com.veldevan.link.telvelia.model;

import com.veldevan.common.iot.model.enums.ILLinkType;

public class ILBindDeviceModel {

    private String ssid;
    private String pwd;
    private String productKey;
    private String categoryKey;
    private String productName;
    private ILLinkType type;
    /**
     * Declared protected rather than private so subclasses can read it directly; ILBlePeripheral's
     * toString prints it. Because it is typed as Object, callers must cast it back to whatever
     * type they stored.
     */
    protected Object extData;


    public String getCategoryKey() {
        return categoryKey;
    }

    public Object getExtData() {
        return extData;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public ILLinkType getType() {
        return type;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }


    public void setExtData(Object extData) {
        this.extData = extData;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(ILLinkType type) {
        this.type = type;
    }
}
