/*
 * Holds the list of event codes read from the JSON key eventList, and hands out an empty list
 * instead of null.
 */
package com.melvenex.cameralib.alibaba.ui.alarm.adapter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class AlarmEventConfig {

    @JSONField(name = "eventList")
    public List<Integer> eventList;

    public List<Integer> getEventList() {
        // When the field is null, each call returns a new empty list that is not stored, so adding
        // to it changes nothing here.
        return eventList == null ? new ArrayList<>() : eventList;
    }

    @Override
    public String
    toString() {
        return "AlarmEventConfig{" +
                "eventList=" + getEventList().size() +
                '}';
    }
}
