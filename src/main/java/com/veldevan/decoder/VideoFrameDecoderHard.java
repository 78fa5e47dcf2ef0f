/*
 * Decodes compressed video frames with an Android MediaCodec hardware decoder on a worker thread
 * and renders the output straight into the SurfaceTexture behind the GL texture source. initial
 * looks up an AVC decoder and starts VideoDecodeThread. On each pass the thread takes a queued
 * frame and rebuilds the codec at an I-frame whose size or type has changed. It then fills an
 * input buffer and drains output buffers to the surface. Each rendered frame sets a flag and
 * requests a render, and drawFrame then resizes the texture to the video size. Failing to find,
 * configure or keep a codec running releases this decoder and asks for the soft decoder.
 */
package com.veldevan.decoder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.mediacodec.AndroidHardDecoderUtil;
import com.veldevan.vrlib.texture.SurfaceTextureSourceImage;
import com.xiaomi.audioprocess.WorkThread;
import com.xiaomi.fastvideo.LogUtil;
import com.xiaomi.fastvideo.VideoFrame;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoFrameDecoderHard extends VideoFrameDecoder {

    private static final String TAG = "VideoFrameDecoderHard";

    /**
     * Written by selectDecoderType, which the worker thread also calls while configuring, and read
     * from other threads, hence volatile; null means no hardware decoder was found for the type.
     */
    private volatile AndroidHardDecoderUtil.DecoderProperties decoderProperties;

    /**
     * MIME type last passed to selectDecoderType; configureMediaDecoder builds its MediaFormat
     * from it.
     */
    private volatile String currentVideoType;

    /**
     * Set by initial and cleared by release; drawFrame and clearBuffer do nothing while it is
     * null.
     */
    private volatile VideoDecodeThread decodeThread;

    private short reserved;

    /**
     * 硬解切软解
     */
    private void switchToSoftDecoder() {
        Log.d(TAG, "changeDecode: ");
        // Release comes first so the worker thread is told to stop and free its codec and surface
        // before the soft decoder takes over.
        release();
        changeDecoder(DecoderType.Type.DECODER_SOFT);
    }

    @Override
    public synchronized void drawFrame() {
        super.drawFrame();
        if (decodeThread == null) {
            return;
        }
        // The flag is set by onFrameAvailable each time the codec renders a frame, so the texture
        // size is only checked once a frame has reached the surface.
        boolean isUpdateSurface = decodeThread.isUpdateSurface();
        if (isUpdateSurface) {
			int mPhotoWidth = this.photoWidth;
			int mPhotoHeight = this.photoHeight;
            // photoWidth and photoHeight come from the codec's output format, so zero means no
            // frame has been decoded yet.
            if (mPhotoWidth == 0 || mPhotoHeight == 0) {
                return;
            }
            int videoWidth = 0;
            int videoHeight = 0;
            if (decodeThread != null) {
                // These are the sizes of the input frame the codec was configured for, not the
                // output format size.
                videoWidth = decodeThread.videoWidth;
                videoHeight = decodeThread.videoHeight;
            }
            if (videoWidth == 0 || videoHeight == 0) {
                return;
            }
            SurfaceTextureSourceImage glTextureSource = decodeThread.getSurfaceTextureSource();
            // The flag is cleared only when the size really changes; e.g. a stream going from
            // 1280x720 to 1920x1080 gets its texture set to 1920x1080 on the next draw, and the
            // flag stays clear until the next rendered frame.
            if (videoWidth != glTextureSource.getTextureWidth()
                    || videoHeight != glTextureSource.getTextureHeight()) {
                Log.d(TAG, "drawFrame videoWith :" + videoWidth + " videoHeight :" + videoHeight);
                glTextureSource.setTextureSize(videoWidth, videoHeight);
                decodeThread.setUpdateSurface(false);
            }

        }
    }

    @Override
    public void clearBuffer() {
        if (decodeThread != null) {
            // Flushing also makes the worker skip every frame until the next I-frame.
            decodeThread.flushDecoder();
        }
    }

    @Override
    public Bitmap getCurrentPixels() {
        if (videoSurface == null) {
            return null;
        }
		// Captures the current picture from the view, at the decoded size once one is known,
		// otherwise at the view's own size.
		int mPhotoWidth = this.photoWidth;
		int mPhotoHeight = this.photoHeight;
        if (mPhotoWidth == 0 || mPhotoHeight == 0) {
            return videoSurface.getBitmap();
        } else {
            return videoSurface.getBitmap(mPhotoWidth, mPhotoHeight);
        }
    }

    @Override
    public void initial() {
        super.initial();
        // Only AVC is probed here; the worker later reselects by each I-frame's own type when it
        // configures the codec.
        selectDecoderType(MediaFormat.MIMETYPE_VIDEO_AVC);
        Log.d(TAG, "VideoGLTextureView initial  mVideoDecodeThread " + decodeThread + " mDecoderProperties  " + decoderProperties);
        // Without a hardware AVC decoder no thread is started and the soft decoder is requested
        // instead.
        if (decoderProperties == null) {
            switchToSoftDecoder();
            LogUtil.e(TAG, " DecoderProperties cant be null");
            return;
        }
        decodeThread = new VideoDecodeThread(this);
        decodeThread.start();
    }

    @Override
    public void release() {
        super.release();
        if (decodeThread != null) {
            // Stopping is asynchronous: the thread's doRelease frees the surface and codec later,
            // so the reference is dropped at once and later drawFrame or clearBuffer calls do
            // nothing.
            decodeThread.stopThreadAsyn();
            decodeThread = null;
        }
        Log.d(TAG, "release mVideoDecodeThread :"+decodeThread);
    }

    public int selectDecoderType(String videoType) {
        // A null lookup result makes initial and configureMediaDecoder fall back to the soft
        // decoder.
        currentVideoType = videoType;
        decoderProperties = AndroidHardDecoderUtil.findAVCDecoder(currentVideoType);
        return -1;
    }


    /**
     * Worker that holds the codec and its Surface; doRepeatWork feeds and drains the codec on each
     * pass, while flushDecoder can be reached from the owner's clearBuffer.
     */
    private class VideoDecodeThread extends WorkThread {
        private Surface surface;
        private SurfaceTextureSourceImage glTextureSurface;
        private MediaCodec codec;
        private ByteBuffer[] inputBuffers;
        /**
         * Frame that found no free input buffer on the previous pass; it is retried before a new
         * frame is taken.
         */
        private VideoFrame pendingFrame;
        private volatile long frameNum;
        /**
         * Both timeouts are in microseconds, so each dequeue call waits at most 2 ms.
         */
        private final int dequeueTimeoutUs = 2000;
        private final int outputTimeoutUs = 2000;
        private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        /**
         * Counts exceptions caught in doRepeatWork; the first three rebuild the codec, the fourth
         * switches to the soft decoder.
         */
        private int retryCount;
        volatile long lastFrameNum;
        /**
         * Set when configuring the codec fails; doRepeatWork then drops every frame until
         * doInitial clears it.
         */
        private boolean decodeDisabled = false;
        private boolean surfaceUpdated = false;
        private boolean needsKeyFrame = false;
        /**
         * Size of the frame the codec was last configured for; a frame of another size triggers
         * reconfiguration at the next I-frame.
         */
        private int videoWidth = 0;
        private int videoHeight = 0;
        /**
         * The owner is held weakly; the ownerRef.get() calls in configureMediaDecoder need it
         * still reachable.
         */
        private final WeakReference<VideoFrameDecoderHard> ownerRef;

        VideoDecodeThread(VideoFrameDecoderHard videoPlayerRender) {
            super("VideoDecodeThread");
            this.ownerRef = new WeakReference<>(videoPlayerRender);
        }

        /**
         * Called when the codec has rendered into the SurfaceTexture; the flag lets drawFrame
         * check the texture size, and the render request makes that draw happen.
         */
        private void onFrameAvailable(SurfaceTexture surfaceTexture1) {
            surfaceUpdated = true;
            videoSurface.requestRender();
        }

        /**
         * Returns true only when a codec existed and was released; false when there was none or
         * release failed.
         */
        private boolean releaseMediaDecoder() {
            Log.d(TAG, "releaseMediaDecode");
            boolean isSuccess = false;
            try {
                if (codec == null) {
                    return false;
                }
                try {
                    // stop throws IllegalStateException when the codec is not executing; it is
                    // only logged so reset and release still run.
                    codec.stop();
                } catch (IllegalStateException e) {
                    LogUtil.e(TAG, "Stop MediaDecode" + e);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // reset, available from API 21, returns the codec to its uninitialized state
                    // before release.
                    codec.reset();
                }
                codec.release();
                codec = null;
                Log.d(TAG, "Release decoder success");
                isSuccess = true;

            } catch (Exception e) {
                LogUtil.e(TAG, "Release MediaDecode" + e.getMessage());
                isSuccess = false;
            }
            return isSuccess;
        }

        void flushDecoder() {
            if (codec != null) {
                try {
                    // flush drops all queued input and pending output, so the next input must be a
                    // key frame.
                    codec.flush();
                    needsKeyFrame = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        void configureMediaDecoder(int width, int height, String videoType) {
            Log.d(TAG, "configureMediaDecode width:" + width + " height:" + height + " codecId:" + videoType);
            // Reselects decoder properties for the frame's own MIME type, replacing the AVC lookup
            // made in initial.
            ownerRef.get().selectDecoderType(videoType);
            Log.d(TAG, "configureMediaDecode:  mCurrentHardVideo :  " + currentVideoType + " mDecoderProperties  " + ownerRef.get().decoderProperties);

            // No decoder for this type, or no type at all, ends hardware decoding.
            if (ownerRef.get().decoderProperties == null || TextUtils.isEmpty(currentVideoType)) {
                switchToSoftDecoder();
                return;
            }
            try {
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(currentVideoType, width, height);
                try {
                    String codecName = ownerRef.get().decoderProperties.codecName;
                    Log.d(TAG, "configureMediaDecode: codecName " + codecName + "mCurrentHardVideo " + currentVideoType + " width " + width + " height " + height);
                    codec = MediaCodec.createByCodecName(codecName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passing the surface makes the codec render decoded frames into the
                // SurfaceTexture instead of returning them as byte buffers; any exception up to
                // start disables decoding, frees the codec and requests the soft decoder.
                codec.configure(mediaFormat, surface, null, 0);
                codec.start();
                // Before API 21 input buffers are fetched once as an array; later versions ask for
                // each index in doRepeatWork.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    inputBuffers = codec.getInputBuffers();
                }
            } catch (Exception e) {
                Log.e(TAG, "configureMediaDecode : " + e);
                decodeDisabled = true;
                releaseMediaDecoder();
                changeDecoder(DecoderType.Type.DECODER_SOFT);
            }

        }

        @Override
        protected void doInitial() {
            Log.d(TAG, "doInitial.");
            // Zero sizes make the first I-frame configure the codec.
            videoWidth = 0;
            videoHeight = 0;
            // Everything below needs a SurfaceTexture-backed texture source; with any other source
            // no Surface or listener is set up.
            if (videoSurface.getGlTextureSource() instanceof SurfaceTextureSourceImage) {
                if (videoSurface.getGlTextureSource() == null) {
                    return;
                }
                glTextureSurface = (SurfaceTextureSourceImage) videoSurface.getGlTextureSource();
                SurfaceTexture surfaceTexture = glTextureSurface.getSurfaceTexture();
                glTextureSurface.setOnFrameAvailableListener(texture -> onFrameAvailable(texture));
                surface = new Surface(surfaceTexture);
                decodeDisabled = false;
                // Frames queued before this start are dropped, so decoding begins from fresh data
                // that must open with an I-frame.
                videoSurface.getAVFrameQueue().clear();
                Log.d(TAG, "doInitial end.");
            }
        }

        @Override
        protected void doRelease() {
            // Mirrors doInitial: with another texture source nothing was set up, so nothing is
            // freed.
            if (!(videoSurface.getGlTextureSource() instanceof SurfaceTextureSourceImage)) {
                return;
            }
            Log.d(TAG, "doRelease");
            if (surface != null) {
                surface.release();
            }
            releaseMediaDecoder();
            Log.d(TAG, "VideoDecodeThread stop");
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected int doRepeatWork() throws InterruptedException {
            Log.d(TAG, "doRepeatWork mIsRunning: " + mIsRunning);
            if (!mIsRunning) {
                return 0;
            }
            VideoFrame frame;
            if (pendingFrame != null) {
                frame = pendingFrame;
                pendingFrame = null;
            } else {
                frame = takeVideoFrame();
            }
            Log.d(TAG, "doRepeatWork frame: " + frame);
            // Checked again because the thread may have been stopped while a frame was being
            // taken.
            if (!mIsRunning) {
                return 0;
            }
            if (decodeDisabled) {
                return 0;
            }
            // Frames without data or with negative sizes are dropped.
            if (frame == null || frame.data == null || frame.width < 0 || frame.height < 0) {
                return 0;
            }
            // Without a codec, or after a flush, decoding can only start at an I-frame, since the
            // codec is configured from that frame's size and type and delta frames need a key frame.
            if ((codec == null || needsKeyFrame) && !frame.isIFrame) {
                return 0;
            }
            if (frame.isIFrame) {
                needsKeyFrame = false;
            }
            frameNum = frame.num;
            // Gaps in frame numbers are only logged; e.g. last 41 then 43 logs once and decoding
            // goes on.
            if (lastFrameNum + 1 != frameNum) {
                Log.d(TAG, "drawFrame frame.num : " + frame.num + " tempNum  " + lastFrameNum);
            }
            lastFrameNum = frameNum;
            try {
                // A rebuild is needed with no codec, a new size or a type other than label; a
                // delta frame in that case is dropped, since the new codec must start at a key
                // frame.
                if (codec == null || (frame.width != videoWidth || frame.height != videoHeight)
                        || (!TextUtils.equals(label, frame.videoType))
                ) {
                    Log.d(TAG, "release media decoder, " +
                            "isIFrame:" + frame.isIFrame +
                            " (" + videoWidth + "," + videoHeight + ")-->(" + frame.width + "," + frame.height + ")");
                    if (frame.isIFrame) {
                        label = frame.videoType;
                        videoWidth = frame.width;
                        videoHeight = frame.height;
                        // FPS counting restarts with the new stream.
                        mFpsHelper.reset();
                        releaseMediaDecoder();
                        configureMediaDecoder(videoWidth, videoHeight, frame.videoType);
                    } else {
                        return 0;
                    }
                }
                if (codec == null) {
                    return 0;
                }
                int inputBufferIndex = codec.dequeueInputBuffer(dequeueTimeoutUs);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        inputBuffer = inputBuffers[inputBufferIndex];
                    } else {
                        inputBuffer = codec.getInputBuffer(inputBufferIndex);
                    }
                    // rewind moves the position to zero so the frame is written from the start of
                    // the buffer.
                    inputBuffer.rewind();
                    inputBuffer.put(frame.data);
                    // The frame timestamp becomes the presentation time; flags 0 marks ordinary
                    // data.
                    codec.queueInputBuffer(inputBufferIndex, 0, frame.data.length, frame.timeStamp, 0);
                } else {
                    // No input buffer within 2 ms: the frame is kept for the next pass, and output
                    // is still drained below so buffers get freed.
                    pendingFrame = frame;
                }
                // Drains every output buffer ready now, each wait bounded by 2 ms.
                while (mIsRunning) {
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, outputTimeoutUs);
                    if (outputBufferIndex >= 0) {
                        MediaFormat outputFormat = codec.getOutputFormat();
                        // The output format size is the decoded picture size that drawFrame and
                        // getCurrentPixels use.
                        VideoFrameDecoderHard.this.photoWidth = outputFormat.getInteger("width");
                        VideoFrameDecoderHard.this.photoHeight = outputFormat.getInteger("height");
                        Log.i(TAG, "doRepeatWork: mPhotoWidth " + VideoFrameDecoderHard.this.photoWidth + " mPhotoHeight " + VideoFrameDecoderHard.this.photoHeight);
                        // true renders the buffer to the surface, which fires onFrameAvailable.
                        codec.releaseOutputBuffer(outputBufferIndex, true);
                        VideoFrameDecoderHard.this.mFpsHelper.calculationFps();
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                            break;
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                            || outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // keep polling for output
                    } else {
                        // Any other negative index, such as try-again-later after the timeout,
                        // ends this pass.
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "change repeat decode " + e);
                // Worked case: exceptions one to three each find the count below 3, increment it
                // and rebuild the codec; the fourth finds 3 and switches.
                if (retryCount >= 3) {
                    switchToSoftDecoder();
                    return 0;
                }
                retryCount++;
                // Nothing can be rebuilt without a codec or a known size.
                if (codec == null || videoWidth == 0 || videoHeight == 0) {
                    switchToSoftDecoder();
                    return 0;
                } else {
                    // The codec is rebuilt only when the old one was released; otherwise hardware
                    // decoding ends.
                    if (!releaseMediaDecoder()) {
                        switchToSoftDecoder();
                        LogUtil.e(TAG, "change repeat decode release fail");
                    } else {
                        configureMediaDecoder(videoWidth, videoHeight, frame.videoType);
                        LogUtil.e(TAG, "change repeat decode continue");
                    }
                }
                return 0;
            }
            return 0;
        }

        public synchronized SurfaceTextureSourceImage getSurfaceTextureSource() {
            return glTextureSurface;
        }

        /**
         * Return the decoded picture size from the output format, not the input frame size kept in
         * videoWidth and videoHeight.
         */
        public synchronized int getVideoHeight() {
            return photoHeight;
        }

        public synchronized int getVideoWidth() {
            return photoWidth;
        }

        public synchronized boolean isUpdateSurface() {
            return surfaceUpdated;
        }

        public void setUpdateSurface(boolean surfaceUpdated) {
            this.surfaceUpdated = surfaceUpdated;
        }
    }

}
