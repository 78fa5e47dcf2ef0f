/*
 * Holds one action as a URI, an optional status and a nested ParamsBean of device and property
 * details, and can be Java-serialized as a whole. ParamsBean in turn holds a PropertyItemsBean, so
 * serializing an ActionBean walks all three levels, which is why each level implements
 * Serializable. Numeric fields are boxed Integers left null until set, so a reader can tell an
 * absent value from zero. toString prints the whole tree for logging.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;

public class ActionBean implements Serializable {
    private ParamsBean params;
    private String uri;
    /**
     * Null until setStatus is called; unboxing getStatus() into an int while it is still unset
     * throws NullPointerException.
     */
    private Integer status = null;

    public ParamsBean getParams() {
        return params;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUri() {
        return uri;
    }

    public void setParams(ParamsBean params) {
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
        // Concatenation calls params.toString(), which in turn prints propertyItems, so one call
        // renders all three levels; a null params prints as the word null.
        return "ActionBean{" +
                "params=" + params +
                ", uri='" + uri + '\'' +
                ", status=" + status +
                '}';
    }

    public static class ParamsBean implements Serializable {
        /**
         * Boxed and null by default, unlike the int fields of ActionsBean.ParamsBean and
         * ConditionBean's ParamsBean, which read 0 when never set; propertyValue below follows the
         * same rule.
         */
        private Integer compareValue = null;

        private Integer propertyValue = null;
        private String identifier;
        private String localizedProductName;
        private String localizedPropertyName;
        private String deviceNickName;
        private String productKey;
        /**
         * Must stay Serializable: Java-serializing a ParamsBean with a non-null propertyItems also
         * writes this object, and a non-serializable type would throw NotSerializableException.
         */
        private PropertyItemsBean propertyItems;
        private String deviceName;
        private String iotId;
        private String compareType;
        private String productImage;
        private String propertyName;
        /**
         * Starts true, so a new ParamsBean reports that repeated property values are ignored until
         * setIgnoreRepeatedPropertyValue(false) is called.
         */
        private boolean ignoreRepeatedPropertyValue = true;
        private String localizedCompareValueName;

        public String getCompareType() {
            return compareType;
        }

        public Integer getCompareValue() {
            return compareValue;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceNickName() {
            return deviceNickName;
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

        public PropertyItemsBean getPropertyItems() {
            return propertyItems;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public Integer getPropertyValue() {
            return propertyValue;
        }

        public boolean isIgnoreRepeatedPropertyValue() {
            return ignoreRepeatedPropertyValue;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public void setCompareValue(Integer compareValue) {
            this.compareValue = compareValue;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceNickName(String deviceNickName) {
            this.deviceNickName = deviceNickName;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setIgnoreRepeatedPropertyValue(boolean ignoreRepeatedPropertyValue) {
            this.ignoreRepeatedPropertyValue = ignoreRepeatedPropertyValue;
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

        public void setPropertyItems(PropertyItemsBean propertyItems) {
            this.propertyItems = propertyItems;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }

        public void setPropertyValue(Integer propertyValue) {
            this.propertyValue = propertyValue;
        }

        @Override
        public String toString() {
            // Field order here differs from declaration order (propertyValue is printed after
            // deviceNickName), which only matters to anyone reading or parsing the log text.
            return "ParamsBean{" +
                    "compareValue=" + compareValue +
                    ", identifier='" + identifier + '\'' +
                    ", localizedProductName='" + localizedProductName + '\'' +
                    ", localizedPropertyName='" + localizedPropertyName + '\'' +
                    ", deviceNickName='" + deviceNickName + '\'' +
                    ", propertyValue=" + propertyValue +
                    ", productKey='" + productKey + '\'' +
                    ", propertyItems=" + propertyItems +
                    ", deviceName='" + deviceName + '\'' +
                    ", iotId='" + iotId + '\'' +
                    ", compareType='" + compareType + '\'' +
                    ", productImage='" + productImage + '\'' +
                    ", propertyName='" + propertyName + '\'' +
                    ", ignoreRepeatedPropertyValue=" + ignoreRepeatedPropertyValue +
                    ", localizedCompareValueName='" + localizedCompareValueName + '\'' +
                    '}';
        }

        public static class PropertyItemsBean implements Serializable {

            /**
             * The field name starts with a capital S while the accessors use the usual
             * getSleepStatus/setSleepStatus, so anything that maps by field name rather than by
             * accessor sees the key SleepStatus; it is null until set.
             */
            private Integer SleepStatus = null;

            public Integer getSleepStatus() {
                return SleepStatus;
            }

            public void setSleepStatus(Integer sleepStatus) {
                // No this. prefix is needed because the field and the parameter differ in the case
                // of their first letter.
                SleepStatus = sleepStatus;
            }

            @Override
            public String toString() {
                return "PropertyItemsBean{" +
                        "SleepStatus=" + SleepStatus +
                        '}';
            }
        }
    }
}
