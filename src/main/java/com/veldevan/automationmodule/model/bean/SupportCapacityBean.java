/*
 * Serializable holder for one automation entry keyed by productKey, with int fields id, category
 * and configType and string fields automationName, automationNameTopic, automationTag and
 * configParam. Values go in through setters and come out unchanged through getters, and no field
 * is checked or derived from another.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;

public class SupportCapacityBean implements Serializable {

    /**
     * The three int fields default to 0 when never set, so a missing id and an id of 0 look the
     * same.
     */
    private int id;
    private String productKey;
    private int category;
    private String automationName;
    private String automationNameTopic;
    private String automationTag;
    private int configType;
    /**
     * Kept as a raw string, and any structure inside it is not parsed here.
     */
    private String configParam;

    public int getId() {
        return id;
    }

    public String getProductKey() {
        return productKey;
    }

    public int getCategory() {
        return category;
    }

    public String getAutomationName() {
        return automationName;
    }

    public String getAutomationNameTopic() {
        return automationNameTopic;
    }

    public String getAutomationTag() {
        return automationTag;
    }

    public int getConfigType() {
        return configType;
    }

    public String getConfigParam() {
        return configParam;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setAutomationName(String automationName) {
        this.automationName = automationName;
    }

    public void setAutomationNameTopic(String automationNameTopic) {
        this.automationNameTopic = automationNameTopic;
    }

    public void setAutomationTag(String automationTag) {
        this.automationTag = automationTag;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public void setConfigParam(String configParam) {
        this.configParam = configParam;
    }

    /**
     * The printed label is ResultBean rather than the class name, so log lines show
     * ResultBean{id=..., productKey='...', ...}, with string fields in single quotes and a null
     * one as 'null'.
     */
    @Override
    public String toString() {
        return "ResultBean{" +
                "id=" + id +
                ", productKey='" + productKey + '\'' +
                ", category=" + category +
                ", automationName='" + automationName + '\'' +
                ", automationNameTopic='" + automationNameTopic + '\'' +
                ", automationTag='" + automationTag + '\'' +
                ", configType=" + configType +
                ", configParam='" + configParam + '\'' +
                '}';
    }

}
