/*
 * Java front end to a native Opus encoder. The static block loads the native library once, and
 * each public method calls one native method and passes its int result through
 * OpusError.throwIfError. Any negative code therefore surfaces as an unchecked OpusError, while
 * zero or positive values return unchanged. Native state is reached through the address field, so
 * everything from configuration to close acts on this instance's own encoder.
 */
package com.veldevan.opuscodec.utils;

import androidx.annotation.IntRange;

/**
 * OPUS编码
 */
public class IMIOpusEncoder {

    static {
        // Runs when the class is first initialized. If the library can't be loaded,
        // UnsatisfiedLinkError is thrown here, before any instance exists.
        System.loadLibrary("imiopus");
    }

    // 由 native 层使用
    private long address;


    /**
     * test 编码
     *
     * @param sourceFile 源文件
     * @param codeFile   目标文件
     * @return native 返回值
     */
    public int encoderFile(String sourceFile, String codeFile) {
        // The native result serves as both status and return value: a negative result throws
        // OpusError, and anything else is returned as is.
        return OpusError.throwIfError(nativeEncoderFile(sourceFile, codeFile));
    }


    /**
     * test 编码
     *
     * @param sourceFile 源文件
     * @param codeFile   目标文件
     * @return native 返回值
     */
    @SuppressWarnings("unused")
    private native int nativeEncoderFile(String sourceFile, String codeFile);

    /**
     * @deprecated 弃用
     */
    @Deprecated
    public void init(
            @OPusAnnotations.SamplingRate int samplingRate,
            @OPusAnnotations.Channels int numOfChannels,
            @OPusAnnotations.OPUSApplicationType int application) {
        // The native status is checked and then discarded, so success is silent and failure
        // throws. The three arguments pass through unchecked, because the annotations are only
        // source-level hints.
        OpusError.throwIfError(nativeInitEncoder(samplingRate, numOfChannels, application));
    }


    /**
     * @deprecated 弃用
     */
    @Deprecated
    @SuppressWarnings("unused")
    private native int nativeInitEncoder(
            @OPusAnnotations.SamplingRate int samplingRate,
            @OPusAnnotations.Channels int numOfChannels,
            @OPusAnnotations.OPUSApplicationType int application);

    /**
     * 释放资源native 资源
     *
     * <p>
     * 注意：使用完 Encoder 必须调用{@link IMIOpusEncoder#close()}
     */
    public void close() {
        // The boolean from nativeReleaseEncoder is ignored, so a failed release is not reported to
        // the caller.
        nativeReleaseEncoder();
    }

    /**
     * @deprecated 弃用
     */
    @Deprecated
    @SuppressWarnings("unused")
    private native boolean nativeReleaseEncoder();


    /**
     * 设置 bitrate
     *
     * @param bitRate bitrate
     */
    public void setBitrate(int bitRate) {
        // There is no range check in Java: any bitRate goes to native, and only a negative native
        // result throws.
        OpusError.throwIfError(nativeSetBitrate(bitRate));
    }


    /**
     * 设置bitrate
     *
     * @param bitrate
     * @return 小于 0 表示失败
     */
    @Deprecated
    @SuppressWarnings("unused")
    private native int nativeSetBitrate(int bitrate);


    /**
     * 设置编码复杂度，0-10
     * 数值越大复杂度越高，性能消耗高，压缩比高也越好
     * The computer needs to calculate and packet.
     * 越高清晰度越高
     */
    public void setComplexity(int complexity) {
        // The 0 to 10 range exists only as an IntRange hint on the native method. An out-of-range
        // value still reaches native and fails only if that call returns a negative code.
        OpusError.throwIfError(nativeSetComplexity(complexity));
    }


    /**
     * 0 => no processing at all (lowest complexity, and lowest quality)
     * 10 => best quality
     *
     * @param complexity
     * @return 小于 0 表示失败
     * @see IMIOpusEncoder#setComplexity(int)
     */
    @Deprecated
    @SuppressWarnings("unused")
    private native int nativeSetComplexity(@IntRange(from = 0, to = 10) int complexity);


    ///////////////////////////////////////////////////////////////////////////
    // 数据编码
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 编码数据
     *
     * @param shorts             原数据
     * @param readLen            读取长度
     * @param targetOpusOrBuffer 编码后的手机Memory Buffer 或者 Opus
     * @return 进行编码，并返回实际编码字节数
     */
    @SuppressWarnings("unused")
    public int encode(short[] shorts, int readLen, byte[] targetOpusOrBuffer) {
        // The returned count is the number of bytes written into targetOpusOrBuffer. For example,
        // a return of 40 means only the first 40 bytes hold encoded output.
        return OpusError.throwIfError(nativeEncodeShorts(shorts, readLen, targetOpusOrBuffer));
    }

    /**
     * 编码数据
     *
     * @param shorts             原数据
     * @param readLen            读取长度
     * @param targetOpusOrBuffer 编码后的手机Memory Buffer 或者 Opus
     * @return 进行编码，并返回实际编码字节数
     */
    @Deprecated
    @SuppressWarnings("unused")
    private native int nativeEncodeShorts(short[] shorts, int readLen, byte[] targetOpusOrBuffer);


    /**
     * 编码数据
     *
     * @param pcmBytes           原数据
     * @param offset             数据写入offset
     * @param targetOpusOrBuffer 编码后的Opus
     * @return 进行编码，并返回实际编码字节数
     */
    public int encode(byte[] pcmBytes, int offset, byte[] targetOpusOrBuffer) {
        // Same contract as the short-array overload, with the PCM input given as bytes. Because
        // negative results throw, a returned value is always a byte count of zero or more.
        return OpusError.throwIfError(nativeEncodeBytes(pcmBytes, offset, targetOpusOrBuffer));
    }

    /**
     * 编码数据
     *
     * @param pcmBytes           原数据
     * @param offset             数据写入offset
     * @param targetOpusOrBuffer 编码后的Opus
     * @return 进行编码，并返回实际编码字节数
     */
    @Deprecated
    @SuppressWarnings("unused")
    private native int nativeEncodeBytes(byte[] pcmBytes, int offset, byte[] targetOpusOrBuffer);


}
