/*
 * Models one cloud playback session as an ordered list of segment records (IMIMeta), identified by
 * a session id. Segments are appended with addTs in playback order. The time and size queries walk
 * that list from the front, adding up each segment's duration or byte size, so a list index also
 * marks a position in playback. getTsIndex maps a play time to a segment, getDuration(int) and
 * getCachedSizeFromIndex turn a range of indices back into elapsed time and bytes, and
 * getTsIMIMeta finds a segment by its URL. curTsIndex, sequence, version and targetDuration are
 * only stored for callers; the queries don't read them.
 */
package com.veldevan.media.player.imicloud.cache.imicloud;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMICloudVideo implements Serializable {

    private float targetDuration;//最大分片时间
    private int sequence = 0;//第一个ts的标识
    private int version = 3;//协议版本号

    private String sessionId;//请求参数的SessionId

    /**
     * Returns the stored list itself rather than a copy, so a caller that changes it changes this
     * video's segments.
     */
    public List<IMIMeta> getTsList() {
        return tsList == null ? new ArrayList<>() : tsList;
    }


    private List<IMIMeta> tsList;//ts列表
    private int curTsIndex;//当前ts索引

    public IMICloudVideo(String sessionId) {
        this.sessionId = sessionId;
        tsList = new ArrayList<>();
    }

    public void addTs(IMIMeta meta) {
        tsList.add(meta);
    }

    @Override
    public boolean equals(Object obj) {
        // Two videos are equal only when this one has a non-null session id that equals the
        // other's; no other field is compared.
        if (obj instanceof IMICloudVideo) {
            IMICloudVideo video = (IMICloudVideo) obj;
            // 判断sessionId 是否相等
            if(this.sessionId!=null){
              return  this.sessionId.equals(video.sessionId);
            }
        }
        return false;
    }

    // 从 fromIndex 到 toIndex 已缓存的ts大小
    public long getCachedSizeFromIndex(int fromIndex, int toIndex) {
        long cachedSize = 0;//已缓存的ts大小
        // The range must start below the last index, while toIndex may run past the end and is cut
        // to the last segment below. Example: segments of 100, 200, 300 and 400 bytes with
        // fromIndex 1 and toIndex 9 give 200 + 300 + 400 = 900.
        if (tsList.size() <= 0 || fromIndex < 0 || fromIndex >= tsList.size() - 1 || toIndex < 0) {
            return cachedSize;
        }
        if (fromIndex > toIndex) {
            return cachedSize;
        }
        // toIndex 不超过最后一个ts
        toIndex = toIndex > tsList.size() - 1 ? tsList.size() - 1 : toIndex;
        for (int i = fromIndex; i <= toIndex; i++) {
            IMIMeta meta = tsList.get(i);
            cachedSize = cachedSize + meta.getTsSize();
        }
        return cachedSize;
    }

    public int getCurTsIndex() {
        return curTsIndex;
    }

    public long getDuration() {
        long result = 0;
        for (IMIMeta ts : tsList) {
            // Each partial sum is cut to a whole number before the next duration is added, so
            // durations 2.5 and 2.5 give 2, then 4.
            result = (long) (result + ts.getDuration());
        }
        return result;
    }

    public int getSequence() {
        return sequence;
    }

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public float getTargetDuration() {
        return targetDuration;
    }

    // 根据 url 获取 ts
    public IMIMeta getTsIMIMeta(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (IMIMeta meta : tsList) {
            // Returns the first segment in list order whose video path occurs anywhere inside the
            // given URL.
            if (url.contains(meta.getVideoPath())) {
                return meta;
            }
        }
        return null;
    }

    /**
     * 根据当前播放的时间，获取当前即将要播放的ts的索引
     *
     * @param time 当前播放的时间
     * @return ts的索引，未找到时为0
     */
    public int getTsIndex(long time) {
        long totalMs = 0;
        int index = 0;
        for (IMIMeta meta : tsList) {
            // Each segment covers a half-open span, from its start up to but not including its
            // end, in the duration unit. With durations 10, 10 and 10, time 15 gives index 1 and
            // time 20 gives index 2; a time past the end and an empty list both give 0.
            if (time >= totalMs && time < totalMs + meta.getDuration()) {
                return index;
            }
            totalMs = (long) (totalMs + meta.getDuration());
            index++;
        }
        return 0;
    }

    public int getVersion() {
        return version;
    }

    public void printTsInfo() {
        for (int i = 0; i < tsList.size(); i++) {
            Log.i("printTsInfo", "" + tsList.get(i));
        }
    }

    public void setCurTsIndex(int curTsIndex) {
        this.curTsIndex = curTsIndex;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTargetDuration(float targetDuration) {
        this.targetDuration = targetDuration;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "IMICloudVideo{" +
                "mTargetDuration=" + targetDuration +
                ", mSequence=" + sequence +
                ", mVersion=" + version +
                ", sessionId='" + sessionId + '\'' +
                ", mTsList=" + tsList +
                ", mCurTsIndex=" + curTsIndex +
                '}';
    }

    public long getDuration(int index) {
        long result = 0;
        if (index >= 0 && tsList.size() > 0) {
            // The result is the elapsed time at the end of segment index, that segment included,
            // and an index at or past the last segment gives the whole length. With durations 4, 6
            // and 5, index 1 gives 10 and index 7 gives 15; a negative index or an empty list
            // gives 0.
            if (index >= tsList.size() - 1) {
                return getDuration();
            }
            for (int i = 0; i <= index; i++) {
                result = (long) (result + tsList.get(i).getDuration());
            }
        }
        return result;
    }
}
