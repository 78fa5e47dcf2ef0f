/*
 * Runs a decode-speed test through the native VideoSurfaceDecode decoder. doInitial opens the MP4
 * with ImiVideoSynthesis and configures the decoder for the first track's codec and size. Each
 * doRepeatWork reads one frame, queues it and displays it on success, counting every submitted
 * frame in FpsHelper. At end of file the rates go to onPlayerSuccess.
 */
package com.veldevan.decoder.performance;

import android.media.MediaFormat;

import com.veldevan.mp4.ImiVideoSynthesis;
import com.xiaomi.fastvideo.LogUtil;

import java.io.File;

import jni.VideoSurfaceDecode;

/**
 * Description: 软件解码 MSTAR 解码流程
 */
public class PlayerSoftMstartVideoThread extends VideoTestThread {
    private static final String TAG = "PlayerSoftMstartVideoThread";
    private int codecType; // 码流编码类型

    private int videoWidth;
    private int videoHeight;

    private ImiVideoSynthesis mp4Synthesis;
    private VideoSurfaceDecode surfaceDecoder;

    // 编码类型
    private String mimeType;

    //==========mp4 数据.============================
    private byte[] frameBuffer = new byte[1000 * 512];

    /**
     * openFile 的输出参数
     */
    private int[] sessionHandles = new int[2];
    private int[] codecTypes = new int[2];
    private int[] pixelFormats = new int[2];
    private int[] colorFormats = new int[2];
    private int[] videoWidths = new int[2];
    private int[] videoHeights = new int[2];
    private int[] strideInfo = new int[2];
    private int[] sliceHeights = new int[2];
    private int[] paddingInfo = new int[2];

    /*当前帧数据长度*/
    private int[] frameSizes = new int[2];
    private int[] frameTimestamps = new int[2];
    private int[] frameOutputs = new int[2];
    private int[] frameFlags = new int[2];
    private int[] fileHandles = new int[2];

    private int[] outputSizes = new int[2];
    private int[] outputPlanes = new int[2];
    private int frameResult;
    private boolean needsReset;


    public PlayerSoftMstartVideoThread(String threadName) {
        super(threadName);
        // Starts the rate clock at construction, so the first window and the overall rate are
        // timed from here.
        fpsHelper.reset();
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
        iRet = mp4Synthesis.openFile(filePath, sessionHandles, codecTypes, pixelFormats, colorFormats, videoWidths,
                videoHeights, strideInfo, sliceHeights, paddingInfo, fileHandles);
        if (iRet < 0) {
            LogUtil.e(TAG, "doInitial: 打开文件失败 ");
            stopThreadSyn();
            return;
        }

        videoWidth = videoWidths[0];
        videoHeight = videoHeights[0];
        codecType = codecTypes[0]; // 当前码流的解码类型
        surfaceDecoder = new VideoSurfaceDecode(); // 解码器实例化

        // Codec type 0 selects AVC; every other value is treated as HEVC.
        mimeType = codecTypes[0] == 0 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC;
        // No output surface is passed; a negative result stops the thread synchronously.
        iRet = surfaceDecoder.configureCodec(mimeType, videoWidth, videoHeight, null);
        if (iRet < 0) {
            LogUtil.e(TAG, "doInitial fail");
            stopThreadSyn();
            return;
        }
        LogUtil.d(TAG, "doInitial:  : " + mimeType);

    }

    @Override
    protected void doRelease() {
        // surfaceDecoder is null if doInitial stopped before it was created.
        if (surfaceDecoder != null) {
            surfaceDecoder.close();
        }
    }

    @Override
    protected int doRepeatWork() {

        if (!isRunning()) {
            return 0;
        }

        // Covers a doInitial that ended early, before creating the reader or the decoder.
        if (surfaceDecoder == null || mp4Synthesis == null) {
            return 0;
        }

        if (needsReset) {
            fpsHelper.reset();
            needsReset = false;
        }

        int iRet;

        frameTimestamps[0] = 0;
        frameResult = mp4Synthesis.getVideoFrame(fileHandles, frameBuffer,
                frameSizes, frameTimestamps, frameOutputs, frameFlags);

        iRet = frameResult;

        // A negative read means end of file or a read error; either way the test ends as a success
        // with the rates measured so far.
        if (iRet < 0) {
            // 读取mp4结束，关闭资源并停止线程
            mp4Synthesis.closeFileForOpen(fileHandles);
            stopThreadSyn();
            // 回调测试结果
            onPlayerSuccess(fpsHelper.getTempLastFps(), fpsHelper.getGlobalFps());
            return 0;
        }

        // Frames flagged 1 are skipped and restart the rate measurement.
        if (frameFlags[0] == 1) {
            fpsHelper.reset();
            return 0;
        }

        // outputPlanes and outputSizes are handed to the native call and are not read afterwards.
        iRet = surfaceDecoder.queueInput(frameBuffer, 0, frameSizes[0], outputPlanes, outputSizes);
        if (iRet == 0) {
            surfaceDecoder.displayFrame();
        } else {
            LogUtil.e(TAG, "doRepeatWork: iRet fail  " + iRet);
        }

        // Runs after every queued frame, including frames the decoder rejected, so failed decodes
        // still raise the measured rate.
        fpsHelper.calculationFps();

        return 0;
    }

}
