/*
 * Source-only annotation holding the int codes 1 and 2 for stream types.
 */
package com.veldevan.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoStreamType {
    int AUDIO_TYPE_H264 = 1;
    int AUDIO_TYPE_H265 = 2;
}
