/*
 * Base for decoders that read VideoFrame objects from the frame queue owned by the attached
 * VideoGLTextureView. pollVideoFrame fetches without waiting, and when it finds 120 queued frames
 * it discards frames up to the next I-frame. takeVideoFrame blocks for a frame and then sleeps to
 * pace output according to the backlog. Both pass the frame's isReal and isWartTime flags to the
 * view before returning, and both return null when no view is set.
 */
package com.veldevan.decoder;

import android.content.Context;

import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.performance.FpsHelper;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.xiaomi.fastvideo.VideoFrame;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class VideoFrameDecoder implements VideoFrameCallback {

    protected Context context;
    protected VideoGLTextureView videoSurface;
    protected volatile int photoWidth;
    protected volatile int photoHeight;
    protected volatile String label;
    protected boolean initialed;
    public FpsHelper mFpsHelper;

    /**
     * 记录上一帧时间戳，限制播放速度
     */
    private long lastFrameTime = 0;

    /**
     * 两帧之间最小延时
     */
    protected volatile int frameIntervalMs = 50;

    public void drawFrame() {

    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void clearBuffer() {
    }

    /**
     * A view that is not a VideoGLTextureView throws ClassCastException here.
     */
    public VideoFrameDecoder(PhotoGLTextureView videoTextureView) {
        this.videoSurface = (VideoGLTextureView) videoTextureView;
        initFpsHelper();
    }

    public VideoFrameDecoder() {
        initFpsHelper();
    }

    /**
     * The tag is the runtime subclass name, so FPS output identifies the concrete decoder.
     */
    private void initFpsHelper() {
        mFpsHelper = new FpsHelper();
        mFpsHelper.setTagClassName(getClass().getSimpleName());

    }

    /**
     * No-op without a view; otherwise forwards the type with a null second argument.
     */
    public void changeDecoder(DecoderType.Type type) {
        if (videoSurface != null) {
            videoSurface.changeVideoFrameMode(type, null);
        }
    }

    //从队列里面获取一帧
    public VideoFrame pollVideoFrame() {

        if (videoSurface != null) {
            LinkedBlockingQueue<VideoFrame> frameQueue = videoSurface.getAVFrameQueue();
            // The size is read before polling, so a queue at exactly 120 triggers the skip even
            // though one frame is then taken.
            int queueLength = frameQueue.size();
            VideoFrame frame = videoSurface.getAVFrameQueue().poll();
            if (queueLength == 120) {
                // The loop keeps polling until it reaches a frame with isIFrame set, so the frame
                // returned after the skip is always an I-frame.
                while (frame == null || !frame.isIFrame) {
                    frame = frameQueue.poll();
                }
            }
            if (frame != null) {
                videoSurface.initWater(frame.isReal, frame.isWartTime);
            }
            return frame;
        } else {
            return null;
        }
    }

    public VideoFrame takeVideoFrame() throws InterruptedException {


        if (videoSurface != null) {

            VideoFrame frame = videoSurface.getAVFrameQueue().take();
            videoSurface.initWater(frame.isReal, frame.isWartTime);
            int curqueueLength = videoSurface.getAVFrameQueue().size();
            long curTimestamp = System.currentTimeMillis();
            // Gap since the previous take. lastFrameTime is set before any sleep, so the next gap
            // includes this call's sleep.
            long delat = curTimestamp - lastFrameTime;
            lastFrameTime = curTimestamp;

            long delay;

            //根据队列里视频积压情况，来补充延时
            if (curqueueLength > 30) {
                // With the default 50 ms interval, backlogs over 30, 20 and 10 frames give targets
                // of 30, 40 and 45 ms, so a longer queue drains faster.
                delay = frameIntervalMs - 20;
            } else if (curqueueLength > 20) {
                delay = frameIntervalMs - 10;
            } else if (curqueueLength > 10) {
                delay = frameIntervalMs - 5;
            } else {
                // A short backlog uses a fixed 50 ms, not frameIntervalMs.
                delay = 50;
            }

            // Sleeps only for the rest of the target: with 25 frames queued the target is 40 ms,
            // so a take 12 ms after the previous one sleeps 28 ms.
            if (delat < delay) {
                try {
                    Thread.sleep(delay - delat);
                } catch (InterruptedException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return frame;
        } else {
            return null;
        }
    }

    public void initial() {
        initialed = true;
    }

    /**
     * Returns the decoder to the uninitialised state; label becomes empty, not null.
     */
    public void release() {
        initialed = false;
        label = "";
    }

    public boolean isInitialed() {
        return initialed;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public void setVideoSurfaceView(VideoGLTextureView videoGLSurfaceView) {
        this.videoSurface = videoGLSurfaceView;
    }


}
