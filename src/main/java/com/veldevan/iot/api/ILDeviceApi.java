/*
 * Wraps the cloud device endpoints for binding, listing, room listing, unbinding and renaming
 * devices. Each method builds a JSON request body and pairs it with an endpoint path in an
 * ILNetItem. It hands that item to the shared ILNetKit instance, and the anonymous
 * ILRequestCallback either turns the reply into a model for the caller or forwards the ILException
 * unchanged. Bind reads its reply through onSuccess, while the listing, unbind and rename calls
 * override onResponse and pull the "result" field out of the raw response themselves where they
 * need it. Renaming is the only call that also updates locally cached device state.
 */
package com.veldevan.iot.api;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.api2.ImiDeviceApi;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.iot.model.RoomDeviceData;
import com.veldevan.link.telvelia.model.ILDeviceInfo;
import com.veldevan.link.telvelia.model.TelveLiaBindSuccessResult;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ILDeviceApi implements ImiDeviceApi {
    private static final String TAG = ILDeviceApi.class.getSimpleName();

    @Override
    public void bindIMIDevice(String deviceName, String cid, String pid, String modelId, JSONObject extraInfo, @NonNull final ILCallback<TelveLiaBindSuccessResult> callback) {

        // The body maps the arguments onto server field names: cid is sent as "nickName", pid as
        // "productKey" and modelId as "categoryKey", and extraInfo is nested as an object.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceName", deviceName);
        jsonObject.put("nickName", cid);
        jsonObject.put("productKey", pid);
        jsonObject.put("categoryKey", modelId);
        jsonObject.put("extraInfo", extraInfo);
        Ilog.i(TAG, "bindImiAppDevice params:" + jsonObject);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/bind/v2")
                .params(String.valueOf(jsonObject))
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(exception);
            }

            @Override
            public void onSuccess(String data) {
                // The whole data string is parsed into TelveLiaBindSuccessResult and passed on to
                // the caller without a null check.
                TelveLiaBindSuccessResult dto = ILJsonUtils.fromJson(data, TelveLiaBindSuccessResult.class);
                callback.onSuccess(dto);
            }
        });
    }

    @Override
    public void getIMIDevices(final ILCallback<List<ILDeviceInfo>> callback, String tenantId, int page, int pageSize) {
        // Fails fast before any request when callback is null, since every outcome of this call is
        // reported only through it.
        ILCheckUtils.checkNotNull(callback, "IMICallback is null.");
        JSONObject jsonObject = new JSONObject();
        // Only negative values are replaced: page -3 becomes 1 and pageSize -1 becomes 100, while
        // 0 is sent as given.
        page = page < 0 ? 1 : page;
        pageSize = pageSize < 0 ? 100 : pageSize;
        jsonObject.put("pageNo", page);
        jsonObject.put("pageSize", pageSize);
        // groupId is left out of the body entirely when tenantId is null, rather than sent as
        // null.
        if (tenantId != null) {
            jsonObject.put("groupId", tenantId);
        }

        ILNetItem netItem = new ILNetItem.Builder()
                .params(String.valueOf(jsonObject))
                .apiUrl("api/app_device/devices")
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "getIMIRoomDevice exception: " + exception.getMessage());
                callback.onFailed(exception);
            }

            @Override
            public void onResponse(String response) {
                Ilog.d(TAG, "getIMIDevices response: " + response);
                // The device array sits under "result"; an empty array skips the loop and an empty
                // list is passed to onSuccess.
                String listStr = ILJsonUtils.parseResultString(response, "result");
                List<ILDeviceInfo> list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(listStr);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into text and parsed into ILDeviceInfo,
                            // so the list keeps the server's order.
                            ILDeviceInfo telveLiaBindSuccessResult = ILJsonUtils.fromJson(String.valueOf(jsonArray.getJSONObject(i)), ILDeviceInfo.class);
                            list.add(telveLiaBindSuccessResult);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed array is reported as code -10000 with the parser message; the
                    // return keeps onSuccess from also firing.
                    callback.onFailed(new ILException(-10000, e.getMessage()));
                    return;
                }
                callback.onSuccess(list);
            }
        });
    }

    @Override
    public void getIMIRoomDevice(@NonNull final ILCallback<List<ILDeviceInfo>> callback, String roomId, int pageNo, int pageSize) {
        // Unlike getIMIDevices, pageNo and pageSize are sent exactly as given, with no defaults
        // for negative values.
        JSONObject object = new JSONObject();
        object.put("pageNo", pageNo);
        object.put("pageSize", pageSize);
        object.put("roomId", roomId);

        ILNetItem item = new ILNetItem.Builder()
                .params(String.valueOf(object))
                .apiUrl("api/app/home/room/device")
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getIMIRoomDevice exception: " + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onResponse(String response) {
                Ilog.d(TAG, "getIMIRoomDevice response: " + response);
                String body = ILJsonUtils.parseResultString(response, "result");
                // The result object is parsed as RoomDeviceData and flattened with getAllDevices;
                // a null parse is reported as failure code -10000 instead of a success with no
                // list.
                RoomDeviceData roomDevice = ILJsonUtils.fromJson(body, RoomDeviceData.class);
                if (roomDevice != null) {
                    List<ILDeviceInfo> data = roomDevice.getAllDevices();
                    callback.onSuccess(data);
                } else {
                    callback.onFailed(new ILException(-10000, "roomDevice is null ."));
                }
            }
        });
    }

    @Override
    public void removeIMIDevice(@NonNull final ILCallback<String> callback, String iotId, boolean isAli) {
        // The unbind body is a JSON array holding one object, for example
        // [{"iotId":"x","isAli":true}]. org.json.JSONObject is named in full because the fastjson
        // JSONObject is imported.
        JSONArray pm = null;
        try {
            org.json.JSONObject object = new org.json.JSONObject();
            object.put("iotId", iotId);
            object.put("isAli", isAli);
            pm = new JSONArray();
            pm.put(object);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_device/unbind")
                .params(String.valueOf(pm))
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "removeIMIDevice exception: " + exception.toString());
                callback.onFailed(exception);
            }

            @Override
            public void onResponse(String response) {
                Ilog.d(TAG, "removeIMIDevice result: " + response);
                // The raw response string is passed on unparsed.
                callback.onSuccess(response);
            }
        });
    }

    /**
     * 修改设备昵称
     *
     * @param callback 回调
     * @param iotId    设备iotId
     * @param nickname 新昵称
     * @param isAli    【true：阿里设备，false：非阿里设备】
     */
    @Override
    public void renameIMIDevice(@NonNull final ILCallback<String> callback, final String iotId, final String nickname, boolean isAli) {
        JSONObject object = new JSONObject();
        object.put("iotId", iotId);
        object.put("nickName", nickname);
        object.put("isAli", isAli);

        // Sent as a PUT; it is the only call in this class that sets a method on the builder.
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_device/nickname")
                .params(object.toString())
                .method(ILHTTPMethod.PUT)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onResponse(String response) {
                Ilog.i(TAG, "renameIMIDevice result: " + response);
                // The cached DeviceInfo is looked up by iotId; a missing entry is only logged, and
                // the caller still gets onSuccess.
                DeviceInfo dev = ILIotKit.getDeviceManager().getDev(iotId);
                if (dev != null) {
                    // The change event must fire before setNickName so that it carries the old
                    // name from dev.getNickName() alongside the new one; swapping these lines
                    // would report the new name twice. updateDev then writes the changed object
                    // back to the device manager.
                    DeviceInfoChangeManager.getInstance(iotId).firePropertyChange("nickName", dev.getNickName(), nickname);
                    dev.setNickName(nickname);
                    ILIotKit.getDeviceManager().updateDev(dev);
                } else {
                    Ilog.e(TAG, " renameDevice dev == nul " + response + " did " + iotId);
                }
                // Runs after the cache update, so callers that read the device manager inside
                // onSuccess already see the new nickname.
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "renameIMIDevice exception: " + exception.toString());
                callback.onFailed(exception);
            }
        });
    }
}
