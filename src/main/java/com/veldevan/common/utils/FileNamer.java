/*
 * Builds the name stems of saved pictures and videos from a time, and reads the time back from a
 * stem. Both directions use the same pattern in the default time zone, so a stem gives back its
 * time only on a phone set to the same zone. One shared instance serves all callers, and each call
 * makes its own SimpleDateFormat.
 */
package com.veldevan.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of the pictures and videos saved on the phone: PIC_IMI_ or VIDEO_IMI_ followed by the
 * time yyyyMMdd_HHmmssSSS, and the time read back from such a name.
 */
public class FileNamer {
    private static final String PIC_PREFIX = "PIC_IMI_";
    private static final String VIDEO_PREFIX = "VIDEO_IMI_";
    private static final String TIME_PATTERN = "yyyyMMdd_HHmmssSSS";
    /**
     * The class keeps no fields besides constants, so a single eager instance is enough.
     */
    private static final FileNamer INSTANCE = new FileNamer();

    public static FileNamer getInstance() {
        return INSTANCE;
    }

    /** The name stem (no extension) for a file made at the time in milliseconds. */
    public String generateName(long timestamp, boolean isVideo) {
        String time = new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date(timestamp));
        // The stem is the prefix plus 18 characters: 8 date digits, '_' and 9 time digits. A
        // picture stem is therefore 26 characters long and a video stem 28.
        return (isVideo ? VIDEO_PREFIX : PIC_PREFIX) + time;
    }

    /** The time in milliseconds in a name stem made by generateName, or 0 if it has none. */
    public long getTime(String nameStem, boolean isVideo) {
        String prefix = isVideo ? VIDEO_PREFIX : PIC_PREFIX;
        // When the prefix is missing, the whole stem is parsed. A video stem read with isVideo
        // false keeps "VIDEO_IMI_", fails to parse and gives 0. A null stem throws
        // NullPointerException here.
        String time = nameStem.startsWith(prefix) ? nameStem.substring(prefix.length()) : nameStem;
        try {
            Date date = new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** How many characters at the end of the file name follow its stem (the extension with its dot). */
    public int getVideoLen(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // "x.mp4" gives 4 and a name without a dot gives 0. So fileName.substring(0,
        // fileName.length() - getVideoLen(fileName)) is the stem.
        return dot < 0 ? 0 : fileName.length() - dot;
    }
}
