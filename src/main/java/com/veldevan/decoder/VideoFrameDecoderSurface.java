/*
 * Decodes compressed AVC or HEVC frames from the shared frame queue with a native decoder that
 * draws into a Surface wrapping the GL texture source's SurfaceTexture. initial() builds that
 * Surface, clears the queue and starts a worker thread. The worker polls frames, rebuilds the
 * decoder when the frame size or codec changes, then queues input and displays each frame. Each
 * decode writes photoWidth and photoHeight, which getCurrentPixels reads on the caller's thread.
 * release() or a repeated initial() only asks the worker to stop; the worker closes its own
 * decoder and Surface as it ends.
 */
package com.veldevan.decoder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;

import com.veldevan.decoder.mediacodec.AndroidHardDecoderUtil;
import com.veldevan.vrlib.texture.SurfaceTextureSourceImage;
import com.xiaomi.audioprocess.WorkThread;
import com.xiaomi.fastvideo.LogUtil;
import com.xiaomi.fastvideo.VideoFrame;

import jni.VideoSurfaceDecode;

public class VideoFrameDecoderSurface extends VideoFrameDecoder {
    private static final String TAG = "VideoFrameDecoderSurface";
    private SurfaceTextureSourceImage surfaceTextureSource;
    /**
     * Mime type handed to configureCodec; selectDecoderType changes it only for a known codec, so
     * an unknown type keeps the last one.
     */
    private String decoderMimeType = "video/avc";

    private Surface surface;

    /**
     * Volatile so a thread reading the field sees the thread swapped in or cleared by initial or
     * release.
     */
    private volatile VideoDecodeSurfaceThread decodeThread;

    @Override
    public void drawFrame() {
        super.drawFrame();
    }

    /**
     * Installed in initial as the frame-available callback; its body is empty, so a new frame
     * starts no work here.
     */
    private static void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    @Override
    public Bitmap getCurrentPixels() {
        // Returns null until initial has captured a SurfaceTexture source and the worker has
        // recorded a frame height; the size is taken from the last decode.
        if (videoSurface != null && (surfaceTextureSource instanceof SurfaceTextureSourceImage) && photoHeight != 0) {
            if (photoWidth != 0 && photoHeight != 0) {
                return videoSurface.getBitmap(photoWidth, photoHeight);
            } else {
                return videoSurface.getBitmap();
            }
        }
        return null;
    }

    @Override
    public void initial() {
        super.initial();
        // A second initial stops the previous decode thread, which then closes its own decoder and
        // Surface.
        if (decodeThread != null) {
            decodeThread.stopThreadAsyn();
            decodeThread = null;
        }

        // Only a SurfaceTexture-backed texture source gets a Surface and a worker; for any other
        // source no decoding starts.
        if (videoSurface.getGlTextureSource() instanceof SurfaceTextureSourceImage && videoSurface.getGlTextureSource() != null) {
            surfaceTextureSource = (SurfaceTextureSourceImage) videoSurface.getGlTextureSource();
            SurfaceTexture surfaceTexture = surfaceTextureSource.getSurfaceTexture();
            surfaceTextureSource.setOnFrameAvailableListener(VideoFrameDecoderSurface::onFrameAvailable);
            // Must be assigned before the worker is built, because the worker copies this field
            // when it is constructed.
            this.surface = new Surface(surfaceTexture);

            // Clearing the queue makes the new worker begin with frames that arrive after this
            // point.
            videoSurface.getAVFrameQueue().clear();
            decodeThread = new VideoDecodeSurfaceThread("surfaceThread");
            decodeThread.start();
        }

    }

    @Override
    public void release() {
        super.release();
        if (decodeThread != null) {
            // The stop is asynchronous; the thread closes its decoder and Surface as it ends.
            decodeThread.stopThreadAsyn();
            decodeThread = null;
        }
    }

