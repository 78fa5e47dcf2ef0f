/*
 * Holds string keys for live-player event-log fields; each value is spelled exactly like its
 * constant name.
 */
package com.veldevan.media.alibaba.playerImpl.eventLog;

public final class LogConstants {

    public static final String Live_PlayerErrorCode = "Live_PlayerErrorCode";
    public static final String Live_ConnectType = "Live_ConnectType";
    public static final String Live_ConnectTotalTime = "Live_ConnectTotalTime";
}
