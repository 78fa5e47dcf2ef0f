package com.xiaomi.audioprocess;

/**
 * Callback that receives captured audio, encoded as the given audio type.
 */
public interface IAudioSender {
    void onSendAudio(byte[] audio, int audioType);
}
