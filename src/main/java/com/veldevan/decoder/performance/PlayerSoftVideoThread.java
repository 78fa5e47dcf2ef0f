/*
 * Runs a decode-speed test through the native ImiVideoDecoder. doInitial opens the MP4 and selects
 * a decoder by codec type. Each doRepeatWork reads one frame, decodes it and copies the YUV output
 * into three direct buffers sized for the current picture. Only frames that decode to a non-zero
 * size are counted by FpsHelper, and end of file reports the rates through onPlayerSuccess.
 * Exceptions in a repeat are printed and swallowed, so decoding goes on with the next frame.
 */
package com.veldevan.decoder.performance;

import android.util.Log;

import com.veldevan.decoder.ImiVideoDecoder;
import com.veldevan.mp4.ImiVideoSynthesis;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Description: 软解码流程
 */
public class PlayerSoftVideoThread extends VideoTestThread {

    private static final String TAG = "PlayerSoftVideoThread";
    private int codecId;

    private int videoWidth;
    private int videoHeight;

    /**
     * Starts true so the first repeat restarts the rate clock just before reading begins.
     */
    private boolean needsReset = true;
    private int frameCount;
    private ImiVideoSynthesis mp4Synthesis;

    private ImiVideoDecoder imiVideoDecoder;

    //=========== YUV 数据.============================
    private volatile ByteBuffer yPlane;
    private volatile ByteBuffer uPlane;
    private volatile ByteBuffer vPlane;

    /**
     * openFile 的输出参数
     */
    private int[] pixelFormats = new int[2];
    private int[] codecTypes = new int[2];
    private int[] strideInfo = new int[2];
    private int[] sliceHeights = new int[2];
    private int[] paddingInfo = new int[2];
    private int[] planeInfo = new int[2];
    private int[] cropInfo = new int[2];
    private int[] rotationInfo = new int[2];
    private int[] colorInfo = new int[2];

    private int[] decoderHandle = new int[2]; // 初始化返回传递 handle

    private byte[] frameBuffer = new byte[1000 * 512];

    /*当前帧数据长度*/
    private int[] frameSizes = new int[2];
    private int[] frameTimestamps = new int[2];
    private int[] frameOutputs = new int[2];
    private int[] frameFlags = new int[2];
    private int[] fileHandles = new int[2];

    // =============================

    public PlayerSoftVideoThread(String threadName) {
        super(threadName);
        fpsHelper.reset();
    }

    /**
     * Allocates the Y, U and V planes at half width and half height for chroma: at 1280x720, Y
     * takes 921600 bytes, and U and V take 640*360 = 230400 bytes each.
     */
    private void initFpsHelper() {
        // Y.U.V 相关调用 初始化 Buffer
        int[] strides = new int[3];
        strides[0] = videoWidth;
        strides[1] = strides[2] = videoWidth / 2;
        yPlane = ByteBuffer.allocateDirect(strides[0] * videoHeight);
        uPlane = ByteBuffer.allocateDirect(strides[1] * videoHeight / 2);
        vPlane = ByteBuffer.allocateDirect(strides[2] * videoHeight / 2);
    }

    @Override
    protected void doInitial() {

        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            throw new RuntimeException(" Test Video cant be null.---> FILE_PATH:" + filePath);
        }
        mp4Synthesis = new ImiVideoSynthesis();

        mp4Synthesis.initMp4();

        int iRet;
        // Of these outputs, only codecTypes[0] and fileHandles are used afterwards.
        iRet = mp4Synthesis.openFile(filePath, pixelFormats, codecTypes, strideInfo, sliceHeights, paddingInfo, planeInfo,
                cropInfo, rotationInfo, colorInfo, fileHandles);
        if (iRet < 0) {
            Log.e(TAG, "doInitial: 打开文件失败 ");
            stopThreadSyn();
            return;
        }

        imiVideoDecoder = new ImiVideoDecoder(decoderHandle);

        // Codec type 0 maps to decoder id 101, and every other type maps to 102.
        codecId = codecTypes[0] == 0 ? 101 : 102;
        Log.d(TAG, "doInitial: mCurrentCodecID : " + codecId);
        imiVideoDecoder.selectDecoder(decoderHandle, codecId, 0);
    }

    @Override
    protected void doRelease() {

        if (imiVideoDecoder != null) {
            // Nulling the fields makes any later repeat return early.
            imiVideoDecoder.release(decoderHandle);
            imiVideoDecoder = null;
        }
        if (mp4Synthesis != null) {
            mp4Synthesis = null;
        }

    }

    @Override
    protected int doRepeatWork() {


        try {

            if (imiVideoDecoder == null || mp4Synthesis == null) {
                return 0;
            }
            if (!isRunning()) {
                return 0;
            }

            int iRet;

            if (needsReset) {
                fpsHelper.reset();
                needsReset = false;
            }

            frameTimestamps[0] = 0;
            iRet = mp4Synthesis.getVideoFrame(fileHandles, frameBuffer,
                    frameSizes, frameTimestamps, frameOutputs, frameFlags);
            // A negative read ends the test as a success with the rates measured so far.
            if (iRet < 0) {
                // 读取mp4结束，关闭资源并停止线程
                mp4Synthesis.closeFileForOpen(fileHandles);
                stopThreadSyn();
                // 回调测试结果
                onPlayerSuccess(fpsHelper.getTempLastFps(), fpsHelper.getGlobalFps());
                return 0;
            }

            // Flagged frames are skipped without decoding; unlike the other test threads, this one
            // does not reset the rate clock here.
            if (frameFlags[0] == 1) {
                return 0;
            }

            if (imiVideoDecoder.decode(decoderHandle, frameBuffer, frameSizes[0], frameTimestamps[0])) {

                //判断，同当前宽高不一致时，则重新配置 Buffer
                if (videoWidth != imiVideoDecoder.getWidth(decoderHandle)
                        || videoHeight != imiVideoDecoder.getHeight(decoderHandle)) {
                    videoWidth = imiVideoDecoder.getWidth(decoderHandle);
                    videoHeight = imiVideoDecoder.getHeight(decoderHandle);

                    initFpsHelper();
                }

                Log.d(TAG, "  mVideoWidth   " + videoWidth + " mVideoHeight " + videoHeight);

                //判断，宽、高为0时，不处理该帧
                if (videoWidth == 0 || videoHeight == 0) {
                    return 0;
                }

                // 取出解码后的YUV数据
                frameCount++;
                Log.d(TAG, "doRepeatWork: frame mCount " + frameCount);
                // Copies the decoded picture into the direct buffers, which must match the current
                // size.
                imiVideoDecoder.getYuvData(decoderHandle, yPlane, uPlane, vPlane);

                fpsHelper.calculationFps();

            } else {
                // 解码失败
                Log.e(TAG, "  decoder fail ....");
            }

        } catch (Exception e) {
            // The exception is printed only; the thread keeps running.
            e.printStackTrace();
        }
        return 0;
    }

}
