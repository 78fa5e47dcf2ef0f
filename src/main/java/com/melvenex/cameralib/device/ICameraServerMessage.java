/*
 * Contract for server-side queries and deletions of a camera's alarm data, event pages and event
 * pictures. Every method returns nothing and delivers its result through an ImiCallback: a
 * JSONArray for list queries, a JSONObject for the batch delete and event pages, and an Integer
 * for the picture and video deletions.
 */
package com.melvenex.cameralib.device;

import com.veldevan.comm.request.ImiCallback;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ICameraServerMessage {

    public static final int FLAG_EVENT = 101;

    public static final int FLAG_VOD = 102;


    //请求返回注解数据
    public void getAlarmDeviceData(String type, String key, long time_start, String model, long time_end, int limit, int page, ImiCallback<JSONArray> callback);

    //请求返回注解数据
    public void getAlarmDeviceData(String type, String key, long time_start, String model, long time_end, int limit, ImiCallback<JSONArray> callback);

    //请求返回所有2.0注解数据
    public void getAlarmDeviceDataAll(int type, String key, long time_start, String model, long time_end, ImiCallback<JSONArray> callback);

    //请求返回所有1.0注解数据
    public void getAlarmDeviceDataAll(String type, long time_start, String model, long time_end, ImiCallback<JSONArray> callback);

    //批量删除注解数据
    public void deleteAlarmDeviceData(List<AlarmItem> alarmItems, ImiCallback<JSONObject> callback);

    //两种事件类型的分段查询
    public void getEventPageLst(Integer pagetype, long studyid, String type, long firstid, int count, int page, ImiCallback<JSONObject> callback);

    //事件抓图查询
    void getDevPictureFileAll(String modle, long time_start, long time_end, int limit, int step, ImiCallback<JSONArray> callback);

    //事件抓图删除
    void  deleteDevPictureFileByID(String key, List<String> id, ImiCallback<Integer> callback);

    //删除所有
    void deleteAllDevPictureFileByID(String key, int type, List<String> id, ImiCallback<Integer> callback);

    //按照图片id删除
    void  deleteDevPictureFileByPicID(String key, List<String> id, ImiCallback<Integer> callback);

    //删除所有视频和事件图片
    void  deleteVideoDataAll(String key, List<String> id, ImiCallback<Integer> callback);

}
