/*
 * Holds one page of room results, with paging numbers and camera and shared-device counts.
 */
package com.veldevan.link.telvelia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomTotalResultData implements Serializable {

    public  List<RoomBean> items;
    public int total;
    public int pageNo;
    public int pageSize;
    public int cameraCount;
    public int shareDevice;

    public   List<RoomBean> getItems() {

        // Returns a new empty list when items is null, so callers can loop without a null check.
        return items==null? new ArrayList<>() :items;
    }

    public void setItems( List<RoomBean> items) {
        this.items = items;
    }

}