    /**
     * Records code in label even when it is rejected, so the worker does not retry the same type
     * on every frame; for example "video/hevc" sets the HEVC mime and returns 0, while any other
     * string returns -1 and keeps the previous mime.
     */
    public int selectDecoderType(String code) {
        label = code;
        if ("video/avc".equals(code)) {
            decoderMimeType = AndroidHardDecoderUtil.MIME_TYPE_VIDEO_AVC;
        } else if ("video/hevc".equals(code)) {
            decoderMimeType = AndroidHardDecoderUtil.MIME_TYPE_VIDEO_HEVC;
        } else {
            return -1;
        }

        return 0;


    }

    /**
     * Owns the native decoder and the Surface it draws to; only this thread creates, uses and
     * closes the decoder, and it releases the Surface once the decoder is closed.
     */
    private class VideoDecodeSurfaceThread extends WorkThread {
        /**
         * Keeps its own reference, so a later initial that replaces the outer Surface cannot
         * change which Surface this worker releases.
         */
        private final Surface surface = VideoFrameDecoderSurface.this.surface;
        private int frameWidth;
        private int frameHeight;
        private VideoSurfaceDecode decoder;
        /**
         * Output arrays filled by queueInput; only index 0 is read, as the decoded width and
         * height.
         */
        private final int[] decodedWidths = new int[2];
        private final int[] decodedHeights = new int[2];

        public VideoDecodeSurfaceThread(String name) {
            super(name);
        }

        @Override
        protected void doInitial() {

        }

        @Override
        protected void doRelease() {
            // The decoder is closed before the Surface it renders into is released.
            if (decoder != null) {
                decoder.close();
                decoder = null;
            }
            surface.release();
        }

        @Override
        protected int doRepeatWork() {
            if (!VideoFrameDecoderSurface.this.isInitialed()) {
                return 0;
            }

            VideoFrame frame = VideoFrameDecoderSurface.this.pollVideoFrame();
            if (frame == null || frame.data == null) {
                return 0;
            }

            // The first frame always counts as a new size because both fields start at 0; for
            // example a 1280x720 frame after 1920x1080 also sets it.
            boolean renderNewSize = frame.width != frameWidth || frame.height != frameHeight;
            if (renderNewSize) {
                frameWidth = frame.width;
                frameHeight = frame.height;
                photoWidth = frameWidth;
                photoHeight = frameHeight;
            }

            // Recreate the decoder when the size or codec changed
            if (renderNewSize || decoder == null || !TextUtils.equals(label, frame.videoType)) {
                // An unknown codec is only logged; the decoder is still configured with the
                // previous mime type.
                if (selectDecoderType(frame.videoType) < 0) {
                    LogUtil.e(TAG, "frameInfo[] --> codecId 可能不匹配");
                }

                if (decoder != null) {
                    decoder.close();
                    decoder = null;
                }

                decoder = new VideoSurfaceDecode();
                LogUtil.d(TAG, "doRepeatWork: mCurrentHardVideo " + decoderMimeType + "mSurface  " + surface + " FrameWidth " + frameWidth);
                int ret = decoder.configureCodec(decoderMimeType,
                        frameWidth,
                        frameHeight,
                        surface);
                // Each reconfiguration restarts the FPS count so rates from the old stream are not
                // mixed in.
                mFpsHelper.reset();
                if (ret < 0) {
                    //VideoDecode -> configure 失败
                    LogUtil.e(TAG, " VideoSurfaceDecodeCore (Class) -> configure 失败 ret " + ret);
                    return 0;
                }
            }

            // The whole frame buffer is passed as one input; 0 means a picture was decoded.
            int iRet = decoder.queueInput(frame.data, 0, frame.data.length, decodedWidths, decodedHeights);

            if (iRet == 0) {
                // The size the decoder reports replaces the size taken from the frame header.
                photoWidth = decodedWidths[0];
                photoHeight = decodedHeights[0];

                decoder.displayFrame();
                mFpsHelper.calculationFps();
                LogUtil.d(TAG, "doRepeatWork: success");
            } else {
                // A failed decode restarts the FPS count.
                mFpsHelper.reset();
                LogUtil.e(TAG, "doRepeatWork: iRet fail  " + iRet);
            }


            return 0;
        }

    }


}
