/*
 * Maps player command names, given as strings, to integer command codes. A static initializer
 * fills the shared commandCodes map once, when the class loads. It reads both keys and values from
 * two nested annotation types, which serve here only as holders for constant fields.
 */
package rn.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * 该类主要用于定义 播放指令 指令码
 */
public class CommandCodes {

    /**
     * This is a mutable HashMap shared by every caller. Calling get with a name that is not listed
     * returns null, and unboxing that null to int would throw.
     */
    public static final Map<String, Integer> commandCodes = new HashMap<>();

    static {
        commandCodes.put(CommandNameConstants.prepareName, CommandCodeConstants.prepareCode);
        commandCodes.put(CommandNameConstants.pauseName, CommandCodeConstants.pauseCode);
        commandCodes.put(CommandNameConstants.startName, CommandCodeConstants.startCode);
        commandCodes.put(CommandNameConstants.stopName, CommandCodeConstants.stopCode);
        commandCodes.put(CommandNameConstants.resumeName, CommandCodeConstants.resumeCode);
        commandCodes.put(CommandNameConstants.destroyName, CommandCodeConstants.destroyCode);
        commandCodes.put(CommandNameConstants.startRecordName, CommandCodeConstants.startRecordCode);
        commandCodes.put(CommandNameConstants.stopRecordName, CommandCodeConstants.stopRecordCode);
        commandCodes.put(CommandNameConstants.snapName, CommandCodeConstants.snapCode);
        commandCodes.put(CommandNameConstants.seekToName, CommandCodeConstants.seekToCode);
        commandCodes.put(CommandNameConstants.speedName, CommandCodeConstants.speedCode);
        commandCodes.put(CommandNameConstants.aspectRatioName, CommandCodeConstants.aspectRatioCode);
        // The key is screenShotWithResolutionName, but the value comes from screenShotCode, which
        // is 131, so the two constant names do not match.
        commandCodes.put(CommandNameConstants.screenShotWithResolutionName, CommandCodeConstants.screenShotCode);
    }

    /**
     * Holds the string keys for commandCodes. Each field in an annotation type is implicitly
     * public static final.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandNameConstants {
        String prepareName = "prepare";
        String pauseName = "pause";
        String startName = "start";
        String stopName = "stop";
        String resumeName = "resume";
        String destroyName = "destroy";
        String startRecordName = "startRecord";
        String stopRecordName = "stopRecord";
        String snapName = "snap";
        String seekToName = "seekTo";
        String speedName = "speed";
        String aspectRatioName = "aspectRatio";
        String screenShotWithResolutionName = "screenShotWithResolution";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandCodeConstants {
        /**
         * Codes 101 to 106 cover basic playback, in an order where pauseCode (106) follows
         * destroyCode. Codes 126 to 131 cover recording, snapshots, seeking, speed, aspect ratio
         * and screenshots.
         */
        int prepareCode = 101;
        int startCode = 102;
        int stopCode = 103;
        int resumeCode = 104;
        int destroyCode = 105;//销毁
        int pauseCode = 106;
        int startRecordCode = 126;
        /**
         * This is the negative of startRecordCode, so starting and stopping a recording differ
         * only in sign: 126 and -126.
         */
        int stopRecordCode = -126;
        int snapCode = 127;
        int seekToCode = 128;//拖动到指定进度
        int speedCode = 129;//设置播放速度
        int aspectRatioCode = 130; // 设置纵横比
        int screenShotCode = 131; // 按指定分辨率截图
    }

}
