/*
 * Declares home and room operations: resolving home ids, listing, creating, updating, deleting,
 * sorting and moving rooms, and listing room devices, cameras and wallpapers, with results
 * reported through ILCallback.
 */
package com.veldevan.iot.api2;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.model.RoomDeviceData;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.veldevan.link.telvelia.model.WallPaper;

import java.util.ArrayList;
import java.util.List;

public interface RoomApi {

    void queryHomeId(String defaultName, ILCallback<String> ilCallback);

    void queryVirtualHomeId(String owenerId, ILCallback<String> ilCallback);

    void queryRoomList(boolean useCache, String defaultRoomName, ILCallback<List<RoomBean>> ilCallback);

    /**
     * createRoom and updateRoom both carry a needQuery flag alongside the change itself;
     * deleteRoom has no such flag.
     */
    void createRoom(String parentId, String roomName, boolean needQuery, ILCallback<Object> ilCallback);

    void updateRoom(String roomId, String roomName, String wallPaperId, boolean needQuery, ILCallback<Object> ilCallback);

    void deleteRoom(String roomId, ILCallback<Object> ilCallback);

    void getRoomDevice(String filter, int page, int limit, ILCallback<RoomDeviceData> ilCallback);

    void getAllCamera(ILCallback<List<DeviceInfo>> ilCallback);

    void transferRoom(String newFloorId, List<String> list, ILCallback<Object> ilCallback);

    void sortRoom(List<String> list, ILCallback<Object> ilCallback);

    void getWallPaper(ILCallback<List<WallPaper>> ilCallback);

    void roomManage(ILCallback<RoomTotalResultData> ilCallback);

    /**
     * reset and getRoomList are the only synchronous members here; getRoomList returns the
     * concrete ArrayList type rather than List.
     */
    void reset();

    ArrayList<RoomBean> getRoomList();
}
