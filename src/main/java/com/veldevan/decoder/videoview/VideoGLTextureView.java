/*
 * Shows decoded video on a GL texture view. Decoded VideoFrame objects wait in a bounded queue,
 * and a VideoFrameDecoder built by a pluggable creator draws them on each drawFrame. Decoder
 * setup, pause, resume, render or decoder swaps, filter changes, snapshots and YUV file saving or
 * loading are handed to the inherited queue rather than run inline by the caller. The inherited
 * flags isInitial and mIsResume record whether the decoder is initialised and resumed, so repeated
 * prepare or resume calls do not initialise it twice.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.decoder.IVideoFrameDecoderCreator;
import com.veldevan.decoder.VideoFrameDecoder;
import com.veldevan.decoder.VideoFrameDecoderHard;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;
import com.xiaomi.fastvideo.CorrectinglensDistortionFilter;
import com.xiaomi.fastvideo.Filter;
import com.xiaomi.fastvideo.LogUtil;
import com.xiaomi.fastvideo.VideoFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoGLTextureView extends PhotoGLTextureView {
    private static final String TAG = VideoGLTextureView.class.getSimpleName();
    public static final int FILTER_NONE = 0;
    public static final int FILTER_DISTORT_NONE = 1;
    public static final int FILTER_DISTORT_WATER = 2;
    /**
     * Last filter mode passed to applyFilter; updateFilterMode compares against it so a filter is
     * rebuilt only when the mode actually changes.
     */
    private int filterMode = FILTER_NONE;
    protected DistortCallBack distortCallBack;
    public VideoFrameDecoder mVideoFrameDecoder;
    public static final int VIDEO_QUEUE_SIZE = 120;
    /**
     * Bounded to VIDEO_QUEUE_SIZE frames, so putVideoFrame blocks the producer once 120 frames are
     * waiting.
     */
    protected LinkedBlockingQueue<VideoFrame> frameQueue = new LinkedBlockingQueue<VideoFrame>(VIDEO_QUEUE_SIZE);
    private final String yuvSuffix = ".yuv";
    private final String yuvExtension = ".yuv";
    /**
     * These three buffers wrap the Y, U and V planes most recently read by loadYuvFile and handed
     * to the YUV texture source.
     */
    public ByteBuffer yBuffer;
    public ByteBuffer uBuffer;
    public ByteBuffer vBuffer;
    public IVideoFrameDecoderCreator mVideoDecoderCreator;

    public VideoGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoGLTextureView(Context context, AttributeSet attrs, RenderType renderType) {
        super(context, attrs, renderType);
    }

    @Override
    protected void onDrawPrepare() {
        super.onDrawPrepare();
        Log.d(TAG, "initial:  mVideoFrameDecoder : " + mVideoFrameDecoder + " isInitial :" + isInitial);
        // Flushing before queueing means the decoder setup in runPendingRunnable starts from an
        // emptied frame queue and decoder buffer.
        flush();
        queue(() -> runPendingRunnable());
    }

    @Override
    public void changeRender(RenderType newRenderType) {
        super.changeRender(newRenderType);
        // A render change rebinds the current decoder by releasing and re-initialising it; with no
        // decoder nothing happens.
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.release();
            mVideoFrameDecoder.initial();
        }
    }


    public void changeVideoFrameMode(@NonNull DecoderType.Type videoFrameDecoderHard, @Nullable RenderType newRenderType) {
        // Render and decoder are swapped together through queue, so the old decoder is never
        // released in the middle of a caller's draw.
        queue(() -> applyRenderAndDecoder(newRenderType, videoFrameDecoderHard));
    }

    @Override
    public void clearQueue() {
        // Clears both the pending frames and the decoder's internal buffer, so no stale frame is
        // drawn after a pause, resume or release.
        if (frameQueue != null) {
            frameQueue.clear();
        }
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.clearBuffer();
        }
    }

    /**
     * 创建解码器
     */
    public VideoFrameDecoder createFrameDecoder(DecoderType.Type type) {
        // Returns null until setVideoFrameDecoder has supplied a creator; callers check for a null
        // decoder.
        if (mVideoDecoderCreator == null) {
            return null;
        }
        VideoFrameDecoder decoder = mVideoDecoderCreator.create(type);
        // The decoder is given this view so it can reach the frame queue and draw surface.
        decoder.setVideoSurfaceView(this);
        return decoder;
    }

    @Override
    public void drawFirstYuvFile(String rootPath) {
        if (rootPath == null) {
            return;
        }
        // Loading runs through queue, so the texture source is filled in the same queued context
        // as other rendering work.
        queue(() -> loadYuvFile(rootPath));
    }

    @Override
    public void drawFrame() {
        super.drawFrame();
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.drawFrame();
        }
    }

    @Override
    public LinkedBlockingQueue<VideoFrame> getAVFrameQueue() {
        return frameQueue;
    }

    @Override
    public float getChangeHeight() {
        if (renderType.getDisplayMode() == DisplayMode.Plane) {
            // Height for a 16:9 plane view, otherwise 4:3; for example, a measured width of 1280
            // gives 720 in plane mode and 960 otherwise.
            return mMeasureWidth / 16f * 9;
        }
        return mMeasureWidth / 4f * 3;
    }

    public VideoFrameDecoder getVideoFrameDecoder() {
        return mVideoFrameDecoder;
    }

    @Override
    public int getVideoHeight() {
        if (mVideoFrameDecoder != null) {
            return mVideoFrameDecoder.getPhotoHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (mVideoFrameDecoder != null) {
            return mVideoFrameDecoder.getPhotoWidth();
        }
        return 0;
    }

    @Override
    public void initWater(boolean isPlaneFrame, boolean isWater) {
        // updateFilterMode calls distortCallBack.isDistort(), so without a callback no filter
        // change is scheduled at all.
        if (distortCallBack == null) {
            return;
        }
        queue(() -> updateFilterMode(isPlaneFrame, isWater));
    }

    public boolean isGPUDecoder() {
        return mVideoFrameDecoder != null && mVideoFrameDecoder instanceof VideoFrameDecoderHard;
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause enter ");
        // Only the decoder release is queued; pauseDecoder checks isInitial itself, so pausing
        // twice releases once.
        queue(() -> pauseDecoder());
    }

    @Override
    public void onResume() {
        // Already resumed, for example right after runPendingRunnable set mIsResume, so a second
        // initialisation is skipped.
        if (mIsResume) {
            return;
        }
        LogUtil.d(TAG, "onResume  enter " + isInitial);
        flush();
        queue(() -> resumeDecoder());
    }

    @Override
    public void putVideoFrame(VideoFrame videoFrame) {
        try {
            // Blocks while the queue holds 120 frames; if interrupted, the frame is dropped and
            // all queued frames are cleared too.
            frameQueue.put(videoFrame);
        } catch (InterruptedException e) {
            Log.d(TAG, "putVideoFrame: ");
            clearQueue();
        }
    }

    @Override
    public void release() {
        // Flags are reset before the decoder is released so a later onDrawPrepare or onResume
        // initialises it again.
        super.release();
        clearQueue();
        isInitial = false;
        mIsResume = false;
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.release();
        }
        reset();
        // Calls the parent's onPause directly, bypassing this class's override, which would only
        // queue another pauseDecoder.
        super.onPause();
    }

    @Override
    public void saveYuvFile(String rootPath) {
        queue(() -> saveYuvFrame(rootPath));
    }

    public void setDistortCallBak(DistortCallBack distortCallBak) {
        this.distortCallBack = distortCallBak;
    }

    /**
     * 设置滤镜
     */
    public void setFilter(Filter filter) {
    }

    public void setVideoFrameDecoder(DecoderType.Type type, IVideoFrameDecoderCreator videoFrameDecoderCreator) {
        // The creator must be stored first because createFrameDecoder reads mVideoDecoderCreator.
        this.mVideoDecoderCreator = videoFrameDecoderCreator;
        this.mVideoFrameDecoder = createFrameDecoder(type);
    }

    @Override
    public void snap(PhotoSnapCallback snapCallback) {
        if (snapCallback == null) {
            return;
        }
        // The OR is zero only when both width and height are zero, which includes the case with no
        // decoder at all.
        if ((getVideoHeight() | getVideoWidth()) == 0) {
            snapCallback.onSnap(null);
            return;
        }
        if (mVideoFrameDecoder == null) {
            snapCallback.onSnap(null);
            return;
        }
        // Pixels are read later through queue, so the callback fires asynchronously with the
        // decoder's current frame.
        queue(() -> notifySnap(snapCallback));

    }

    private void applyFilter(int filterMode) {
        switch (filterMode) {
            case FILTER_DISTORT_NONE:
                CorrectinglensDistortionFilter filter = new CorrectinglensDistortionFilter(getContext());
                // Zero offsets give a distortion-correction filter without the water offset used
                // by FILTER_DISTORT_WATER.
                filter.setOsd(0.00f, 0.00f);
                setFilter(filter);
                break;
            case FILTER_DISTORT_WATER:
                CorrectinglensDistortionFilter waterFilter = new CorrectinglensDistortionFilter(getContext());
                waterFilter.setOsd(0.3593750f, 0.04963235f);
                setFilter(waterFilter);
                break;
            default:
                setFilter(null);
                break;
        }
    }

    private void applyRenderAndDecoder(RenderType newRenderType, DecoderType.Type videoFrameDecoderHard) {
        // changeRender already releases and re-initialises the old decoder before it is replaced
        // below.
        changeRender(newRenderType);
        LogUtil.d(TAG, "changeVideoFrameMode");
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.release();
            mVideoFrameDecoder = null;
        }
        // If no creator is set, mVideoFrameDecoder stays null and drawing, size queries and
        // snapshots fall back to their no-decoder paths.
        mVideoFrameDecoder = createFrameDecoder(videoFrameDecoderHard);
        if (mVideoFrameDecoder != null) {
            mVideoFrameDecoder.initial();
        }
    }

    private void notifySnap(PhotoSnapCallback snapCallback) {
        snapCallback.onSnap(mVideoFrameDecoder.getCurrentPixels());
    }

    private void loadYuvFile(String rootPath) {
        FileInputStream is = null;
        try {
            File rootDir = new File(rootPath);
            // Only the first matching file in the listing is used; listFiles returns null when
            // rootPath is not a readable directory.
            File[] files = rootDir.listFiles((dir, name) -> acceptYuvFile(dir, name));
            if (files == null || files.length <= 0) {
                return;
            }
            String fileName = files[0].getName();
            int underscoreIndex = fileName.indexOf("_");
            if (underscoreIndex == -1) {
                return;
            }
            String widthStr = fileName.substring(0, underscoreIndex);
            // The last four characters, ".yuv", are cut off: "1280_720.yuv" gives width 1280 and
            // height 720.
            String heightStr = fileName.substring(underscoreIndex + 1, fileName.length() - 4);

            int width = Integer.parseInt(widthStr);
            int height = Integer.parseInt(heightStr);
            int ySize = width * height;
            // Each chroma plane is a quarter of the luma plane, as in planar YUV 4:2:0: 1280x720
            // gives 921600 Y bytes and 230400 bytes each for U and V.
            int chromaSize = ySize / 4;
            is = new FileInputStream(files[0]);

            byte[] y = new byte[ySize];
            byte[] u = new byte[chromaSize];
            byte[] v = new byte[chromaSize];
            is.read(y);
            is.read(u);
            is.read(v);
            if (ySize <= 0) {
                return;
            }
            // The planes are only applied when the current texture source takes YUV buffers;
            // otherwise the file is read and discarded.
            if (getGlTextureSource() instanceof YUVTextureSourceImage) {
                YUVTextureSourceImage textureSourceImage = (YUVTextureSourceImage) getGlTextureSource();
                yBuffer = ByteBuffer.wrap(y);
                uBuffer = ByteBuffer.wrap(u);
                vBuffer = ByteBuffer.wrap(v);
                textureSourceImage.setBuffer(yBuffer, uBuffer, vBuffer, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateFilterMode(boolean isPlaneFrame, boolean isWater) {
        int newFilterMode;
        // Filtering applies only to plane frames with distortion enabled; water then selects the
        // offset variant, otherwise FILTER_NONE is used.
        if (!distortCallBack.isDistort() || !isPlaneFrame) {
            newFilterMode = FILTER_NONE;
        } else {
            newFilterMode = isWater ? FILTER_DISTORT_WATER : FILTER_DISTORT_NONE;
        }
        if (filterMode != newFilterMode) {
            applyFilter(newFilterMode);
            filterMode = newFilterMode;
        }
    }

    private boolean acceptYuvFile(File dir, String name) {
        // Names need more than eight characters and a ".yuv" ending, so "1_1.yuv" is rejected
        // while "640_480.yuv" is accepted.
        if (name.length() > 8) {
            return name.endsWith(yuvExtension);
        }
        return false;
    }

    private void saveYuvFrame(String rootPath) {
        FileOutputStream fos = null;
        try {
            // The name uses the same width_height.yuv pattern that loadYuvFile parses back into a
            // frame size.
            String fileName = getVideoWidth() + "_" + getVideoHeight() + yuvSuffix;
            // Only a YUV texture source has pixels to save; any other source is skipped.
            if (!(getGlTextureSource() instanceof YUVTextureSourceImage)) {
                return;
            }
            YUVTextureSourceImage glTextureSource = (YUVTextureSourceImage) getGlTextureSource();
            byte[] currentPixelsByte = glTextureSource.getCurrentPixelsByte();
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            try {
                File videoFile = new File(rootPath);
                // Any existing entry at rootPath is deleted before mkdir; write failures are
                // printed rather than thrown to the queued caller.
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                videoFile.mkdir();
                fos = new FileOutputStream(rootPath + "/" + fileName);
                fos.write(currentPixelsByte);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void runPendingRunnable() {
        clearQueue();
        // Initialises only once per prepare cycle; isInitial and mIsResume both become true so
        // onResume then returns early.
        if (mVideoFrameDecoder != null && !isInitial) {
            mVideoFrameDecoder.initial();
            isInitial = true;
            mIsResume = true;
        }
    }

    private void pauseDecoder() {
        flush();
        LogUtil.d(TAG, "onPause  isInitial " + isInitial);
        // Release happens only if the decoder was initialised, and both flags are cleared so
        // resumeDecoder initialises it again.
        if (isInitial) {
            isInitial = false;
            mIsResume = false;
            if (mVideoFrameDecoder != null) {
                mVideoFrameDecoder.release();
            }
        }
    }

    private void resumeDecoder() {
        clearQueue();
        LogUtil.d(TAG, "onResume  isInitial " + isInitial);
        if (mVideoFrameDecoder != null) {
            // Re-initialises when either flag is false, covering a view that was paused or never
            // prepared.
            if (!isInitial || !mIsResume) {
                LogUtil.d(TAG, "onResume ");
                mVideoFrameDecoder.initial();
                mIsResume = true;
                isInitial = true;
            }
        }
    }

    public interface DistortCallBack {
        boolean isDistort();
    }
}
