/*
 * Plain data holder for one event picture, with public fields filled by its creator and read by
 * EventPictureInfoAdapter.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

public class EventPictureInfo {
    public String eventId;
    public int eventType;
    public String pictureUrl;
    public String iotId;
    public String pictureTime;
    public String pictureTimeUTC;
    public String pictureId;
    public String eventTypeName;
    public String fileName;
    public String thumbUrl;
}
