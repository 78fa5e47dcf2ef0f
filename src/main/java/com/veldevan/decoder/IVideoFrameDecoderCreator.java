/*
 * Factory contract that turns a decoder type into a VideoFrameDecoder.
 */
package com.veldevan.decoder;

import com.veldevan.decoder.bean.DecoderType;

public interface IVideoFrameDecoderCreator {
    VideoFrameDecoder create(DecoderType.Type type);
}
