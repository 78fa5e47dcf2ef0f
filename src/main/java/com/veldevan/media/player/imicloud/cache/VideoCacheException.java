/*
 * A checked exception, so callers of the parse must catch it; VideoDownloadSessionManager turns it
 * into the ERROR state.
 */
package com.veldevan.media.player.imicloud.cache;

/**
 * Failure while reading or building the information of a cached video.
 */
public class VideoCacheException extends Exception {
    public VideoCacheException(String message) {
        super(message);
    }
}
