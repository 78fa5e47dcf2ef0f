/*
 * Command codes for the local camera protocol, kept as plain int constants in an interface, where
 * fields are implicitly public static final. The codes run without gaps from 0x100 (256) to 0x121
 * (289). Most requests pair with a response whose code is one higher, such as TOKEN_REQ 0x106 and
 * TOKEN_RESP 0x107. Others stand alone, such as VIDEO_START 0x109 and VIDEO_STOP 0x10a.
 * ILJniLocalCamera matches an incoming cmd against TOKEN_REQ and answers with TOKEN_RESP.
 */
package com.veldevan.localdevkit.jni;

/**
 * Parity carries no meaning here: AUTHENTICATE_RESP 0x101 is odd while SPEAKER_START_RESP 0x10e is
 * even. Only the request+1 relation holds within each pair, so look a response up by name.
 * TOKEN_PARSE_RESULT 0x108 follows TOKEN_RESP and has no request of its own. WIFI_DIRECT_CMD_MAX
 * is 0x1000 + 1 = 0x1001 (4097), far above the last command 0x121. It is therefore neither the
 * number of commands nor the code after the last one.
 */
public interface CMDs {
    /**
     * TCP AUTHENTICATE_REQ
     */
    public static final int WIFI_DIRECT_CMD_AUTHENTICATE_REQ = (0x100);

    /**
     * TCP AUTHENTICATE_RESP
     */
    public static final int WIFI_DIRECT_CMD_AUTHENTICATE_RESP = (0x101);

    /**
     * TCP BIND_START
     */
    public static final int WIFI_DIRECT_CMD_BIND_START = (0x102);

    /**
     * TCP BIND_START_RESP
     */
    public static final int WIFI_DIRECT_CMD_BIND_START_RESP = (0x103);

    /**
     * TCP BIND_STOP
     */
    public static final int WIFI_DIRECT_CMD_BIND_STOP = (0x104);

    /**
     * TCP BIND_STOP_RESP
     */
    public static final int WIFI_DIRECT_CMD_BIND_STOP_RESP = (0x105);

    /**
     * TCP TOKEN_REQ
     */
    public static final int WIFI_DIRECT_CMD_TOKEN_REQ = (0x106);

    /**
     * TCP TOKEN_RESP
     */
    public static final int WIFI_DIRECT_CMD_TOKEN_RESP = (0x107);

    /**
     * TCP TOKEN_PARSE_RESULT
     */
    public static final int WIFI_DIRECT_CMD_TOKEN_PARSE_RESULT = (0x108);

    /**
     * TCP VIDEO_START
     */
    public static final int WIFI_DIRECT_CMD_VIDEO_START = (0x109);

    /**
     * TCP VIDEO_STOP
     */
    public static final int WIFI_DIRECT_CMD_VIDEO_STOP = (0x10a);

    /**
     * TCP AUDIO_START
     */
    public static final int WIFI_DIRECT_CMD_AUDIO_START = (0x10b);

    /**
     * TCP AUDIO_STOP
     */
    public static final int WIFI_DIRECT_CMD_AUDIO_STOP = (0x10c);

    /**
     * TCP SPEAKER_START_REQ
     */
    public static final int WIFI_DIRECT_CMD_SPEAKER_START_REQ = (0x10d);

    /**
     * TCP SPEAKER_START_RESP
     */
    public static final int WIFI_DIRECT_CMD_SPEAKER_START_RESP = (0x10e);

    /**
     * TCP SPEAKER_STOP
     */
    public static final int WIFI_DIRECT_CMD_SPEAKER_STOP = (0x10f);

    /**
     * TCP STREAM_CTRL_REQ
     */
    public static final int WIFI_DIRECT_CMD_STREAM_CTRL_REQ = (0x110);

    /**
     * TCP STREAM_CTRL_RESP
     */
    public static final int WIFI_DIRECT_CMD_STREAM_CTRL_RESP = (0x111);

    /**
     * TCP GET_AUDIO_FORMAT_REQ
     */
    public static final int WIFI_DIRECT_CMD_GET_AUDIO_FORMAT_REQ = (0x112);

    /**
     * TCP GET_AUDIO_FORMAT_RESP
     */
    public static final int WIFI_DIRECT_CMD_GET_AUDIO_FORMAT_RESP = (0x113);

    /**
     * PLAYLIST_REQ
     */
    public static final int WIFI_DIRECT_CMD_PLAYLIST_REQ = (0x114);

    /**
     * PLAYLIST_RESP
     */
    public static final int WIFI_DIRECT_CMD_PLAYLIST_RESP = (0x115);

    /**
     * PLAYBACK_REQ
     */
    public static final int WIFI_DIRECT_CMD_PLAYBACK_REQ = (0x116);

    /**
     * TCP PLAYBACK_RESP
     */
    public static final int WIFI_DIRECT_CMD_PLAYBACK_RESP = (0x117);

    /**
     * PLAYBACK_SET_SPEED
     */
    public static final int WIFI_DIRECT_CMD_PLAYBACK_SET_SPEED = (0x118);

    /**
     * PLAYBACK_SET_SPEED_RESP
     */
    public static final int WIFI_DIRECT_CMD_PLAYBACK_SET_SPEED_RESP = (0x119);

    /**
     * PLAYBACK_SEEK
     */
    public static final int WIFI_DIRECT_CMD_PLAYBACK_SEEK = (0x11a);

    /**
     * PLAYBACK_SEEK_RESP
     */
    public static final int WIFI_DIRECT_CMD_PLAYBACK_SEEK_RESP = (0x11b);

    /**
     * DEVINFO_REQ
     */
    public static final int WIFI_DIRECT_CMD_DEVINFO_REQ = (0x11c);

    /**
     * DEVINFO_RESP
     */
    public static final int WIFI_DIRECT_CMD_DEVINFO_RESP = (0x11d);

    /**
     * MOTOR_REQ
     */
    public static final int WIFI_DIRECT_CMD_MOTOR_REQ = (0x11e);

    /**
     * MOTOR_RESP
     */
    public static final int WIFI_DIRECT_CMD_MOTOR_RESP = (0x11f);

    /**
     * TRANSLATOR
     */
    public static final int WIFI_DIRECT_CMD_TRANSLATOR = (0x120);

    /**
     * TRANSLATOR_RESP
     */
    public static final int WIFI_DIRECT_CMD_TRANSLATOR_RESP = (0x121);

    /**
     * MAX
     */
    public static final int WIFI_DIRECT_CMD_MAX = (0x1000 + 1);
}
