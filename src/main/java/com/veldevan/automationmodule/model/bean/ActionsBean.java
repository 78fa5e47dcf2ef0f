/*
 * Holds an action as a URI plus a small ParamsBean naming a device id, a property and a
 * comparison; both levels are Serializable so the pair can be Java-serialized together. It is a
 * slimmer form of ActionBean, using primitive int values in place of nullable Integers and leaving
 * out status and the localized and product fields.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;

public class ActionsBean implements Serializable {
    private ParamsBean params;
    private String uri;

    public ParamsBean getParams() {
        return params;
    }

    public String getUri() {
        return uri;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // params is printed through ParamsBean.toString; a null params prints as null.
        return "ActionsBean{" +
                "params=" + params +
                ", uri='" + uri + '\'' +
                '}';
    }

    public static class ParamsBean implements Serializable {
        /**
         * Primitive ints default to 0, so an unset compareValue or propertyValue is
         * indistinguishable from an explicit 0.
         */
        private int compareValue;
        private int propertyValue;
        private String iotId;
        private String compareType;
        private String propertyName;

        public String getCompareType() {
            return compareType;
        }

        public int getCompareValue() {
            return compareValue;
        }

        public String getIotId() {
            return iotId;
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

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }

        public void setPropertyValue(int propertyValue) {
            this.propertyValue = propertyValue;
        }

        @Override
        public String toString() {
            return "ParamsBean{" +
                    "compareValue=" + compareValue +
                    ", iotId='" + iotId + '\'' +
                    ", compareType='" + compareType + '\'' +
                    ", propertyName='" + propertyName + '\'' +
                    ", propertyValue=" + propertyValue +
                    '}';
        }
    }
}
