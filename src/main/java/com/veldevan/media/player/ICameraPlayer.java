package com.veldevan.media.player;

/**
 * Adds talk-back control and extra bundle keys to IPlayer. MODE_SPEAK, 105, comes right after
 * IPlayer's MODE_RECORDING, 104; new mode codes must not reuse 101 to 105.
 */
public interface ICameraPlayer extends IPlayer {

    /**
     * 对讲模式
     */
    int MODE_SPEAK = 105;

    /**
     * 播放进度
     */
    String BUNDLE_PROGRESS = "currentTime";

    /**
     * 占用带宽码率
     */
    String BUNDLE_BPS = "bps";

    /**
     * The three time keys below have the same values as the keys in IMIBsePlayer, so a bundle
     * filled with either set reads the same.
     */
    String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info";

    String BUNDLE_KEY_LOCAL_DEVICE_INFO = "bundle_key_local_device_info";

    String BUNDLE_KEY_PLAY_MODE = "bundle_key_play_mode";

    String BUNDLE_KEY_START_TIME = "bundle_key_start_time";
    String BUNDLE_KEY_END_TIME = "bundle_key_end_time";
    String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";

    /**
     * 判断当前通道是否为特殊通道
     */
    String BUNDLE_KEY_CALL_CHANNEL_IS_SPECIAL = "bundle_key_call_channal_is_special";



    /**
     * 播放指定时间
     *
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @param offsetTime 播放位置
     */
    void setPlayTime(int startTime, int endTime, int offsetTime);

    /**
     * 获取时间戳
     *
     * @return 返回时间戳
     */
    long getLastTimeStamp();

    /**
     * 对讲音量获取
     *
     * @return 音量高低
     */
    int getSpeakVolume();

    /**
     * 对讲是否开启
     *
     * @return 是否正在对讲
     */
    boolean isSpeaking();

    /**
     * 变声类型设置
     *
     */
    void setVoiceChangeType(int voiceType);

    /**
     * 对讲模式-启动
     */
    void startSpeak();

    /**
     * 对讲模式-停止
     */
    void stopSpeak();
}
