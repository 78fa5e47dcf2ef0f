/*
 * Carries device data (id, nick name, picture, URI, type) together with action label lists, an
 * actions map, a list of maps, an item from CommonBottomPopupWindow and three int tags. Unlike the
 * other beans here it is neither Serializable nor Parcelable, so it cannot be passed by Java
 * serialization. Every getter returns the stored reference without copying, so callers share and
 * can change the same lists and maps.
 */
package com.veldevan.automationmodule.model.bean;

import com.fentaria.view.CommonBottomPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomDeviceActionBean {
    private int entranceTag;
    private int position;
    private int pageTag;
    private String iotId;
    private String uri;
    private String type;
    private String nickName;
    private String picture;
    private List<String> actionType;
    private Map<String, Object> actions;
    /**
     * Declared as ArrayList rather than List, so setEnglishActionType only accepts an ArrayList
     * and the getter hands back that concrete type.
     */
    private ArrayList<String> englishActionType;
    /**
     * Typed to CommonBottomPopupWindow.ItemBean with an Integer argument; null until setItem is
     * called.
     */
    private CommonBottomPopupWindow.ItemBean<Integer> item;
    private List<Map<String, Object>> list;

    public List<String> getActionType() {
        return actionType;
    }

    public Map<String, Object> getActions() {
        return actions;
    }

    public ArrayList<String> getEnglishActionType() {
        return englishActionType;
    }

    public int getEntranceTag() {
        return entranceTag;
    }

    public String getIotId() {
        return iotId;
    }

    public CommonBottomPopupWindow.ItemBean<Integer> getItem() {
        return item;
    }

    public List<Map<String, Object>> getList() {
        return list;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPageTag() {
        return pageTag;
    }

    public String getPicture() {
        return picture;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public void setActionType(List<String> actionType) {
        this.actionType = actionType;
    }

    public void setActions(Map<String, Object> actions) {
        this.actions = actions;
    }

    public void setEnglishActionType(ArrayList<String> englishActionType) {
        this.englishActionType = englishActionType;
    }

    public void setEntranceTag(int entranceTag) {
        this.entranceTag = entranceTag;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setItem(CommonBottomPopupWindow.ItemBean<Integer> item) {
        this.item = item;
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPageTag(int pageTag) {
        this.pageTag = pageTag;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Prints only position, iotId, picture, actionType, actions and list; the three int tags,
        // uri, type, nickName, englishActionType and item are left out of the log text.
        return "CustomDeviceActionBean{" +
                "position=" + position +
                ", iotId='" + iotId + '\'' +
                ", picture='" + picture + '\'' +
                ", actionType=" + actionType +
                ", actions=" + actions +
                ", list=" + list +
                '}';
    }
}
