/*
 * Builds one alarm event from a server JSON object, turning its time into milliseconds and pulling
 * the video's ids out of the value string. parse leaves alarmType and isV2 at their defaults, 0
 * and false.
 */
package com.melvenex.cameralib.ui.alarm.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One alarm event kept as user device data on the server (did, type, key, time in seconds and a
 * JSON value naming its video). time is held in milliseconds; videoObject keys the merged lists.
 */
public class AlarmItem {

    public String did;
    public String type;
    public String key;
    /** 毫秒 */
    public long time;
    public String value;
    public String fileId;
    public String videoObject;
    /** 报警类型, see AlarmType */
    public int alarmType;
    /** true for data of the v2 source, false for the event query */
    public boolean isV2;

    public static AlarmItem parse(JSONObject object) {
        AlarmItem item = new AlarmItem();
        if (object == null) {
            return item;
        }
        item.did = object.optString("did");
        item.type = object.optString("type");
        item.key = object.optString("key");
        // Seconds to milliseconds, e.g. 1700000000 becomes 1700000000000; a missing time reads as
        // 0.
        item.time = object.optLong("time") * 1000L;
        item.value = object.optString("value");
        JSONObject value = null;
        try {
            // A missing value reads as "", which is not a JSON object either, so such an item also
            // keeps fileId and videoObject null.
            value = new JSONObject(item.value);
        } catch (JSONException e) {
            // value is not an object: the item keeps no file
        }
        if (value != null) {
            item.fileId = value.optString("fileId");
            // videoObject falls back to fileId when the value has no such key; e.g.
            // {"fileId":"f1"} gives videoObject "f1".
            item.videoObject = value.optString("videoObject", item.fileId);
        }
        return item;
    }
}
