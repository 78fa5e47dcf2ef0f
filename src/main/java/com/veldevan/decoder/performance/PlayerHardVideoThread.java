/*
 * Runs a decode-speed test with an Android MediaCodec hardware decoder. doInitial opens an MP4
 * through ImiVideoSynthesis, takes the first track's size and codec type, and looks up a hardware
 * decoder. Each doRepeatWork then reads one compressed frame, feeds it to the codec and drains the
 * decoded output without rendering it, counting every output frame in the inherited FpsHelper. End
 * of file reports the last-window and overall rates through onPlayerSuccess. A failed codec setup,
 * or errors that persist past the retries, release the codec, report NOT_SUPPORT and stop the
 * thread.
 */
package com.veldevan.decoder.performance;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.veldevan.decoder.mediacodec.AndroidHardDecoderUtil;
import com.veldevan.mp4.ImiVideoSynthesis;
import com.xiaomi.fastvideo.LogUtil;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Description: 硬解码流程
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PlayerHardVideoThread extends VideoTestThread {

    private static final String TAG = "PlayerHardVideoThread";

    private volatile String mimeType;

    private volatile int decoderType;

    private final int inputTimeoutMs = 2000; // 输入延时最大时间
    private final int outputTimeoutMs = 2000; // 输出延时最大时间

    /**
     * 硬件解码器 DecoderProperties，为空时表示不支持
     */
    private AndroidHardDecoderUtil.DecoderProperties decoderProperties;

    /**
     * MediaCodec 实例
     */
    private MediaCodec mediaCodec;

    /**
     * 增加数据让编解码器去处理
     */
    private ByteBuffer[] inputBuffers;

    /**
     * Filled by each output dequeue; its contents are not read afterwards.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private int outputWidth;
    private int outputHeight;
    /**
     * Counts decoded frames for logging only.
     */
    private int outputFrameCount;


    /**
     * 配置解码器失败时置位
     */
    private boolean decoderBroken;

    // =============================

    private int videoWidth;

    private int videoHeight;

    private int configuredWidth = 0;

    private int configuredHeight = 0;

    /**
     * Counts exceptions in doRepeatWork and is never reset, so the retry budget covers the whole
     * run.
     */
    private int errorCount = 0;

    // =============================

    public PlayerHardVideoThread(String threadName) {
        super(threadName);
    }

    private void initFpsHelper() {
        // Only reports NOT_SUPPORT to the listener; no FpsHelper is created or touched here.
        onPlayerFailure(PlayerVideoListener.NOT_SUPPORT);
    }


    private boolean releaseMediaDecoder() {
        Log.d(TAG, "releaseMediaDecode");
        // Returns true only when a codec existed and release() returned; a false result makes the
        // retry path in doRepeatWork give up.
        boolean isReleaseSuccess = false;
        if (mediaCodec != null) {
            try {
                // stop() can throw IllegalStateException when the codec was never started; that is
                // logged and release still runs.
                try {
                    mediaCodec.stop();
                } catch (IllegalStateException e) {
                    LogUtil.e("video", "Stop MediaDecode" + e.toString());
                }
                mediaCodec.release();
                mediaCodec = null;
                Log.d(TAG, "Release decoder success");
                isReleaseSuccess = true;
            } catch (Exception e) {
                LogUtil.e("video", "Release MediaDecode" + e.getMessage());
            }
        }

        return isReleaseSuccess;
    }

    public void configureMediaDecode(int videoWidth, int videoHeight) {

        try {
            /*1.解码格式*/
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(
                    mimeType, videoWidth, videoHeight);
            /* 2.创建解码实例 */
            try {
                // The codec is created by the exact name found by selectDecoderType, so
                // decoderProperties must be non-null at this point.
                mediaCodec = MediaCodec
                        .createByCodecName(decoderProperties.codecName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //3.配置mediaFormat
            mediaCodec.configure(mediaFormat, null, null, 0);
            // 4.启动
            mediaCodec.start();

            // Before Lollipop, input buffers can be reached only through this array, which
            // doRepeatWork indexes by the dequeued index; later versions ask the codec for each
            // index.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                inputBuffers = mediaCodec.getInputBuffers();
            }
        } catch (Exception e) {
            // Any setup failure leaves the codec released, decoderBroken set, NOT_SUPPORT reported
            // and an asynchronous stop requested.
            LogUtil.e("video", "configureMediaDecode" + e.toString());

            // 增加解码失败【打印日志】
            Log.e(TAG, "configureMediaDecode: " + e.toString());

            // 硬件的解码错误
            decoderBroken = true;

            // 释放资源
            releaseMediaDecoder();

            // 通知失败
            initFpsHelper();

            // 停止线程
            stopThreadAsyn();
        }
    }

    @Override
    protected void doInitial() {
        // A missing file throws instead of reporting through the listener.
        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            throw new RuntimeException(" Test Video cant be null.---> FILE_PATH:" + filePath);
        }
        mp4Synthesis = new ImiVideoSynthesis();
        mp4Synthesis.initMp4();

        int iRet;
        // The native reader fills the output arrays for the opened track; a negative result stops
        // the thread synchronously before any decoder exists.
        iRet = mp4Synthesis.openFile(filePath, sessionHandles, codecTypes, pixelFormats, colorFormats,
                videoWidths, videoHeights, strideInfo, sliceHeights, paddingInfo, fileHandles);
        if (iRet < 0) {
            Log.e(TAG, "doInitial: 打开文件失败 ");
            stopThreadSyn();
            return;
        }

        videoWidth = videoWidths[0];
        videoHeight = videoHeights[0];
        decoderType = codecTypes[0];

        // Only codec types 0 and 1 map to a MIME type; any other type leaves decoderProperties
        // null, and the test then fails as unsupported just below.
        selectDecoderType(decoderType);

        if (decoderProperties == null) {
            initFpsHelper();
            stopThreadSyn();
        }
    }

    @Override
    protected void doRelease() {
        releaseMediaDecoder();
    }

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

    private ImiVideoSynthesis mp4Synthesis;
    private int frameResult;

    /**
     * Set when no input slot was free. The next doRepeatWork then skips reading, so the frame
     * still held in frameBuffer is queued again.
     */
    private byte[] pendingFrame;
    private int pendingInputCount;

    @Override
    protected int doRepeatWork() {

        // 1. 从mp4读取一帧数据
        int iRet;

        if (!isRunning()) {
            return 0;
        }

        if (pendingFrame != null) {
            pendingFrame = null;
        } else {
            frameTimestamps[0] = 0;
            frameResult = mp4Synthesis.getVideoFrame(fileHandles, frameBuffer,
                    frameSizes, frameTimestamps, frameOutputs, frameFlags);
        }

        iRet = frameResult;

        // A negative read marks end of file or a read error; either way the test ends as a success
        // with the rates measured so far.
        if (iRet < 0) {
            // 读取mp4结束，关闭资源并停止线程
            mp4Synthesis.closeFileForOpen(fileHandles);
            stopThreadSyn();
            // 回调测试结果
            onPlayerSuccess(fpsHelper.getTempLastFps(), fpsHelper.getGlobalFps());
            return 0;
        }

        // Frames flagged 1 are not decoded and restart the rate measurement.
        if (frameFlags[0] == 1) {
            fpsHelper.reset();
            return 0;
        }

        try {

            // 解码器，显示宽、高不一致时，进行重置
            if (mediaCodec == null || videoWidth != configuredWidth || videoHeight != configuredHeight) {
                configuredWidth = videoWidth;
                configuredHeight = videoHeight;

                Log.d(TAG, "release media decoder, mVideoWidth " + videoWidth + " mVideoHeight " + videoHeight);
                //释放解码器时，帧率清零
                fpsHelper.reset();
                // 直接释放解码器，重新配置
                releaseMediaDecoder();

                // 重新配置编解码器
                configureMediaDecode(configuredWidth, configuredHeight);
            }

            // Without a codec the frame is dropped; the failure path in configureMediaDecode has
            // already asked the thread to stop.
            if (mediaCodec == null) {
                return 0;
            }

            //1.从InputBuffers当中获取一个有效位置
            int inputIndex = mediaCodec.dequeueInputBuffer(inputTimeoutMs);
            ByteBuffer inputBuffer;
            // A negative index means no input slot became free within the timeout.
            if (inputIndex >= 0) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    inputBuffer = inputBuffers[inputIndex];
                } else {
                    inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                }
                //2.pos 变成0
                ((Buffer) inputBuffer).rewind();
                // The whole frame must fit the codec's input buffer; otherwise put throws
                // BufferOverflowException, which lands in the retry handler.
                inputBuffer.put(frameBuffer, 0, frameSizes[0]);
                pendingInputCount = 0;


                //将解码的数据加入到解码队列中，第二个参数是输入数据的起始偏移量(这里假设全部有效)
                //第四个参数是pts(微秒)
                mediaCodec.queueInputBuffer(inputIndex, 0, frameSizes[0], frameTimestamps[0] * 1000, 0);
            } else {
                // frameBuffer itself is kept, so the retry also reuses frameSizes[0] and
                // frameTimestamps[0] from this read.
                pendingFrame = frameBuffer;
            }

            // Drains output until dequeueOutputBuffer returns a negative value other than 4. Each
            // decoded frame is released unrendered and counted, so the measured rate is decode
            // throughput.
            while (isRunning()) {
                final int outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, outputTimeoutMs);

                if (outIndex >= 0) {
                    // The output size is read from the current output format for every frame; it
                    // is stored but never used to reconfigure.
                    final MediaFormat format = mediaCodec.getOutputFormat();
                    outputWidth = format.getInteger("width");
                    outputHeight = format.getInteger("height");

                    outputFrameCount++;

                    Log.d(TAG, "doRepeatWork: count " + outputFrameCount);
                    // 释放输出缓冲，不渲染
                    mediaCodec.releaseOutputBuffer(outIndex, false);
                    fpsHelper.calculationFps();
                } else if (outIndex != 4) {
                    return 0;
                }
            }

        } catch (Exception e) {
            // Retry policy: the first three exceptions rebuild the codec at the configured size.
            // The fourth exception, or any exception with no codec or no configured size, reports
            // NOT_SUPPORT and stops the thread.
            LogUtil.e("video", " change repeat decode " + e.toString());
            //判断 重试次数 达到3 时，直接 finish 掉当前的 测试 视频
            if (errorCount >= 3) {
                initFpsHelper();
                stopThreadAsyn();
            } else {
                // 增加重试次数
                errorCount++;

                if (mediaCodec == null || configuredWidth == 0 || configuredHeight == 0) {
                    initFpsHelper();
                    stopThreadAsyn();
                } else {
                    // The codec is rebuilt only if the old one released cleanly; otherwise the
                    // test ends.
                    boolean bRet = releaseMediaDecoder();
                    if (!bRet) {
                        initFpsHelper();
                        stopThreadAsyn();
                        LogUtil.e("video", "change repeat decode release fail");
                    } else {
                        configureMediaDecode(configuredWidth, configuredHeight);
                        LogUtil.e("video", "change repeat decode continue");
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 选择对应的解码类型 AVC = 0 , HEVC = 1;
     */
    public int selectDecoderType(int type) {

        // Unknown types return -1 and leave mimeType and decoderProperties unchanged.
        decoderType = type;
        switch (decoderType) {
            case 0:
                mimeType = "video/avc";
                break;
            case 1:
                mimeType = "video/hevc";
                break;
            default:
                return -1;
        }
        // The same lookup serves both AVC and HEVC; a null result means no hardware decoder was
        // found for the MIME type.
        decoderProperties = AndroidHardDecoderUtil.findAVCDecoder(mimeType);

        return 0;
    }

}
