/*
 * Holds a decoder's codec name and its adaptive flag. MediaCodecUtil sets the flag from the
 * codec's adaptive-playback feature and sets it false for passthrough.
 */
package com.veldevan.decoder.mediacodec;

/**
 * A decoder found on the device: its codec name and whether it can be created as is.
 */
public final class MediaCodecInfo {
    public final String name;
    public final boolean adaptive;

    public MediaCodecInfo(String name, boolean adaptive) {
        this.name = name;
        this.adaptive = adaptive;
    }

    @Override
    public String toString() {
        return "MediaCodecInfo{name='" + name + "', adaptive=" + adaptive + '}';
    }
}
