/*
 * Holds a trigger as a tree of plain objects. At the top are a uri, a params object and a list of
 * items. Each item carries its own uri, an optional status and a ParamsBeanX holding device,
 * property, comparison and schedule fields. Every class here only stores and returns values, and
 * nothing checks that related fields agree, such as compareType and compareValue. All classes
 * implement Serializable, but the tree serializes only if the list in items and the Object values
 * in ParamsBeanX are serializable too.
 */
package com.veldevan.automationmodule.model.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class TriggerBean implements Serializable {

    /**
     * ParamsBean declares no fields, so this value tells a reader only whether params is present
     * or null.
     */
    private ParamsBean params;
    private String uri;
    /**
     * Null until setItems is called. Both the getter and the setter pass the same list reference
     * through without copying, so a caller that changes the returned list changes this bean.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public ParamsBean getParams() {
        return params;
    }

    public String getUri() {
        return uri;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // The nested beans and the list print through their own toString. For a standard List,
        // this expands every item and its parameters in full inside the one string.
        return "TriggerBean{" +
                "params=" + params +
                ", uri='" + uri + '\'' +
                ", items=" + items +
                '}';
    }

    /**
     * Empty type with no state. It does not override toString, so inside TriggerBean's output it
     * prints as Object's default: the class name plus a hash.
     */
    public static class ParamsBean implements Serializable {
    }

    public static class ItemsBean implements Serializable {

        private ParamsBeanX params;
        private String uri;
        /**
         * Boxed Integer that starts at null, so an item whose status was never set can be told
         * apart from one set to 0. A caller that unboxes getStatus into an int must check for null
         * first, or it gets a NullPointerException.
         */
        private Integer status = null;

        public ParamsBeanX getParams() {
            return params;
        }

        public Integer getStatus() {
            return status;
        }

        public String getUri() {
            return uri;
        }

        public void setParams(ParamsBeanX params) {
            this.params = params;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        @Override
        public String toString() {
            return "ItemsBean{" +
                    "params=" + params +
                    ", uri='" + uri + '\'' +
                    ", status=" + status +
                    '}';
        }

        /**
         * Flat holder for every parameter an item may need. Device identity, property, comparison,
         * display text and schedule fields all sit side by side, and which of them are filled
         * depends on the caller.
         */
        public static class ParamsBeanX implements Serializable, Cloneable {

            /**
             * compareValue and propertyValue are typed Object, so they can hold any kind of value.
             * Readers must check the runtime type before casting. Their explicit null start is the
             * same as the Java default.
             */
            private Object compareValue = null;
            private String identifier;
            private String localizedProductName;
            private String localizedPropertyName;
            private String deviceNickName;
            private Object propertyValue = null;
            /**
             * productKey, deviceName and iotId are independent strings here. Nothing keeps them
             * consistent with each other or with the display names below.
             */
            private String productKey;
            private String deviceName;
            private String eventCode;
            private String iotId;
            private String compareType;
            private String productImage;
            private String propertyName;
            private String localizedCompareValueName;
            private String timezoneID;
            /**
             * cron and cronType are plain strings that are stored as given. Nothing here parses or
             * checks the expression.
             */
            private String cron;
            private String cronType;

            public String getCompareType() {
                return compareType;
            }

            public Object getCompareValue() {
                return compareValue;
            }

            public String getCron() {
                return cron;
            }

            public String getCronType() {
                return cronType;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getDeviceNickName() {
                return deviceNickName;
            }

            public String getEventCode() {
                return eventCode;
            }

            public String getIdentifier() {
                return identifier;
            }

            public String getIotId() {
                return iotId;
            }

            public String getLocalizedCompareValueName() {
                return localizedCompareValueName;
            }

            public String getLocalizedProductName() {
                return localizedProductName;
            }

            public String getLocalizedPropertyName() {
                return localizedPropertyName;
            }

            public String getProductImage() {
                return productImage;
            }

            public String getProductKey() {
                return productKey;
            }

            public String getPropertyName() {
                return propertyName;
            }

            public Object getPropertyValue() {
                return propertyValue;
            }

            public String getTimezoneID() {
                return timezoneID;
            }

            public void setCompareType(String compareType) {
                this.compareType = compareType;
            }

            public void setCompareValue(Object compareValue) {
                this.compareValue = compareValue;
            }

            public void setCron(String cron) {
                this.cron = cron;
            }

            public void setCronType(String cronType) {
                this.cronType = cronType;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public void setDeviceNickName(String deviceNickName) {
                this.deviceNickName = deviceNickName;
            }

            public void setEventCode(String eventCode) {
                this.eventCode = eventCode;
            }

            public void setIdentifier(String identifier) {
                this.identifier = identifier;
            }

            public void setIotId(String iotId) {
                this.iotId = iotId;
            }

            public void setLocalizedCompareValueName(String localizedCompareValueName) {
                this.localizedCompareValueName = localizedCompareValueName;
            }

            public void setLocalizedProductName(String localizedProductName) {
                this.localizedProductName = localizedProductName;
            }

            public void setLocalizedPropertyName(String localizedPropertyName) {
                this.localizedPropertyName = localizedPropertyName;
            }

            public void setProductImage(String productImage) {
                this.productImage = productImage;
            }

            public void setProductKey(String productKey) {
                this.productKey = productKey;
            }

            public void setPropertyName(String propertyName) {
                this.propertyName = propertyName;
            }

            public void setPropertyValue(Object propertyValue) {
                this.propertyValue = propertyValue;
            }

            public void setTimezoneID(String timezoneID) {
                this.timezoneID = timezoneID;
            }

            @Override
            public String toString() {
                // Prints no class name, so inside ItemsBean's output this appears as params={...}.
                // The Object-typed values print through their own toString, and the string fields
                // are wrapped in single quotes.
                return "{" +
                        "compareValue=" + compareValue +
                        ", identifier='" + identifier + '\'' +
                        ", localizedProductName='" + localizedProductName + '\'' +
                        ", localizedPropertyName='" + localizedPropertyName + '\'' +
                        ", deviceNickName='" + deviceNickName + '\'' +
                        ", propertyValue=" + propertyValue +
                        ", productKey='" + productKey + '\'' +
                        ", deviceName='" + deviceName + '\'' +
                        ", eventCode='" + eventCode + '\'' +
                        ", iotId='" + iotId + '\'' +
                        ", compareType='" + compareType + '\'' +
                        ", productImage='" + productImage + '\'' +
                        ", propertyName='" + propertyName + '\'' +
                        ", localizedCompareValueName='" + localizedCompareValueName + '\'' +
                        '}';
            }

            /**
             * Object.clone makes a new ParamsBeanX and copies each field into it. Sharing the
             * strings does no harm because they are immutable, but compareValue and propertyValue
             * still point at the same objects as the original. So changing a mutable value through
             * the clone shows in both copies. Because the class implements Cloneable, this call
             * returns normally. Callers still have to handle the declared
             * CloneNotSupportedException, and they must cast the Object result to ParamsBeanX.
             */
            @NonNull
            @Override
            public Object clone() throws CloneNotSupportedException {
                return super.clone();
            }
        }
    }
}
