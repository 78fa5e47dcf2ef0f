/*
 * A plain holder with public fields for one media slot; the class comment gives each mAudioType
 * value.
 */
package com.veldevan.imifeedbackmodule.net.bean;

/**
 * One entry of the feedback media strip. mAudioType: 0 the "add picture" slot, 1 the "add video"
 * slot, 2 a picture, 3 a video; path is the local file or the URL shown, uploadUri where it is put.
 */
public class AudioBean {
    public int mAudioType;
    public String path;
    public String uploadUri;
}
