/*
 * Declares home and room management: reading a room list and default-room devices directly, and
 * creating, renaming, deleting, sorting and moving devices between rooms asynchronously through
 * ILCallback. reset clears whatever the implementation holds.
 */
package com.veldevan.independent.iot;

import androidx.annotation.NonNull;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.veldevan.link.telvelia.model.WallPaper;

import java.util.ArrayList;
import java.util.List;

public interface ICommUserRoomManager {

    ArrayList<RoomBean> getRoomList();

    void roomManage(ILCallback<RoomTotalResultData> callback);

    void createRoom(String roomName, String homeId, boolean isDefault, ILCallback<Object> callback);

    void deleteRoom(String roomId, ILCallback<Object> callback);

    void updateRoom(String roomId, String roomName, String homeId, boolean isDefault, ILCallback<Object> callback);

    void transferRoom(String roomId, List<DeviceInfo> roomList, ILCallback<Object> callback);

    /**
     * The list order of room ids gives the desired sort order.
     */
    void sortRoom(List<String> roomIdList, ILCallback<Object> callback);

    /**
     * forceUpdate asks for fresh data rather than a held copy.
     */
    void queryRoomList(boolean forceUpdate, String homeId, ILCallback<List<RoomBean>> callback);

    void queryHomeId(String deviceId, ILCallback<String> callback);

    void getWallPaper(ILCallback<List<WallPaper>> callback);

    void getAllCamera(ILCallback<List<DeviceInfo>> callback);

    /**
     * homeId must not be null, and roomId is an int here although the other room methods take a
     * String id.
     */
    void getRoomDevice(@NonNull String homeId, int roomId, int sort, ILCallback<List<DeviceInfo>> callback);

    List<DeviceInfo> getDefaultRoomDevice();

    void reset();
}
