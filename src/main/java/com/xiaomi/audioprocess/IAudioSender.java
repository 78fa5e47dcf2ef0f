package com.xiaomi.audioprocess;

/**
 * Callback that receives size bytes of captured audio.
 */
public interface IAudioSender {
    void onSendAudio(byte[] audio, int size);
}
