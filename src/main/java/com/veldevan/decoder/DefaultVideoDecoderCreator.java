/*
 * Maps a decoder type to a new decoder instance: hard to VideoFrameDecoderHard, soft to
 * VideoFrameDecoderSurface, local video to VideoFrameDecoderLocal.
 */
package com.veldevan.decoder;

import com.veldevan.decoder.bean.DecoderType;

public class DefaultVideoDecoderCreator implements IVideoFrameDecoderCreator {
    @Override
    public VideoFrameDecoder create(DecoderType.Type type) {
        VideoFrameDecoder video;
        if (type == DecoderType.Type.DECODER_HARD) {
            video = new VideoFrameDecoderHard();
        } else if (type == DecoderType.Type.DECODER_SOFT) {
            video = new VideoFrameDecoderSurface();
        } else if (type == DecoderType.Type.DECODER_LOCAL_VIDEO) {
            video = new VideoFrameDecoderLocal();
        } else {
            // Any other type, including null, throws, so a caller never gets a null decoder back.
            throw new RuntimeException(" cant found decoder ");
        }
        return video;
    }
}
