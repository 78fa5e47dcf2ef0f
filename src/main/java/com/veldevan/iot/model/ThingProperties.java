/*
 * Describes a device's property snapshot: tenant and device identity, creation time, group
 * membership, and the property items as one string, all in plain fields behind getters and
 * setters. Only getItems adds logic, reading null as "". The nested ItemsBean maps string keys to
 * a ValueBean that pairs a value of any type with a time. Nothing in this class turns the items
 * string into an ItemsBean, so the two are filled separately.
 */
package com.veldevan.iot.model;

import java.util.List;
import java.util.Map;

public class ThingProperties {

    private String tenantId;
    private String tenantInstanceId;
    private String iotId;
    private String productKey;
    private String deviceName;
    private String items;
    private String thingType;
    /**
     * Reads 0 when never set.
     */
    private long gmtCreate;
    private String namespace;
    private String categoryKey;
    private String batchId;

    /**
     * groupId and groupIdList are separate fields; setting one does not update the other.
     */
    private String groupId;
    private List<String> groupIdList;
    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<String> getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(List<String> groupIdList) {
        this.groupIdList = groupIdList;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getIotId() {
        return iotId;
    }

    /**
     * Example: after setItems(null) this returns "", while every other String getter here returns
     * null for an unset field.
     */
    public String getItems() {
        return items == null ? "" : items;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getProductKey() {
        return productKey;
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

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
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

    public static class ItemsBean {


        /**
         * Package-private field with public accessors; it stays null until setValueBeanMap is
         * called.
         */
        Map<String,ValueBean> valueBeanMap;

        public Map<String, ValueBean> getValueBeanMap() {
            return valueBeanMap;
        }

        public void setValueBeanMap(Map<String, ValueBean> valueBeanMap) {
            this.valueBeanMap = valueBeanMap;
        }

        public static class ValueBean {

            /**
             * Declared as Object, so callers must check the runtime type before casting.
             */
            private Object value;
            /**
             * Reads 0 when never set.
             */
            private long time;

            public long getTime() {
                return time;
            }

            public Object getValue() {
                return value;
            }



            public void setTime(long time) {
                this.time = time;
            }

            public void setValue(Object value) {
                this.value = value;
            }
        }
    }
}
