/*
 * Sends user device data requests through the shared ILNetKit with ILNetModel.MODEL_2 and turns
 * the JSON reply into callback results. Two operations are implemented. The first is a query that
 * posts a JSON object of filters and hands back the reply's result array. The second is a batch
 * delete that posts a JSON array with one object per alarm item and hands back the whole reply
 * object. In both, a network failure forwards the ILException code and message, and a reply that
 * does not parse reports -1 with the exception text.
 */
package com.melvenex.cameralib.device;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraServerMessage implements ICameraServerMessage {

    // 注解
    public static final String DEVICE_DATA_SET_URL = "/user/set_user_device_data";
    /**
     * These two paths are the apiUrl values of the two implemented requests.
     */
    public static final String DEVICE_DATA_GET_URL = "/user/get_user_device_data";
    public static final String DEVICE_DATA_DEL_URL = "/user/del_user_device_data_batch";

    @Override
    public void getAlarmDeviceData(String type, String key, long time_start, String model, long time_end, int limit, ImiCallback<JSONArray> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("did", model);
            params.put("type", type);
            params.put("key", key);
            params.put("time_start", time_start);
            params.put("time_end", time_end);
            params.put("limit", limit);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailed(-1, e.toString());
                return;
            }
        }
        // String.valueOf sends the JSON text of params as the request body, on the same net model
        // the delete uses.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(DEVICE_DATA_GET_URL)
                .params(String.valueOf(params))
                .model(ILNetModel.MODEL_2)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // getJSONArray throws if result is missing or is not an array, and that case
                    // ends in the -1 failure path below.
                    JSONArray ret = response.getJSONArray("result");             // 左侧字段名result是固定的，与协议有关
                    callback.onSuccess(ret);
                } catch (JSONException e) {
                    callback.onFailed(-1, e.toString());
                }
            }
        });
    }

    /**
     * 后台接口
     * 批量删除注解数据
     */
    @Override
    public void deleteAlarmDeviceData(List<AlarmItem> alarmItems, ImiCallback<JSONObject> callback) {
        JSONArray params = new JSONArray();
        try {
            // Null entries are skipped, so an empty or all-null list still sends an empty array
            // [].
            for (int i = 0; i < alarmItems.size(); i++) {
                AlarmItem alarmItem = alarmItems.get(i);
                if (alarmItem != null) {
                    JSONObject object = new JSONObject();
                    object.put("did", alarmItem.did);
                    object.put("type", alarmItem.type);
                    object.put("key", alarmItem.key);
                    // Integer division truncates the time: 90500 is sent as 90.
                    object.put("time", alarmItem.time / 1000L);
                    params.put(object);
                }
            }
        } catch (JSONException e) {
            // A build failure reports -1001 with no text and returns before any request is made.
            callback.onFailed(-1001, null);
            return;
        }
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(DEVICE_DATA_DEL_URL)
                .params(String.valueOf(params))
                .model(ILNetModel.MODEL_2)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // No field is extracted here; the caller receives the entire parsed reply.
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    callback.onFailed(-1, e.toString());
                }
            }
        });
    }

    @Override
    public void getEventPageLst(Integer pageType, long step, String did, long firstid, int limit, int type, ImiCallback<JSONObject> callback) {

    }

    @Override
    public void getDevPictureFileAll(String did, long startT, long endT, int flag, int page, ImiCallback<JSONArray> callback) {

    }


    @Override
    public void getAlarmDeviceDataAll(int queryType, String eventType, long time_start, String id, long time_end, ImiCallback<JSONArray> callback) {

    }

    @Override
    public void getAlarmDeviceData(String type, String key, long time_start, String model, long time_end, int limit, int page, ImiCallback<JSONArray> callback) {

    }

    @Override
    public void getAlarmDeviceDataAll(String type, long time_start, String model, long time_end, ImiCallback<JSONArray> callback) {

    }

    @Override
    public void deleteDevPictureFileByID(String id, List<String> lstid, ImiCallback<Integer> callback) {

    }

    @Override
    public void deleteAllDevPictureFileByID(String id, int time, List<String> lstid, ImiCallback<Integer> callback) {

    }

    @Override
    public void deleteDevPictureFileByPicID(String id, List<String> lstid, ImiCallback<Integer> callback) {

    }

    @Override
    public void deleteVideoDataAll(String id, List<String> lstid, ImiCallback<Integer> callback) {

    }

}
