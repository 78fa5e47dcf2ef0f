/*
 * Returns the fixed IMI room id from RoomEvent when the OEM settings enable rooms, and null
 * otherwise.
 */
package com.aliyun.iot.commonapp.base.channel;

import com.aliyun.iot.commonapp.base.constants.RoomEvent;
import com.veldevan.comm.util.OEMUtils;

public class IMIChannelHelper {

    public static String getRoomForImi(){
        if(OEMUtils.getOemUtils().isOpenRoom()){
            return RoomEvent.ROOM_FOR_IMIID;
        }else {
            return null;
        }
    }
}
