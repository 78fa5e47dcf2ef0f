/*
 * Holds the reply of the people tags query, one entry per file with the tags found in it, filled
 * through its setters.
 */
package com.melvenex.cameralib.ui.alarm.source;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the tags query: for each asked file, the detection tags found in it (an empty or
 * missing list means nobody was seen).
 */
public class DetectionResult {

    private List<DetectionTagsBean> detectionTags;

    /**
     * Never returns null: a reply without the list reads as empty.
     */
    public List<DetectionTagsBean> getDetectionTags() {
        // The empty list is new on each call and is not stored, so adding to it changes nothing
        // here.
        return detectionTags == null ? new ArrayList<>() : detectionTags;
    }

    public void setDetectionTags(List<DetectionTagsBean> detectionTags) {
        this.detectionTags = detectionTags;
    }

    public static class DetectionTagsBean {
        private String fileId;
        private List<String> tags;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public List<String> getTags() {
            // Unlike the outer list, this one is returned as stored and may be null.
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
    }
}
