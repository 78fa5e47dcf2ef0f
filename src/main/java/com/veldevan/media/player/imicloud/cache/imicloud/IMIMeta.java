/*
 * Describes one video segment of a cloud session. It holds where the segment lives remotely
 * (bucket, product key, video path and related keys), its index and duration in playback order,
 * its byte size and a download state string taken from DOWNLOAD_STATUS. initTsAttributes fills the
 * core fields in one call and resets the size to 0; the size and state are set later through their
 * setters. getIndexName and getProxyUrl turn the index into a local file name and into a URL on a
 * local proxy host and port that carries the encoded remote address and the session id. Instances
 * sort by their name field.
 */
package com.veldevan.media.player.imicloud.cache.imicloud;

import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import java.io.Serializable;
import java.util.Locale;

public class IMIMeta implements Comparable<IMIMeta>, Serializable {

    public static final String FILE_NAME = "seg_converter";//自定义文件命名

    public interface DOWNLOAD_STATUS {
        String WAIT = "WAIT";
        String FAIL = "FAIL";
        String DOWNLOADING = "DOWNLOADING";
        String FINISH = "FINISH";
    }

    private int index;//ts索引
    /**
     * IMICloudVideo.getCachedSizeFromIndex adds these values up, so a segment whose size was never
     * set with setTsSize adds nothing.
     */
    private long tsSize;//ts大小，初始化时为0
    private String name;//用于排序
    private String downloadState;//下载状态，取值见 DOWNLOAD_STATUS
    private String productKey;//该ts所属Key
    private String bucket;
    private String videoPath;
    private String indexPath;//索引文件路径

    private String videoKey;
    private String thumbKey;
    private String indexKey;

    private long startTime;
    private long endTime;
    /**
     * IMICloudVideo adds these up from the front of its list to place a play time in a segment and
     * to compute elapsed time.
     */
    private float duration;//时间

    public String getBucket() {
        return bucket;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public float getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIndex() {
        return index;
    }

    public String getIndexKey() {
        return indexKey;
    }

    /**
     * Index 3 gives "seg_converter3.mp4". The same name ends every proxy URL, so segments with
     * equal indices map to the same file name.
     */
    public String getIndexName() {
        return FILE_NAME + index + ".mp4";
    }

    public String getIndexPath() {
        return indexPath;
    }

    public String getName() {
        return name;
    }

    public String getProductKey() {
        return productKey == null ? "" : productKey;
    }

    public String getProxyUrl(String ip, int port, String sessionId) {

        // The remote address is this fixed prefix followed by the segment's video path, and it is
        // passed through LocalProxyUtils.encodeUri before being placed in the path.
        String uri = "https://media-proxy.example/" + videoPath;

        // With port 8080, session s1 and index 3, the result is the ip, then ":8080/", the encoded
        // address, "&telveliaShd&/s1/seg_converter3.mp4". Locale.US keeps the port as plain ASCII
        // digits.
        String encodeUri=LocalProxyUtils.encodeUri(uri);

        // Layout is host:port/encoded-uri&telveliaShd&sessionId/file name; the marker splits the
        // encoded upstream address from the session part.
        return String.format(Locale.US, "http://%s:%d/%s%s/%s/%s",
                ip,
                port,
                encodeUri,
                "&telveliaShd&",
                sessionId,
                getIndexName());
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public long getTsSize() {
        return tsSize;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Sets the fields needed to fetch and place the segment and zeroes tsSize, so calling it again
     * on a used instance discards its recorded size. Name, download state, times, index path,
     * thumb key and index key keep their values.
     */
    public void initTsAttributes(String videoPath,  //视频地址
                                 String videoKey,   //视频key
                                 int index,         //索引（第几个ts）
                                 float duration,    //时长
                                 String bucket,     //桶
                                 String productKey  //指定云服务
    ) {
        this.bucket = bucket;
        this.videoPath = videoPath;
        this.videoKey = videoKey;
        this.duration = duration;
        this.index = index;

        this.tsSize = 0;
        this.productKey = productKey;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Takes whole numbers only, while initTsAttributes accepts fractional durations.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public void setTsSize(long tsSize) {
        this.tsSize = tsSize;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        return "IMIMeta{" +
                "mIndex=" + index +
                ", mTsSize=" + tsSize +
                ", name='" + name + '\'' +
                ", localDone=" + downloadState +
                ", productKey='" + productKey + '\'' +
                ", bucket='" + bucket + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", indexPath='" + indexPath + '\'' +
                ", videoKey='" + videoKey + '\'' +
                ", thumbKey='" + thumbKey + '\'' +
                ", indexKey='" + indexKey + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                '}';
    }

    @Override
    public int compareTo(IMIMeta other) {
        // Orders by the name string, which only setName assigns, so every segment being sorted
        // needs a name set first.
        return name.compareTo(other.name);
    }
}
