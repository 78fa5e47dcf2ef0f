package com.veldevan.decoder.mediacodec;

public interface MediaCodecSelector {
    /**
     * Default selector that simply forwards both lookups to MediaCodecUtil, without any filtering
     * or preference of its own.
     */
    MediaCodecSelector DEFAULT =
            new MediaCodecSelector() {

                @Override
                public MediaCodecInfo getDecoderInfo(String mimeType, boolean requiresSecureDecoder)
                        throws MediaCodecUtil.DecoderQueryException {
                    return MediaCodecUtil.getDecoderInfo(mimeType, requiresSecureDecoder);
                }

                @Override
                public MediaCodecInfo getPassthroughDecoderInfo() {
                    return MediaCodecUtil.getPassthroughDecoderInfo();
                }
            };

    /**
     * Selects the decoder to use for the given mime type.
     *
     * @param mimeType The media mime type.
     * @param secure   Indicates if the decoder is required to support a secure variant.
     * @return Information about the decoder.
     */
    MediaCodecInfo getDecoderInfo(String mimeType,
                                  boolean secure) throws MediaCodecUtil.DecoderQueryException;

    /**
     * Selects the decoder to use in passthrough mode.
     *
     * @return Information about the decoder.
     */
    MediaCodecInfo getPassthroughDecoderInfo();
}
