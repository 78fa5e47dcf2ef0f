/*
 * Holds the reply to a cloud event-storage session request: a token and a list of RowsBean rows,
 * each describing one stored recording segment. Instances are filled through the setters.
 * IMICloudVideoUtils.parseImiCloudVideoInfo then walks getRows() in order and turns each row into
 * one playlist entry built from its duration, videoPath, videoKey and bucket. The class does no
 * checking of its own. A null or empty row list is handled by that caller, which reports a failure
 * instead of building a playlist.
 */
package com.veldevan.media.player.imicloud.cache.imicloud.bean;

import java.util.List;

public class VideoSessionInfo {

    /**
     * Row order matters: a row's position becomes the segment index passed to
     * IMIMeta.initTsAttributes, so row 0 is the first segment of the playlist. Null or empty is
     * allowed here, and the parser treats it as "DATA is null".
     */
    private List<RowsBean> rows;
    private String token;

    public List<RowsBean> getRows() {
        return rows;
    }

    public String getToken() {
        return token;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * One recorded segment. It holds storage keys and paths for the video, the index and the
     * thumbnail, a start and end time, and a set of boolean flags. parseImiCloudVideoInfo reads
     * only bucket, videoKey, videoPath and duration.
     */
    public static class RowsBean {

        private String bucket;
        private String videoKey;
        private String videoPath;
        private String indexKey;
        private String indexPath;
        private String thumbKey;
        private String thumbPath;
        /**
         * The parser reads this as milliseconds and divides it by 1000.0, so 4500 becomes a 4.5
         * second segment. The largest value across all rows becomes the playlist target duration.
         * As an int, it can hold at most about 24.8 days of milliseconds.
         */
        private int duration;
        private long startTime;
        private long endTime;
        private boolean move;
        private boolean animal;
        private boolean cry;
        private boolean car;
        private boolean humanFace;
        private boolean humanShape;
        private boolean goods;
        private boolean linger;

        public String getBucket() {
            return bucket;
        }

        public String getVideoKey() {
            return videoKey;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public String getIndexKey() {
            return indexKey;
        }

        public String getIndexPath() {
            return indexPath;
        }

        public String getThumbKey() {
            return thumbKey;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public int getDuration() {
            return duration;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public boolean isMove() {
            return move;
        }

        public boolean isAnimal() {
            return animal;
        }

        public boolean isCry() {
            return cry;
        }

        public boolean isCar() {
            return car;
        }

        public boolean isHumanFace() {
            return humanFace;
        }

        public boolean isHumanShape() {
            return humanShape;
        }

        public boolean isGoods() {
            return goods;
        }

        public boolean isLinger() {
            return linger;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setVideoKey(String videoKey) {
            this.videoKey = videoKey;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public void setIndexKey(String indexKey) {
            this.indexKey = indexKey;
        }

        public void setIndexPath(String indexPath) {
            this.indexPath = indexPath;
        }

        public void setThumbKey(String thumbKey) {
            this.thumbKey = thumbKey;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setMove(boolean move) {
            this.move = move;
        }

        public void setAnimal(boolean animal) {
            this.animal = animal;
        }

        public void setCry(boolean cry) {
            this.cry = cry;
        }

        public void setCar(boolean car) {
            this.car = car;
        }

        public void setHumanFace(boolean humanFace) {
            this.humanFace = humanFace;
        }

        public void setHumanShape(boolean humanShape) {
            this.humanShape = humanShape;
        }

        public void setGoods(boolean goods) {
            this.goods = goods;
        }

        public void setLinger(boolean linger) {
            this.linger = linger;
        }
    }
}
