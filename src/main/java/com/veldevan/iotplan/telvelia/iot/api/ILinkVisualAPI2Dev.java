/*
 * Every method ends in a callback and none takes an iotId, so the device comes from the
 * implementing object. The calls line up with LinkVisualAPI methods of the same purpose, minus
 * their iotId argument.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;

/**
 * The camera cloud's calls that act on one device; the device is the one the implementation is
 * bound to.
 */
public interface ILinkVisualAPI2Dev {

    void addEventRecordPlan2Dev(String planId, int eventRecordElement, ILRequestCallback callback);

    void capture(ILRequestCallback cb);

    void deleteDevPictureFile(String eventId, long ts, ILRequestCallback cb);

    void deleteEventRecordPlan2Dev(int eventRecordElement, ILRequestCallback callback);

    void getDevPictureFileById(List<String> pictureIds, int type, ILRequestCallback cb);

    /**
     * idx here stands where LinkVisualAPI.getEventRecordPlan2Dev takes a streamType.
     */
    void getEventRecordPlan2Dev(int idx, ILRequestCallback callback);

    void giveMember(ILRequestCallback cb);

    void queryDevPictureFileList(long beginTime, long endTime, int page, int size, int direction, int listDir, ILRequestCallback cb);

    /**
     * eventId is an Integer, so it can be null; LinkVisualAPI.queryEventLst leaves eventType out
     * of the request when it is null.
     */
    void queryEventLst(long beginTs, long endTs, Integer eventId, int orderBy, int skip, ILRequestCallback callback);

    void queryMonthVideos(String yearAndMonth, ILRequestCallback cb);

    /**
     * The time range is in int values, as LinkVisualAPI.queryVideoLst takes them, unlike the long
     * times of the other queries.
     */
    void queryVideoLst(int videoType, int beginTs, int endTs, int pageNum, int pageSize, int sortType, boolean isByTriggerTime, ILRequestCallback callback);
}
