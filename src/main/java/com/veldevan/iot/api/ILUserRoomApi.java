/*
 * Provides the home-id lookups of RoomApi. queryHomeId posts a default name to one endpoint, and
 * queryVirtualHomeId issues a GET to another. Each pulls the "homeId" field out of the result and
 * hands it to the callback, or forwards the ILException. queryHomeId also stores the id in
 * mHomeId, the only state the class holds. The other RoomApi methods have empty bodies, so they
 * send no request and never call their callback, and getRoomList returns null.
 */
package com.veldevan.iot.api;

import android.util.ArrayMap;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.iot.api2.RoomApi;
import com.veldevan.iot.model.RoomDeviceData;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.veldevan.link.telvelia.model.WallPaper;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

public class ILUserRoomApi implements RoomApi {
    private static final String TAG = ILUserRoomApi.class.getSimpleName();

    /**
     * Starts as null and is overwritten by every successful queryHomeId reply.
     */
    private String mHomeId;


    @Override
    public void queryHomeId(String name, final ILCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // parseMap2JSON turns this map into a body such as {"defaultName":"Home"}.
        params.put("defaultName", name);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/receive")
                .params(ILJsonUtils.parseMap2JSON(params))
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The field is updated before the callback runs, so it already holds the new id
                // when onSuccess is called.
                mHomeId = ILJsonUtils.parseResultString(result, "homeId");
                Ilog.d(TAG, "queryHomeId success: " + result);
                callback.onSuccess(mHomeId);
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "queryHomeId failed: " + exception.toString());
                callback.onFailed(exception);
            }
        });
    }

    @Override
    public void queryVirtualHomeId(String deviceId, final ILCallback<String> callback) {

        // A GET with no parameters; its result is returned without touching mHomeId.
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/receive/no-init")
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Same "homeId" extraction as queryHomeId, but the value is kept local.
                String homeId = ILJsonUtils.parseResultString(result, "homeId");
                Ilog.i(TAG, "queryVirtualHomeId  homeId: " + homeId);
                callback.onSuccess(homeId);
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "queryVirtualHomeId onException： " + exception.toString());
                callback.onFailed(exception);
            }
        });
    }

    @Override
    public void queryRoomList(boolean useCache, String defaultRoomName, ILCallback<List<RoomBean>> callback) {

    }

    @Override
    public void getAllCamera(ILCallback<List<DeviceInfo>> callback) {

    }

    @Override
    public void createRoom(String wallPaperId, String name, boolean isDefault, ILCallback<Object> callback) {

    }

    @Override
    public void updateRoom(String wallPaperId, String roomId, String name, boolean isDefault, ILCallback<Object> callback) {

    }

    @Override
    public void deleteRoom(String roomId, ILCallback<Object> callback) {

    }

    @Override
    public void sortRoom(List<String> roomIds, ILCallback<Object> callback) {

    }

    @Override
    public void getWallPaper(ILCallback<List<WallPaper>> callback) {

    }

    @Override
    public void transferRoom(String targetRoomId, List<String> deviceIds, ILCallback<Object> callback) {

    }

    @Override
    public void getRoomDevice(String roomId, int pageNo, int pageSize, ILCallback<RoomDeviceData> iloriginalcallback) {

    }

    @Override
    public void roomManage(ILCallback<RoomTotalResultData> callback) {

    }

    @Override
    public ArrayList<RoomBean> getRoomList() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public void reset() {

    }
}
