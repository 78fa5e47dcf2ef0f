/*
 * Plain holder for one received frame. AudioProcessNew.AudioFrame copies its type and timeStamp
 * when it wraps the decoded bytes.
 */
package com.xiaomi.audionew;

/**
 * One received audio frame waiting to be decoded: type is 1027 G711, 1030 AAC or 1024 PCM.
 */
public class RAudioFrame {
    public byte[] data;
    public long timeStamp;
    public int simpleRate;
    public short audioChannel;
    public short audioDataBits;
    public int type;
}
