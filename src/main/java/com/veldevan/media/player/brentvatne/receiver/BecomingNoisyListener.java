/*
 * Callback for noisy-audio events, with NO_OP as a do-nothing default.
 */
package com.veldevan.media.player.brentvatne.receiver;

public interface BecomingNoisyListener {
    void onAudioBecomingNoisy();

    BecomingNoisyListener NO_OP = NoOpHelper::runNoOp;
}
