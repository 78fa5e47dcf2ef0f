/*
 * Empty static methods; runNoOp backs BecomingNoisyListener.NO_OP by calling doNothing.
 */
package com.veldevan.media.player.brentvatne.receiver;

public final class NoOpHelper {
    public static void doNothing() {
    }

    public static void runNoOp() {
        doNothing();
    }
}
