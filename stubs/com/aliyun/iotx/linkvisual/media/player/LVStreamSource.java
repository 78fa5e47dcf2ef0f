/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): where the stand-in
 * players get their decoded frames. The real SDK pulls streams from the device cloud; here the
 * run or test sets a handler that opens a stream by device and source, e.g. "live:MAJOR",
 * "cloud:<file name>" or "local:<start>-<end>". With no handler, or a null answer, the player
 * reports an error.
 */
package com.aliyun.iotx.linkvisual.media.player;

import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;

import java.util.List;

public final class LVStreamSource {
    public interface Handler {
        List<Yuv420pFrame> open(String iotId, String source);
    }

    private static volatile Handler handler;

    private LVStreamSource() {
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    static List<Yuv420pFrame> open(String iotId, String source) {
        Handler h = handler;
        return h == null ? null : h.open(iotId, source);
    }
}
