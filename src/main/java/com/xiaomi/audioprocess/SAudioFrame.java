/*
 * Plain holder for audio bytes with a timestamp and a type value.
 */
package com.xiaomi.audioprocess;

public class SAudioFrame {
    public byte[] data;
    public long timeStamp;
    public int type;
}
