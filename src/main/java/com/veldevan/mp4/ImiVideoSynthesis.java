/*
 * Java wrapper around native MP4 muxing and demuxing loaded from two shared libraries. Each int[2]
 * field is an out-parameter or input slot for the natives, and only index 0 is read or written
 * from Java. Writing runs createFileJava, then the write methods, then closeFileJava, all on
 * fileHandle; reading runs openFileJava, which fills the stream fields, then repeated
 * getVideoFrameJava, then closeFileForOpenJava, all on mHandleRead. Keeping two handles lets one
 * instance read a file and write another at the same time.
 */
package com.veldevan.mp4;

import java.nio.ByteBuffer;

public class ImiVideoSynthesis{
    /** Container Format */
    public static final int CONTAINER_FORMAT_MP4 = 0;

    /** Video Codec ids */
    public static final int VIDEO_CODEC_ID_H264 = 0;
    public static final int VIDEO_CODEC_ID_H265 = 1;

    /** Audio Codec ids */
    public static final int AUDIO_CODEC_ID_AAC = 0;
    public static final int AUDIO_CODEC_ID_G711 = 1;

    /**
    * 解析MP4文件的handle
    */
    public int[] mHandleRead = new int[2];

    /**
    * 写MP4文件的handle
    */
    private int[] fileHandle = new int[2];

    /**
     * These stream fields are filled by openFileJava and read by createFileJava, so opening a file
     * and then creating one copies its format, size and audio settings.
     */
    public int[] container = new int[2];   // 容器格式(MP4)
    public int[] videoCodecID = new int[2];  // 视频编码
    public int[] audioCodecID = new int[2];  // 音频编码
    public int[] vFps = new int[2];
    public int[] vWidth = new int[2];
    public int[] vHeight = new int[2];
    public int[] aChannel = new int[2];   // 音频通道数
    public int[] aSampleRate = new int[2];    // 音频的采样率
    public int[] aBitrate = new int[2];   // 音频比特率
    /**
     * Set by getVideoFrame to the length of the frame read; writeVideoFrameFileJava uses the same
     * slot as its copy length.
     */
    public int[] dataLen = new int[2];


    public int[] vTimesTamp = new int[2]; // 视频时间戳

    public int[] isKeyFrame = new int[2]; //  是否是关键帧
    public int[] isAudioFrame = new int[2];// 当前读到的帧是否是音频帧
    public int[] reaLen = new int[2]; // 实际写入长度

    /** 创建一个 MP4 文件 */
    public native int createFile(String fileName,  int container,
                                 int videoCodecID, int audioCodecID,
                                 int fps, int width, int height,
                                 int channelLayout, int sampleRate,
                                 int[] mHandle);

    public int createFileJava(String fileName){
        // Only the sample rate is checked: for example aSampleRate[0] == 0 throws here before any
        // native call, while a zero width or fps passes through to createFile.
        if(aSampleRate[0] == 0){
            throw new RuntimeException("  aSampleRate cant be null"  );
        }
        // Each stream setting goes to the native by value from index 0, and the new handle is
        // written into fileHandle.
        return createFile( fileName, container[0], videoCodecID[0], audioCodecID[0], vFps[0], vWidth[0],vHeight[0], aChannel[0], aSampleRate[0],fileHandle);
    }

    /** 关闭该 MP4 文件 */
    public native int closeFile(int[] mHandle);

     public int closeFileJava(){

        // Closes the write handle only; a file opened for reading needs closeFileForOpenJava.
        return closeFile(fileHandle );

    }

    /**
    * 打开一个 MP4 文件
    */
    public native int openFile(String fileName,  int[] container,  int[]videoCodecID,  int[]audioCodecID,  int[]fps,  int[]width,  int[]height,  int[]channels,
                               int[]sampleRate,  int[]bitrate, int[] mHandle);
    public int  openFileJava(String fileName){
        // Passes the whole arrays so the native can write each detected setting into index 0.
        return openFile(fileName, container, videoCodecID, audioCodecID, vFps, vWidth, vHeight, aChannel,aSampleRate,aBitrate,mHandleRead);

    }

    /**
    * 从该 MP4 文件中读取一个视频帧
    */
    public native int getVideoFrame(int[] mHandle, byte[] data, int[] dataLen, int[] vTimesTamp, int[] isKeyFrame, int[] isAudioFrame);

    public int getVideoFrameJava(byte[] data){
        // Cleared before each read so a flag left from the previous frame cannot be reported for
        // this one.
        vTimesTamp[0] = 0;
        isKeyFrame[0] = 0;
        isAudioFrame[0] = 0;
        return getVideoFrame(mHandleRead, data, dataLen, vTimesTamp, isKeyFrame, isAudioFrame);
    }


    /**
     * 关闭该 MP4 读文件
     */
    public native int closeFileForOpen(int[] mHandle);
    public int  closeFileForOpenJava(){

        return closeFileForOpen(mHandleRead);
    }
    /** 写入一段视频内容 */
    public native int writeVideoFrameFile(int[] mHandle, ByteBuffer data, int dataLen, int dataTimeStamp, boolean isKeyFrame, int[] realLen);
    public int writeVideoFrameFileJava(byte[] buf){
        // Copies dataLen[0] bytes, not buf.length, so dataLen[0] must be set first and no larger
        // than buf.length; the timestamp and key-frame flag are vTimesTamp[0] and isKeyFrame[0].
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(dataLen[0]);
        byteBuffer.put(buf, 0, dataLen[0]);
        byteBuffer.position(0);
        return writeVideoFrameFile(fileHandle, byteBuffer, byteBuffer.remaining(), vTimesTamp[0], isKeyFrame[0] == 1, reaLen);
    }


    /** 写入一段音频内容 */

    public native int writeAudioFrameFile(int[] mHandle, ByteBuffer data, int dataLen, int dataTimeStamp);
    public int writeAudioFrameFileJava(byte[] buf ){
        // A direct buffer is used for the native call; unlike the video path the whole of buf is
        // copied.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(buf.length);
        byteBuffer.put(buf, 0, buf.length);
        byteBuffer.position(0);
        // Audio frames are always written with timestamp 0.
        return writeAudioFrameFile(fileHandle, byteBuffer, byteBuffer.remaining(), 0);
    }


    /**
     * Native entry with no Java wrapper; its return value is not interpreted here.
     */
    public native int initMp4();

    static {
        // Runs once when the class is first loaded; if either library is missing, loading throws
        // UnsatisfiedLinkError and no native method can be called.
        System.loadLibrary("ImiVideoSynthesis");
        System.loadLibrary("imiffmpeg");
    }

}
