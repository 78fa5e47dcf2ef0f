/*
 * Supplies real H.264 input for the decoder tests. A base64 resource is decoded in full, then
 * split into one byte array per frame, starting at each start code that is followed by the
 * delimiter byte. The split keeps every byte, so joining the frames in order gives back the
 * decoded stream.
 */
package com.veldevan.decoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Test support: a camera's H.264 frames. ten_frames_96x64.h264.b64 (base64, as the test resources
 * are filtered) was made here with Debian's libavcodec, its libx264 encoder: 96x64, baseline, a
 * key frame (with SPS and PPS) every 5 frames, an access-unit delimiter before each frame.
 */
public final class H264Sample {
    public static final int WIDTH = 96;
    public static final int HEIGHT = 64;

    private H264Sample() {
    }

    /** The stream's ten frames, each from its access-unit delimiter (00 00 00 01 09) on; 0 and 5 are key frames. */
    public static List<byte[]> frames() {
        return frames(H264Sample.class, "ten_frames_96x64.h264.b64", 9);
    }

    /** A base64 stream resource beside owner, cut before each access-unit delimiter (00 00 00 01 delimiter). */
    public static List<byte[]> frames(Class<?> owner, String resource, int delimiter) {
        byte[] all;
        try (InputStream in = owner.getResourceAsStream(resource)) {
            // The MIME decoder skips line breaks, so a base64 file wrapped across lines still
            // decodes.
            all = Base64.getMimeDecoder().decode(in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<byte[]> frames = new ArrayList<>();
        int start = 0;
        // The scan starts at 1 so that a delimiter at offset 0 does not produce an empty first
        // frame, and i + 4 < length keeps all five compared bytes in range. Each match closes the
        // frame before it and starts the next one.
        for (int i = 1; i + 4 < all.length; i++) {
            if (all[i] == 0 && all[i + 1] == 0 && all[i + 2] == 0 && all[i + 3] == 1 && all[i + 4] == delimiter) {
                frames.add(Arrays.copyOfRange(all, start, i));
                start = i;
            }
        }
        // The last frame runs to the end of the data; with no delimiter at all, the whole stream
        // is a single frame.
        frames.add(Arrays.copyOfRange(all, start, all.length));
        return frames;
    }
}
