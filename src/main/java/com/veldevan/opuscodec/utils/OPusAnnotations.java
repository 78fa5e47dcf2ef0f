/*
 * Holds the Opus application mode constants and three annotations that tag encoder parameters. All
 * three annotations have SOURCE retention, so they guide tooling and readers only and are gone at
 * runtime. Only OPUSApplicationType lists allowed values through IntDef; SamplingRate and Channels
 * carry no value list, so any int satisfies them.
 */
package com.veldevan.opuscodec.utils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OPusAnnotations {
    /**
     * VoIP optimizes the encoder for voice signals as voice over IP, which means mostly reduction of hiss noise in the speech signal. This is best if the most intelligible speech content should be transmitted rather than only reducing the amount of code segments.
     */
    public static final int OPUS_APPLICATION_VOIP          =  2048;

    /**
     * select this for audio transmission other than speech or for high fidelity speech.
     * 高保真 Optimise for non-voice signals like music.
     * Only (partly) use speech mode when marked improvements over music mode exist. If the encoder cannot discern, it defaults to music.
     */
    public static final int OPUS_APPLICATION_AUDIO         =  2049;
    /**
     * Like 2048 and 2049 above, this value is passed unchanged as the application argument of
     * IMIOpusEncoder.init, so changing any of these numbers changes what the native encoder
     * receives.
     */
    public static final int OPUS_APPLICATION_RESTRICTED_LOWDELAY =  2051;


    /**
     * 采样率
     * Desired bandwidth
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SamplingRate {
    }


    /**
     * 声道
     * Number of channels (1 or 2)
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Channels {
    }

    /**
     * OPUS编码格式
     *
     * <ul>
     * <li>{@link OPusAnnotations#OPUS_APPLICATION_VOIP}<=>对语音信号进行优化的编码器，可以降低语音信号中的噪音</li>
     * <li>{@link OPusAnnotations#OPUS_APPLICATION_AUDIO}<=>高品质音乐|音频数据</li>
     * </ul>
     *
     * @see OPusAnnotations#OPUS_APPLICATION_VOIP
     * @see OPusAnnotations#OPUS_APPLICATION_AUDIO
     * @see OPusAnnotations#OPUS_APPLICATION_RESTRICTED_LOWDELAY
     */
    @IntDef(value = {
            OPusAnnotations.OPUS_APPLICATION_VOIP,
            OPusAnnotations.OPUS_APPLICATION_AUDIO,
            OPusAnnotations.OPUS_APPLICATION_RESTRICTED_LOWDELAY,
    })
    @Retention(RetentionPolicy.SOURCE)
    @SuppressWarnings("UnusedReturnValue")
    public @interface OPUSApplicationType {
    }
}
