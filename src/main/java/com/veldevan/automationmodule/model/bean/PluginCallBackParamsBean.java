/*
 * Serializable data holder for a plugin callback: a top-level identifier, an int type and a double
 * express, plus a list of DataBean entries that each pair an identifier with a compare type, a
 * compare value and that value's localized name. Instances are filled through setters and read
 * through getters, and no method validates anything, so the list passed to setData is the same
 * list getData returns.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.List;

public class PluginCallBackParamsBean implements Serializable {

    private String identifier;
    private int type;
    private double express;
    /**
     * May be null until setData is called, in which case toString prints data=null.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public double getExpress() {
        return express;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getType() {
        return type;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setExpress(double express) {
        this.express = express;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The list's own toString renders each element through DataBean.toString, so one entry gives
     * data=[DataBean{compareValue=1, identifier='...', ...}].
     */
    @Override
    public String toString() {
        return "Bean{" +
                "identifier='" + identifier + '\'' +
                ", type=" + type +
                ", express=" + express +
                ", data=" + data +
                '}';
    }

    public static class DataBean implements Serializable {

        /**
         * Declared as Object, so a compare value of any type is kept as it was set, and toString
         * prints it without quotes.
         */
        private Object compareValue;
        private String identifier;
        private String localizedCompareValueName;
        private String compareType;

        public String getCompareType() {
            return compareType;
        }

        public Object getCompareValue() {
            return compareValue;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getLocalizedCompareValueName() {
            return localizedCompareValueName;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public void setCompareValue(Object compareValue) {
            this.compareValue = compareValue;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setLocalizedCompareValueName(String localizedCompareValueName) {
            this.localizedCompareValueName = localizedCompareValueName;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "compareValue=" + compareValue +
                    ", identifier='" + identifier + '\'' +
                    ", localizedCompareValueName='" + localizedCompareValueName + '\'' +
                    ", compareType='" + compareType + '\'' +
                    '}';
        }
    }
}
