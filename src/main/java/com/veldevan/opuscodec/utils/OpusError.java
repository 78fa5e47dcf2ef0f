/*
 * Unchecked exception that turns negative native codec results into Java errors. Every
 * IMIOpusEncoder call routes its native return value through throwIfError, so callers need no
 * throws clause.
 */
package com.veldevan.opuscodec.utils;

/**
 * @see Error
 */
public class OpusError extends RuntimeException {

    /**
     * Constructs a new {@code OpusError} that includes the current stack
     * trace.
     */
    public OpusError() {
        super();
    }


    /**
     * Constructs a new {@code OpusError} with the current stack trace
     * and the specified detail message.
     *
     * @param detailMessage the detail message for this error.
     */
    public OpusError(String detailMessage) {
        super(detailMessage);
    }

    static int throwIfError(int error) {
        // Only negative values throw; zero and positive values come back unchanged. For example,
        // -3 throws with a message ending in -3, while 12 returns 12.
        if (error < 0) {
            throw new OpusError("OpusError  from codec: " + error);
        }

        return error;
    }

}
