/*
 * Holds a condition as a URI plus a list of ItemsBean entries, each with its own URI, integer
 * status and ParamsBean describing a device property, event and comparison. Every nested level is
 * Serializable, so Java-serializing a ConditionBean writes each item and its params, provided the
 * list implementation itself is serializable. Numeric values are plain ints that read 0 when
 * unset, and toString walks the whole tree for logging.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.List;

public class ConditionBean implements Serializable {

    private String uri;
    /**
     * Null until setItems is called, and toString then prints items=null.
     */
    private List<ItemsBean> items;

    /**
     * Returns the stored list itself rather than a copy, so adding or removing entries through it
     * changes this condition directly.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Stores the caller's list reference as passed, so later changes the caller makes to that list
     * show up here.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // items is printed by List.toString, which calls ItemsBean.toString for each element, for
        // example items=[ItemsBean{params=ParamsBean{...}, uri='u', status=0}].
        return "ConditionBean{" +
                "uri='" + uri + '\'' +
                ", items=" + items +
                '}';
    }

    public static class ItemsBean implements Serializable {
        private ParamsBean params;
        /**
         * An int, so an item read without a status is 0 rather than null, unlike the nullable
         * status of ActionBean.
         */
        private int status;
        private String uri;

        public ParamsBean getParams() {
            return params;
        }

        public int getStatus() {
            return status;
        }

        public String getUri() {
            return uri;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public void setStatus(int status) {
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
         * Same device and property fields as ActionBean.ParamsBean plus eventCode, but without
         * propertyItems or ignoreRepeatedPropertyValue, and with int in place of Integer for the
         * two numeric values.
         */
        public static class ParamsBean implements Serializable {
            /**
             * Defaults to 0 when unset; propertyValue below behaves the same way.
             */
            private int compareValue;
            private String identifier;
            private String localizedProductName;
            private String localizedPropertyName;
            private String deviceNickName;
            private int propertyValue;
            private String productKey;
            private String deviceName;
            /**
             * Only this ParamsBean carries an event code; ActionBean.ParamsBean and
             * ActionsBean.ParamsBean have no such field.
             */
            private String eventCode;
            private String iotId;
            private String compareType;
            private String productImage;
            private String propertyName;
            private String localizedCompareValueName;

            public String getCompareType() {
                return compareType;
            }

            public int getCompareValue() {
                return compareValue;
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

            public int getPropertyValue() {
                return propertyValue;
            }

            public void setCompareType(String compareType) {
                this.compareType = compareType;
            }

            public void setCompareValue(int compareValue) {
                this.compareValue = compareValue;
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

            public void setPropertyValue(int propertyValue) {
                this.propertyValue = propertyValue;
            }

            @Override
            public String toString() {
                // Prints every field, including eventCode, so two items can be told apart in a log
                // by event as well as by property.
                return "ParamsBean{" +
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
        }
    }
}
