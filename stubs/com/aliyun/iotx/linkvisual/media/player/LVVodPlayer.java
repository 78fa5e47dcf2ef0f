/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): the player of
 * recordings in the cloud ("cloud:<file name>") or on the camera's card ("local:<start>-<end>"),
 * whose frames come from LVStreamSource; see LVBasePlayer. The last frame ends the stream.
 */
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;

public class LVVodPlayer extends LVBasePlayer {
    private volatile ILVVodPlayerCompletionListener completionListener;
    private int playbackSpeed = 1;

    public LVVodPlayer(Context context) {
        super(context);
    }

    public void setDataSourceByCloudRecordFileName(String iotId, String fileName, int offsetTime) {
        this.iotId = iotId;
        this.source = "cloud:" + fileName;
        if (offsetTime > 0) {
            seekTo(offsetTime * 1000L);
        }
    }

    public void setDataSourceByLocalRecordTime(String iotId, int startTime, int endTime, int offsetTime, int recordType) {
        this.iotId = iotId;
        this.source = "local:" + startTime + "-" + endTime;
        if (offsetTime > 0) {
            seekTo(offsetTime * 1000L);
        }
    }

    /**
     * This stub only stores the speed and plays every stream at the same fixed frame pace, where
     * the real player changes how fast the recording plays.
     */
    public void setPlaybackSpeed(int speed) {
        this.playbackSpeed = speed;
    }

    public void setVodCompletionListener(ILVVodPlayerCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    protected boolean endsAtLastFrame() {
        return true;
    }

    @Override
    protected void onStreamEnded() {
        ILVVodPlayerCompletionListener listener = completionListener;
        if (listener != null) {
            listener.onCompletion();
        }
    }
}
