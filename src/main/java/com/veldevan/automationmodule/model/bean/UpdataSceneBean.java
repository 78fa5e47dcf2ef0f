/*
 * Holds one scene as a flat serializable bean. It has the valid and enable flags, descriptive
 * strings such as name, icon, id, mode and sceneType, and the scene's triggers, conditions and
 * actions. Those last three are kept as JSON text or as lists rather than as parsed objects. The
 * class only stores and returns values, so the JSON fields are carried exactly as set and nothing
 * validates them.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.List;

public class UpdataSceneBean implements Serializable {

    /**
     * These are primitive booleans, so they default to false. A bean filled without calling
     * setValid or setEnable therefore reads as invalid and disabled.
     */
    private boolean valid;
    private String sceneType;
    private boolean enable;
    private String name;
    private String icon;
    private String id;
    private String conditionsJson;
    private String mode;
    private String triggersJson;
    /**
     * actionsJson is a list of strings, while triggersJson and conditionsJson are single strings.
     */
    private List<String> actionsJson;
    /**
     * The element type is unknown, so through a List<?> reference no element other than null can
     * be added without a cast. Readers must check each element's type themselves.
     */
    private List<?> caConditionsJson;

    public List<String> getActionsJson() {
        return actionsJson;
    }

    public List<?> getCaConditionsJson() {
        return caConditionsJson;
    }

    public String getConditionsJson() {
        return conditionsJson;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getSceneType() {
        return sceneType;
    }

    public String getTriggersJson() {
        return triggersJson;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isValid() {
        return valid;
    }

    public void setActionsJson(List<String> actionsJson) {
        this.actionsJson = actionsJson;
    }

    public void setCaConditionsJson(List<?> caConditionsJson) {
        this.caConditionsJson = caConditionsJson;
    }

    public void setConditionsJson(String conditionsJson) {
        this.conditionsJson = conditionsJson;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setTriggersJson(String triggersJson) {
        this.triggersJson = triggersJson;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        // The JSON strings are printed raw between single quotes, so quotes inside them are not
        // escaped in this output.
        return "UpdataSceneBean{" +
                "valid=" + valid +
                ", sceneType='" + sceneType + '\'' +
                ", enable=" + enable +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", id='" + id + '\'' +
                ", conditionsJson='" + conditionsJson + '\'' +
                ", triggersJson='" + triggersJson + '\'' +
                ", actionsJson=" + actionsJson +
                ", caConditionsJson=" + caConditionsJson +
                '}';
    }
}
