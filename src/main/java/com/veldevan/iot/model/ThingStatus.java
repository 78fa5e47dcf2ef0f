/*
 * Holds a device's status record: tenant and product identity, node, network and category details,
 * an IP string, and a nested StatusBean with an int value and a time. Every member is a plain
 * getter or setter with no checks, defaults, or conversion. status and statusLast are separate
 * fields, and neither setter touches the other, so they can hold unrelated values.
 */
package com.veldevan.iot.model;

public class ThingStatus {

    private String tenantId;
    private String tenantInstanceId;
    private String iotId;
    private String productKey;
    private String deviceName;
    private String nodeType;
    private String thingType;
    /**
     * An int, so an unset category reads as 0 rather than null.
     */
    private int categoryId;
    private String aliyunCommodityCode;
    private String netType;
    /**
     * Null until setStatus is called, so callers reading getStatus().getValue() must check for
     * null first.
     */
    private StatusBean status;
    /**
     * A plain int that reads 0 until set, kept apart from the nested status value.
     */
    private int statusLast;
    /**
     * Stored as given, with no format check.
     */
    private String ip;
    private String namespace;
    private String categoryKey;

    public String getAliyunCommodityCode() {
        return aliyunCommodityCode;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIotId() {
        return iotId;
    }

    public String getIp() {
        return ip;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getNetType() {
        return netType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getProductKey() {
        return productKey;
    }

    /**
     * Returns the stored StatusBean itself, so changes made through it show up in this record.
     */
    public StatusBean getStatus() {
        return status;
    }

    public int getStatusLast() {
        return statusLast;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantInstanceId() {
        return tenantInstanceId;
    }

    public String getThingType() {
        return thingType;
    }

    public void setAliyunCommodityCode(String aliyunCommodityCode) {
        this.aliyunCommodityCode = aliyunCommodityCode;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public void setStatusLast(int statusLast) {
        this.statusLast = statusLast;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantInstanceId(String tenantInstanceId) {
        this.tenantInstanceId = tenantInstanceId;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    /**
     * Both value and time read 0 until set, so a 0 cannot tell an unset status apart from a real
     * 0.
     */
    public static class StatusBean {

        private int value;
        private long time;

        public long getTime() {
            return time;
        }

        public int getValue() {
            return value;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
