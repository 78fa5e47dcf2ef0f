/*
 * Lists the picture and video URLs of one media field. Both lists start null and stay null until
 * set, so readers must check each one.
 */
package com.veldevan.imifeedbackmodule.net.bean;

import java.util.List;

/**
 * The "media" field of a feedback or a message: the URLs of its pictures and videos.
 */
public class FeedbackMediaBean {
    private List<String> images;
    private List<String> videos;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getVideos() {
        return videos;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }
}
