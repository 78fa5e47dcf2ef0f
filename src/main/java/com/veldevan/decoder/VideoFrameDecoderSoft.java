/*
 * Decodes compressed frames with a native software decoder on the draw path and uploads the Y, U
 * and V planes to a YUV texture source. Each drawFrame polls one frame and recreates the decoder
 * when the frame's MIME type differs from label. It then decodes the frame, reallocates the plane
 * buffers when the picture size changes, copies the planes and marks the texture updated. initial
 * must run before drawing; selectDecoderType maps the MIME type to the id passed to selectDecoder.
 */
package com.veldevan.decoder;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.vrlib.texture.GlTextureSource;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;
import com.xiaomi.fastvideo.LogUtil;
import com.xiaomi.fastvideo.VideoFrame;

import java.nio.ByteBuffer;

public class VideoFrameDecoderSoft extends VideoFrameDecoder {

    private static final String TAG = "VideoFrameDecoderSoft";

    private ImiVideoDecoder decoder;

    private int[] decoderHandle;

    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;

    // 101: H.264, 102: HEVC
    private int decoderId = 101;

    private int videoWidth;
    private int videoHeight;

	private GlTextureSource textureSource;

	private long lastFrameNum;

	// Allocates the Y, U and V plane buffers for the current picture size.
	private void initFpsHelper() {
        // For 1280x720, Y gets 1280*720 = 921600 bytes and U and V get 640*360 = 230400 each, the
        // 4:2:0 plane layout.
        int[] yuv = new int[]{photoWidth, photoWidth / 2, photoWidth / 2};
        yBuffer = ByteBuffer.allocateDirect(yuv[0] * photoHeight);
        uBuffer = ByteBuffer.allocateDirect(yuv[1] * photoHeight / 2);
        vBuffer = ByteBuffer.allocateDirect(yuv[2] * photoHeight / 2);
    }

    @Override
    public void drawFrame() {
        super.drawFrame();
        if (!isInitialed()) {
            return;
        }

        // The texture source must be a YUVTextureSourceImage here, or the cast fails.
        YUVTextureSourceImage glTextureSource = (YUVTextureSourceImage) videoSurface.getGlTextureSource();
        VideoFrame frame = pollVideoFrame();
        if (frame == null || frame.data == null) {
            return;
        }

        long num = frame.num;
		// Gaps in frame numbers are only logged; the frame is still decoded.
		if (lastFrameNum + 1 != num) {
			Log.d(TAG, "drawFrame frame.num : " + frame.num + " tempNum  " + lastFrameNum);
		}
		lastFrameNum = num;

        if (frame.width != videoWidth || frame.height != videoHeight) {
            videoWidth = frame.width;
            videoHeight = frame.height;
        }
        // A new MIME type releases the old native decoder and builds a new one with fresh handles.
        if (!TextUtils.equals(frame.videoType, label)) {
			if (decoder != null) {
				decoder.release(decoderHandle);
			}
            decoderHandle = new int[2];
			decoder = new ImiVideoDecoder(decoderHandle);
			// An unknown type leaves decoderId unchanged, so the previous decoder id is reused.
			selectDecoderType(frame.videoType);
			decoder.selectDecoder(decoderHandle, decoderId, 0);
			mFpsHelper.reset();
			Log.d(TAG, "drawFrame:  mCurrentVideoSoftUseID:  " + decoderId);
        }

		ImiVideoDecoder decoder = this.decoder;
        int[] handle = decoderHandle;
        boolean success = decoder.decode(handle, frame.data, frame.data.length, frame.timeStamp);
        if (success) {
            photoWidth = decoder.getWidth(handle);
            photoHeight = decoder.getHeight(handle);
            // Buffers are rebuilt when the decoded size differs from the texture's or the texture
            // does not hold these buffers; e.g. switching from 1280x720 to 640x360 reallocates
            // before copying.
            if ((photoWidth != glTextureSource.getTextureWidth()
                 || photoHeight != glTextureSource.getTextureHeight())
                || (!glTextureSource.bufferInstance(yBuffer, uBuffer, vBuffer)) || vBuffer == null) {
                photoWidth = decoder.getWidth(handle);
                photoHeight = decoder.getHeight(handle);
                Log.d(TAG, "drawFrame: mPhotoWidth :" + photoWidth + " mPhotoHeight ：" + photoHeight);
                initFpsHelper();
                glTextureSource.setBuffer(yBuffer, uBuffer, vBuffer, photoWidth, photoHeight);
            }
            // A nonzero code is only logged; the texture is still marked updated.
            int errCode = decoder.getYuvData(handle, yBuffer, uBuffer, vBuffer);
            if (errCode != 0) {
                LogUtil.d(TAG, " getYuvData  fail !!" + errCode);
            }
            glTextureSource.onBufferUpdated();
            mFpsHelper.calculationFps();
        } else {
            LogUtil.d(TAG, " Decoder Frame fail !! isIFrame: " + frame.isIFrame);
        }

    }

    @Override
    public Bitmap getCurrentPixels() {
        if (videoSurface != null && textureSource instanceof YUVTextureSourceImage) {
            // Zero height or no decoder means nothing has been decoded, so there is no picture.
            if (photoHeight == 0 || decoder == null) {
                return null;
            }
            if (photoWidth == 0 || photoHeight == 0) {
                return videoSurface.getBitmap();
            }
            return videoSurface.getBitmap(photoWidth, photoHeight);
        }
        return null;
    }

    @Override
    public void initial() {
        super.initial();
        decoderHandle = new int[2];
        decoder = new ImiVideoDecoder(decoderHandle);
        decoder.selectDecoder(decoderHandle, decoderId, 0);
        textureSource = videoSurface.getGlTextureSource();
    }

    @Override
    public void release() {
        super.release();
		if (decoder != null) {
			decoder.release(decoderHandle);
			decoder = null;
			// Both handle entries are zeroed once the native decoder is released.
			decoderHandle[0] = 0;
			decoderHandle[1] = 0;
		}
		if (textureSource != null) {
			textureSource.destroy();
			textureSource = null;
		}
    }

    public int selectDecoderType(String videoType) {
		label = videoType;
        // Returns 0 for AVC or HEVC and -1 for any other type, with label set in every case.
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(videoType)) {
            decoderId = 101;
        } else if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(videoType)) {
            decoderId = 102;
        } else {
            return -1;
        }
        return 0;
    }

}
