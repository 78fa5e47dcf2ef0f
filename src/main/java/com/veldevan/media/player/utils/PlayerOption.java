/*
 * Holds option keys as constants inside nested interfaces. Each group extends an empty marker
 * type, so all groups share one supertype. One group names the video and audio encoding parameter
 * keys; the other pairs an int key and a string key with two talk-mode values.
 */
package com.veldevan.media.player.utils;

public class PlayerOption {
    /**
     * Empty marker interface whose only role is to be the common parent type of every option
     * group.
     */
    public static interface BaseCodeOption {
    }

    // 编码相关的 Option
    public static interface FormatOption extends BaseCodeOption {
        // 视频的编码参数
        String VIDEO_PARAMS = "video_params";
        // 音频的编码参数
        String AUDIO_PARAMS = "audio_params";
    }


    public static interface LiveIntercomModeOption extends BaseCodeOption {
        int OPT_LIVE_INTERCOM_MODE_KEY = 100;
        String INTERCOM_MODE_PARAMS = "intercom_mode_params";
        String SingleTalk = "SingleTalk";
        String DoubleTalk = "DoubleTalk";
    }
}
