/*
 * Immutable value holding one playlist address, set once in the constructor; it is Serializable,
 * and toString shows the address for logs.
 */
package com.veldevan.media.player.imicloud.cache.hls;

import java.io.Serializable;

/**
 * An HLS playlist source, reported by the M3U8 overloads of the cache listeners.
 */
public class M3U8 implements Serializable {
    private final String url;

    public M3U8(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "M3U8{url='" + url + "'}";
    }
}
