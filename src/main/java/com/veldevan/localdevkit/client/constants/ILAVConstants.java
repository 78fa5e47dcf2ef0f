/*
 * Shared constants for frame handling and for the JSON keys used to build command parameters. They
 * cover the frame type codes 0 (video) and 1 (audio), buffer sizes and key names. KEY_CMD and CMD
 * hold the same string, so both name the same field.
 */
package com.veldevan.localdevkit.client.constants;

public interface ILAVConstants {
    int FRAME_INFO_SIZE = 256;

    int VIDEO_FRAME = 0;

    //音频帧
    int AUDIO_FRAME = 1;

    int AUDIO_SIZE = 2048;

    String KEY_CMD = "cmd";

    // 命令 id
    String KEY_ID = "id";

    String KEY_TYPE = "type";

    // 链路标识符
    String KEY_IDENTIFIER = "identifier";

    String KEY_PARAMS = "params";

    // 回放速度因子
    String KEY_SPEED = "speed";
    // 拖放偏移时间因子
    String KEY_OFFSET = "offset";

    String KEY_START_TIME = "startTime";

    String KEY_END_TIME = "endTime";

    // 请求类型
    String KEY_REQ_MODE = "reqMode";
    //客户端 超时时间
    String KEY_TIMEOUT = "timeout";

    String infoSeed = "1234567890";

    String CMD = "cmd";
}
