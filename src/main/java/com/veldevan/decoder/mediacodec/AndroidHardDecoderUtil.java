/*
 * Finds the default decoder for a mime type through MediaCodecSelector.DEFAULT and returns its
 * name wrapped in DecoderProperties. Below API 16 (JELLY_BEAN), or when the lookup throws
 * DecoderQueryException, it returns null.
 */
package com.veldevan.decoder.mediacodec;

import android.os.Build;

public class AndroidHardDecoderUtil {


    public static final String MIME_TYPE_VIDEO_AVC = "video/avc";
    public static final String MIME_TYPE_VIDEO_HEVC = "video/hevc";
    public static final String TAG = "AndroidHardDecoderUtil";

    /**
     * @param code videoType
     */
    public static DecoderProperties findAVCDecoder(String code) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return null;
            }

            MediaCodecInfo decoder = MediaCodecSelector.DEFAULT.getDecoderInfo(code, false);
            // Only the decoder name is kept; the color format is always 0.
            return new DecoderProperties(decoder.name, 0);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Decoder name paired with a color format; instances are built only inside this package.
     */
    public static class DecoderProperties {

        /**
         * The name of the decoder.
         */
        public final String codecName;
        /**
         * The color format.
         */
        public final int colorFormat;

        /* package */DecoderProperties(String codecName, int colorFormat) {
            this.codecName = codecName;
            this.colorFormat = colorFormat;
        }

    }


}
