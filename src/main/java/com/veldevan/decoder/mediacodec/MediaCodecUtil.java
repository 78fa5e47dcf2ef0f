/*
 * Finds a decoder by walking the full MediaCodecList in its own order. It returns the first
 * non-encoder that lists the mime type, or builds a fixed entry for raw passthrough audio.
 */
package com.veldevan.decoder.mediacodec;

import android.media.MediaCodecList;
import android.media.MediaCodecInfo.CodecCapabilities;

/**
 * Looks decoders up in the device's MediaCodecList.
 */
public final class MediaCodecUtil {
    /** Name of the platform's raw (passthrough) audio decoder. */
    private static final String RAW_DECODER_NAME = "OMX.google.raw.decoder";

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(String message) {
            super(message);
        }
    }

    /**
     * The first decoder that handles the mime type (and plays secure content when asked).
     *
     * @throws DecoderQueryException when the device has none
     */
    public static MediaCodecInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        android.media.MediaCodecInfo[] infos;
        try {
            // A codec list that cannot be read becomes the checked DecoderQueryException, the same
            // failure callers get when nothing matches.
            infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        } catch (RuntimeException e) {
            throw new DecoderQueryException("codec list not readable: " + e);
        }
        for (android.media.MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Mime types are compared ignoring case, so "video/AVC" finds a codec that lists
                // "video/avc".
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                // When secure is requested, a codec without secure playback is passed over and the
                // search goes on to later codecs.
                if (secure && !capabilities.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback)) {
                    continue;
                }
                boolean adaptive = capabilities.isFeatureSupported(CodecCapabilities.FEATURE_AdaptivePlayback);
                return new MediaCodecInfo(info.getName(), adaptive);
            }
        }
        throw new DecoderQueryException("no decoder for " + mimeType + (secure ? " (secure)" : ""));
    }

    public static MediaCodecInfo getPassthroughDecoderInfo() {
        // The name is not looked up in the codec list, so this entry is returned even on a device
        // without such a decoder.
        return new MediaCodecInfo(RAW_DECODER_NAME, false);
    }
}
