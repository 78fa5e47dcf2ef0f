/*
 * Mutable holder for one decoder kind, chosen from the nested enum.
 */
package com.veldevan.decoder.bean;

public class DecoderType {
    public Type type;
    public enum Type {
        DECODER_HARD, DECODER_SOFT, DECODER_LOCAL_VIDEO, DECODER_LOCAL_PHOTO,DECODER_NULL
    }
    public DecoderType(Type type) {
        this.type = type;
    }
}
